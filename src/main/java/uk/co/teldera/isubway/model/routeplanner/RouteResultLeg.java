/*
 * Holds one leg of a route result as public fields and builds its localized display text.
 * getDescription reads isOnLine, mode, line, towardsStation, busName, waitMinutes and detail, then
 * combines string resources from the application context into a single line.
 */
package uk.co.teldera.isubway.model.routeplanner;

import java.util.Date;
import java.util.Locale;

import app.MXApplication;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.parismetro.R;

public class RouteResultLeg {
    public String towardsStation;
    public String destinationName;
    public String label;
    public String lineName;
    /**
     * Chooses the branch getDescription takes: true gives text based on the line, false gives text
     * based on the mode.
     */
    public boolean isOnLine;


    public int waitMinutes; //Only for Wait Type
    public String busName; //Only for Bus Type
    public JourneyPlannerResultLegMode mode;
    public Date departureTime;
    public Date arrivalTime;
    public String description;
    public String summary;
    public String detail;
    public Line line;
    public SearchableLocation startLocation;
    public SearchableLocation endLocation;

    /**
     * A leg on a line whose Line object is null produces an empty string.
     */
    public String getDescription() {
        StringBuilder description = new StringBuilder();
        if (isOnLine) {
            if (line != null) {
                // In Korean and Hindi, the text starts with the destination station and the line
                // name goes into the towards string. In every other language, the text starts with
                // the line name and the station goes into the towards string.
                if ((Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("hi")) && towardsStation != null && !towardsStation.equals("")) {
                    description.append(towardsStation);
                } else {
                    description.append(line.name);
                }
                // The towards suffix is added only for a non-empty towardsStation; without one,
                // every language shows the line name alone.
                if (towardsStation != null && !towardsStation.equals("")) {
                    if (Locale.getDefault().getLanguage().equals("ko") || Locale.getDefault().getLanguage().equals("hi")) {
                        description.append(MXApplication.getContext().getString(R.string.route_result_towards, line.name, ""));
                    } else {
                        description.append(MXApplication.getContext().getString(R.string.route_result_towards, "", towardsStation));
                    }
                }
            }
        } else {
            if (mode == JourneyPlannerResultLegMode.Wait) {
                // A wait leg shows only the minutes, passed as text, and skips the detail that
                // other modes append.
                description.append(MXApplication.getContext().getString(R.string.map_route_wait, "" + waitMinutes));
            } else {
                if (mode == JourneyPlannerResultLegMode.Bicycle) {
                    description.append(MXApplication.getContext().getString(R.string.route_result_bicycle));
                } else if (mode == JourneyPlannerResultLegMode.Car) {
                    description.append(MXApplication.getContext().getString(R.string.route_result_drive));
                } else if (mode == JourneyPlannerResultLegMode.Walking) {
                    description.append(MXApplication.getContext().getString(R.string.route_result_walk));
                } else if (mode == JourneyPlannerResultLegMode.Tram) {
                    description.append(MXApplication.getContext().getString(R.string.route_result_tram));
                } else if (mode == JourneyPlannerResultLegMode.Bus) {
                    String busText = MXApplication.getContext().getString(R.string.route_result_bus, busName);
                    // The bus text is nested inside the towards string. Unlike the line case, it
                    // is added even when towardsStation is empty or null.
                    description.append(MXApplication.getContext().getString(R.string.route_result_towards, busText, towardsStation));
                } else if (mode == JourneyPlannerResultLegMode.Rail) {
                    description.append(MXApplication.getContext().getString(R.string.route_result_train));
                } else {
                    // Subway, Trolley and any other mode end up here. They show the line and
                    // direction only when a towards station is known; otherwise only the detail
                    // follows.
                    if (towardsStation != null && !towardsStation.equals("")) {
                        description.append(MXApplication.getContext().getString(R.string.route_result_towards, line.name, towardsStation));
                    }
                }
                // Every mode except Wait ends with a space and the detail text, so a leg with
                // nothing before the detail starts with a space.
                description.append(" ").append(detail);
            }
        }
        return description.toString();
    }

    public enum JourneyPlannerResultLegMode {

        Subway,
        Walking,
        Rail,
        Bicycle,
        Bus,
        Tram,
        Trolley,
        Car,
        Wait
    }

}
