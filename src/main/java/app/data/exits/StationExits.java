package app.data.exits;

import java.util.ArrayList;

/**
 * The carriage exits at one station of a route.
 */
public class StationExits {
    public ArrayList<CarriageExit> exits = new ArrayList<>();

    /**
     * Counts carriage entries, not street exits.
     */
    public int getExitCount() {
        return exits.size();
    }
}
