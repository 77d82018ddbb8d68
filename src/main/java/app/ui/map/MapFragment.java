/*
 * Builds the map screen from network 0: a row of line labels, one per distinct line code, and a
 * list of station names. Picking a station puts a new station panel into station_info_holder,
 * replacing any panel already there. A "station-id" argument opens that station's panel once, when
 * the view is first made. closeStationInfo removes the panel and clears the bottom padding that
 * setStationInfoHeight keeps in the station list for it.
 */
package app.ui.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.network.NetworkData;
import app.data.network.NetworkRepository;
import app.ui.BaseFragment;
import app.ui.StationInfoHoldFragment;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.parismetro.R;

/**
 * The map screen: the network's lines and stations; choosing a station opens its panel over it.
 */
public class MapFragment extends BaseFragment {
    public View mapContainer;
    public HorizontalScrollView lineScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_fragment_layout, container, false);
        NetworkData network = NetworkRepository.get(0);
        lineScrollView = v.findViewById(R.id.line_scroll_view);
        LinearLayout lineList = v.findViewById(R.id.line_list);
        for (Line line : network.lines) {
            // Branches share a code, so a label is added only if no view is tagged with that code
            // yet; two branches coded "7" yield one "7" label. Null entries are skipped.
            if (line != null && lineList.findViewWithTag(line.code) == null) {
                TextView label = new TextView(getContext());
                label.setTag(line.code);
                label.setText(line.code);
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(getResources().getColor(R.color.primary_colour, null));
                // Padding and margins here are raw pixels, not density-scaled.
                label.setPadding(24, 8, 24, 8);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(8, 8, 8, 8);
                lineList.addView(label, lp);
            }
        }
        ListView stations = v.findViewById(R.id.map_container);
        // The list shows getStationNames in order, and the row position is passed on as the
        // station id, so the row order must match station ids.
        stations.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, network.getStationNames()));
        stations.setOnItemClickListener((parent, view, position, id) -> openStationInfo(position));
        // The station list is the view whose bottom padding setStationInfoHeight changes.
        mapContainer = stations;
        Bundle args = getArguments();
        // Removing the key after use keeps a later rebuild of this view from opening the linked
        // station again.
        if (args != null && args.containsKey("station-id")) {
            openStationInfo(args.getInt("station-id"));
            args.remove("station-id");
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        onMapShown();
    }

    public void onMapShown() {
        if (getActivity() != null) {
            getActivity().setTitle(R.string.map_title);
        }
    }

    public void openStationInfo(int stationId) {
        // Each call makes a new panel, and replace removes whatever the holder held, so only the
        // new panel remains there.
        StationInfoHoldFragment panel = new StationInfoHoldFragment();
        Bundle args = new Bundle();
        args.putInt("station-id", stationId);
        // "active-map" is 0, the same network this screen reads.
        args.putInt("active-map", 0);
        panel.setArguments(args);
        // Unlike the removal in closeStationInfo, this commit throws if the state has already been
        // saved.
        getChildFragmentManager().beginTransaction().replace(R.id.station_info_holder, panel, "StationInfoHoldFragment").commit();
    }

    public void closeStationInfo() {
        Fragment panel = getChildFragmentManager().findFragmentByTag("StationInfoHoldFragment");
        if (panel != null) {
            // Allowing state loss lets the panel close even after the state is saved, but then the
            // removal is not kept if the state is restored.
            getChildFragmentManager().beginTransaction().remove(panel).commitAllowingStateLoss();
        }
        // The padding is reset even when no panel was found.
        setStationInfoHeight(0);
    }

    /** Keeps the stations clear of the panel of the given height. */
    public void setStationInfoHeight(int height) {
        // Before onCreateView there is no list, so the call does nothing.
        if (mapContainer != null) {
            // Only the bottom is padded; the other sides are set to 0.
            mapContainer.setPadding(0, 0, 0, height);
        }
    }
}
