package app.data.network;

import app.data.route.RouteResult;
import uk.co.teldera.isubway.model.SearchableLocation;

/**
 * The route being planned and the last planned result, shared between the planner screens.
 */
public final class NetworkHolder {
    /**
     * Static, so the ends survive moving between planner screens. They last only as long as the
     * process.
     */
    public static SearchableLocation origin;
    public static SearchableLocation destination;
    public static RouteResult result;
}
