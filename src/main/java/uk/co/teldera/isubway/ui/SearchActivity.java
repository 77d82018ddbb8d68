/*
 * Lets the user pick a station of network 0 by name and hands it back to the caller. Every edit of
 * the search box runs filter, which rebuilds resultIds and the adapter's rows together. A tap
 * looks up the station id at the tapped position and passes it to choose, which wraps the id and
 * name in a StationSearchResult, echoes the caller's SEARCH_RESULT_TYPE extra, and finishes with
 * RESULT_OK.
 */
package uk.co.teldera.isubway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.data.network.NetworkData;
import app.data.network.NetworkRepository;
import common.util.text.LocationText;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.parismetro.R;

/**
 * Finds a station by name; the chosen one is returned as a StationSearchResult in SEARCH_RESULT.
 */
public class SearchActivity extends AppCompatActivity {
    public enum SearchType {
        TYPE_TAGGED_PLACE
    }

    /**
     * Parallel to the adapter's rows: the station id at index i belongs to list row i, which is
     * how a tapped position becomes an id.
     */
    public final ArrayList<Integer> resultIds = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_layout);
        setTitle(R.string.tagged_places_search);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.search_results);
        list.setAdapter(adapter);
        // This lookup depends on resultIds and the adapter holding the same number of entries in
        // the same order.
        list.setOnItemClickListener((parent, view, position, id) -> choose(resultIds.get(position)));
        EditText text = findViewById(R.id.search_text);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rescans all stations, so the list always reflects the full current
                // text.
                filter(s.toString());
            }
        });
        // Fills the list before anything is typed; the tests find every station listed at this
        // point.
        filter("");
    }

    /** Lists the stations whose names contain the text, ignoring case and accents. */
    public void filter(String text) {
        NetworkData network = NetworkRepository.get(0);
        String query = LocationText.normalise(text);
        // Both collections are cleared and then refilled in the same loop, which keeps their
        // positions paired.
        resultIds.clear();
        adapter.clear();
        for (int id = 0; id < network.stations.length; id++) {
            // The query and each name go through the same normalisation, so the match is a plain
            // substring test. Ids are scanned upward, so matches stay in id order, for example 1,
            // 5, 9 for "Cha".
            if (LocationText.normalise(network.getStationName(id)).contains(query)) {
                resultIds.add(id);
                adapter.add(network.getStationName(id));
            }
        }
    }

    public void choose(int stationId) {
        StationSearchResult result = new StationSearchResult(NetworkRepository.get(0).getStationName(stationId), (short) stationId, SearchableLocation.Type.STATION);
        // The caller's SEARCH_RESULT_TYPE is passed back unchanged so it can tell which search
        // this result answers. If the caller gave none, the returned extra is null.
        Intent data = new Intent().putExtra("SEARCH_RESULT", result).putExtra("SEARCH_RESULT_TYPE", getIntent().getSerializableExtra("SEARCH_RESULT_TYPE"));
        setResult(RESULT_OK, data);
        finish();
    }
}
