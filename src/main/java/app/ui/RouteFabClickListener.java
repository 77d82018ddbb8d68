/*
 * On a click, passes the fragment's onActivityResult a result code read from the
 * ACTIVITY_RESULT_ROUTE_PLANNER integer resource, with request code 0 and no intent.
 */
package app.ui;

import android.view.View;

import uk.co.teldera.parismetro.R;

/**
 * Plans a route from the panel's station.
 */
public class RouteFabClickListener implements View.OnClickListener {
    public final StationInfoHoldFragment owner;

    public RouteFabClickListener(StationInfoHoldFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onActivityResult(0, owner.getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER), null);
    }
}
