package app.data.network;

/**
 * A station the route passes, its ends included.
 */
public class RouteStop {
    /**
     * In the network's numbering, which is one below the exit data's.
     */
    public int stationId;

    public RouteStop(int stationId) {
        this.stationId = stationId;
    }
}
