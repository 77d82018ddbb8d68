package app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.exits.CarriageExit;
import app.data.exits.ExitDetail;
import app.util.AppLogger;

/**
 * Reads carriage exits from the exit data. Station ids in the data are one above the network's.
 */
public final class ExitManager {

    /** The street exits of a station reached on the line from the station before it. */
    public static ArrayList<CarriageExit> parseStationExits(JSONObject station, int optionalAlightId, int stationBeforeId) throws JSONException {
        ArrayList<CarriageExit> result = new ArrayList<>();
        JSONArray exits = station.getJSONArray("metro_exits");
        for (int i = 0; i < exits.length(); i++) {
            // The data's station_id is one above the network's, so 12 in the data is station 11.
            // Passing 0 keeps only exits that lead to the street.
            CarriageExit exit = parseExit(exits.getJSONObject(i), optionalAlightId, stationBeforeId, station.getInt("station_id") - 1, 0);
            if (exit != null) {
                result.add(exit);
            }
        }
        return result;
    }

    /**
     * The exit entry as a CarriageExit when it is for arriving on the line from the station before
     * and leads to the next leg's line (0: to the street); else null.
     */
    public static CarriageExit parseExit(JSONObject exitJson, int optionalAlightId, int stationBeforeId, int stationId, int nextLegLine) throws JSONException {
        // All three must match. previous_station_id gets the same minus one. A missing
        // connection_line counts as 0, the street. A missing line or previous_station_id throws
        // JSONException.
        if (exitJson.getInt("line") != optionalAlightId || exitJson.getInt("previous_station_id") - 1 != stationBeforeId || exitJson.optInt("connection_line", 0) != nextLegLine) {
            return null;
        }
        CarriageExit exit = new CarriageExit();
        exit.carriageNumber = exitJson.getInt("carriage");
        JSONArray details = exitJson.optJSONArray("exits");
        // An entry without "exits" still gives its carriage, with no exit details.
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            // A missing name becomes "".
            exit.exitDetails.add(new ExitDetail(d.getString("number"), d.optString("name")));
        }
        AppLogger.verbose("ExitManager", "station " + stationId + " carriage " + exit.carriageNumber);
        return exit;
    }
}
