/*
 * Holds a planned route: the legs ridden, every station passed in order, both ends and the total
 * minutes, all filled in by planRoute, plus two display flags.
 */
package app.data.route;

import java.util.ArrayList;

import app.data.network.RouteStop;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;

/**
 * A planned route.
 */
public class RouteResult {
    public ArrayList<RouteResultLeg> legs = new ArrayList<>();
    public ArrayList<RouteStop> stops = new ArrayList<>();
    public boolean usesCurrentLocation;
    public boolean hideSummaryHeader;
    public SearchableLocation start;
    public SearchableLocation destination;
    public int durationMinutes;
}
