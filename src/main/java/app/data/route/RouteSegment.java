package app.data.route;

import app.data.exits.StationExits;

/**
 * One row of the route result: 0 start, 1 change, 2 end, 3 walk, 4 ride on a line.
 */
public class RouteSegment {
    /**
     * The adapter shows carriage text only for types 3 and 4.
     */
    public int type;
    /** A station id for types 0 to 2, a line number for 3 and 4. */
    public int id;
    public String title;
    public String segmentImage;
    public String lineIcon;
    public String poiName;
    public String time;
    public StationExits exits;
    public StationExits finalExits;
}
