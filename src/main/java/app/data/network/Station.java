package app.data.network;

/**
 * A station of the network.
 */
public class Station {
    /**
     * Equal to the station's index in NetworkData.stations.
     */
    public int id;
    public String name;
    /** The fare zone, empty when none is known. */
    public String zone;
    public boolean hasNightService;
}
