/*
 * Click handler that swaps the route planner's origin and destination, updating both the shared
 * NetworkHolder values and the fragment. It then animates the swap by spinning the toggle button
 * and sliding each station container in from the other's side. When neither station is set it asks
 * the fragment to handle the missing stations and shows a snackbar instead.
 */
package app.ui;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.google.android.material.snackbar.Snackbar;

import analytics.Analytics;
import app.data.network.NetworkHolder;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.parismetro.R;

/** Swaps origin and destination in the route planner, with a transition. */
public final class RoutePlannerToggleListener implements View.OnClickListener {

    public final RoutePlannerFragment planner;

    public final ImageButton toggleButton;

    @Override
    public final void onClick(View v) {
        // Only the case where both are null takes this path; if just one is set the swap still
        // runs and moves the null to the other side.
        if (planner.origin == null && planner.destination == null) {
            planner.handleMissingStations();
            Snackbar.make(planner.rootView, R.string.route_planner_missing_station, Snackbar.LENGTH_LONG).show();
        } else {
            Analytics.logEvent("Route Planner Switch Clicked");
            SearchableLocation oldOrigin = planner.origin;
            // NetworkHolder is written first, then the fragment setters receive the same swapped
            // values.
            SearchableLocation newOrigin = NetworkHolder.origin = planner.destination;
            NetworkHolder.destination = oldOrigin;
            planner.setOrigin(newOrigin);
            planner.setDestination(oldOrigin);
            // Rotates to 360 when below 180 and to 0 otherwise, e.g. 0 goes to 360 and 360 goes
            // back to 0, so consecutive taps spin in opposite directions.
            float rotation = toggleButton.getRotation() < 180.0F ? 360.0F : 0.0F;
            toggleButton.animate().rotation(rotation).setInterpolator(new AccelerateDecelerateInterpolator());
            // The origin starts one container height below its place and slides up over 200 ms;
            // fillAfter keeps it at the final position.
            TranslateAnimation originSlide = new TranslateAnimation(0.0F, 0.0F, planner.originContainer.getHeight(), 0.0F);
            originSlide.setDuration(200L);
            originSlide.setFillAfter(true);
            planner.originContainer.startAnimation(originSlide);
            planner.originContainer.bringToFront();
            // The destination mirrors the origin, starting one container height above its place.
            TranslateAnimation destinationSlide = new TranslateAnimation(0.0F, 0.0F, -planner.destinationContainer.getHeight(), 0.0F);
            destinationSlide.setDuration(200L);
            destinationSlide.setFillAfter(true);
            planner.destinationContainer.startAnimation(destinationSlide);
            planner.destinationContainer.bringToFront();
        }
    }

    public RoutePlannerToggleListener(RoutePlannerFragment planner, ImageButton toggleButton) {
        this.planner = planner;
        this.toggleButton = toggleButton;
    }
}
