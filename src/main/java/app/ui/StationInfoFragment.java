/*
 * Shows the station master text for the station id in its arguments, in a single TextView, read
 * from the panel's shared static stationMaster. The text is filled when the view is created and
 * again whenever the panel reports that the data changed.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.teldera.parismetro.R;

/**
 * The panel's content: the station master data of its station.
 */
public class StationInfoFragment extends BaseStationFragment implements StationInfoHoldFragment.StationMasterDataObserver {
    public StationInfoHoldFragment holder;
    public TextView infoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is itself the TextView, so it is cast and returned as the whole view.
        infoView = (TextView) inflater.inflate(R.layout.station_info_child_layout, container, false);
        onStationMasterUpdated();
        return infoView;
    }

    /** The panel keeps the map's title. */
    @Override
    public void onResume() {
        onResumeFragment(true);
    }

    @Override
    public void onStationMasterUpdated() {
        // Either side may be missing: a notice can arrive before the view exists, or the view can
        // be made before the data loads, and the later of the two fills the text.
        if (infoView != null && StationInfoHoldFragment.stationMaster != null) {
            // An absent "station-id" reads as 0.
            infoView.setText(StationInfoHoldFragment.stationMaster.getInfo(getArguments().getInt("station-id")));
        }
    }
}
