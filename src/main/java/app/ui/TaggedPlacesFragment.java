/*
 * Lists the user's tagged places and offers a login row and a place search row, each with its own
 * click listener. A station picked in the search comes back through onActivityResult and is stored
 * in AccessManager's places under "home". The text is rebuilt from that map after each pick and
 * each time the view is made.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import app.data.AccessManager;
import app.data.network.NetworkRepository;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.parismetro.R;

/**
 * The user's tagged places: sign in, and search for a station to tag.
 */
public class TaggedPlacesFragment extends BaseFragment {
    public TextView placesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tagged_places_layout, container, false);
        v.findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
        v.findViewById(R.id.place_search_row).setOnClickListener(new TaggedPlaceClickListener(this));
        placesView = v.findViewById(R.id.tagged_places_list);
        // Fills the list at once, so stored places show without waiting for a new pick.
        showPlaces();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleFromResource(2);
    }

    /** The station chosen in the place search becomes the home place. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 5984 that carries data is taken; a cancelled search
        // leaves the places unchanged.
        if (requestCode == 5984 && resultCode == Activity.RESULT_OK && data != null) {
            StationSearchResult place = data.getParcelableExtra("SEARCH_RESULT");
            // Every pick is tagged "home", whatever tags the map already holds.
            AccessManager.getInstance().tagPlace("home", place);
            showPlaces();
        }
    }

    public void showPlaces() {
        StringBuilder b = new StringBuilder();
        // Each entry maps a tag to a station id, and the id is named through network 0; for
        // example, {"home": 12} gives the line "home: " followed by the name of station 12.
        for (Map.Entry<String, Integer> e : AccessManager.getInstance().places.entrySet()) {
            b.append(e.getKey()).append(": ").append(NetworkRepository.get(0).getStationName(e.getValue())).append('\n');
        }
        // Entries go one per line and trim drops the final newline; an empty map shows the "none"
        // string instead of a blank view.
        placesView.setText(b.length() == 0 ? getString(R.string.tagged_places_none) : b.toString().trim());
    }
}
