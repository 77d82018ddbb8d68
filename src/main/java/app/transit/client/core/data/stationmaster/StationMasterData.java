/*
 * Parses the backend's station master JSON into a map from station id to info text and serves
 * lookups from that map.
 */
package app.transit.client.core.data.stationmaster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The station master data: the backend's information on each station.
 */
public class StationMasterData {
    public final Map<Integer, String> info = new HashMap<>();

    public StationMasterData(String json) {
        try {
            JSONArray stations = new JSONObject(json).getJSONArray("stations");
            for (int i = 0; i < stations.length(); i++) {
                JSONObject s = stations.getJSONObject(i);
                // If a station_id repeats, the last info string is kept.
                info.put(s.getInt("station_id"), s.getString("info"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing field makes construction fail with
            // IllegalArgumentException.
            throw new IllegalArgumentException("Station master data unreadable", e);
        }
    }

    public String getInfo(int stationId) {
        // Returns null for an unknown id.
        return info.get(stationId);
    }
}
