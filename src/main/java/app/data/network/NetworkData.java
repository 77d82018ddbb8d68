/*
 * Parses one network's JSON asset into two arrays: stations, indexed by their position in the
 * file, and lines, indexed by their own line number. The constructor reads everything at once and
 * turns any I/O or JSON failure into IllegalStateException, so a constructed object is fully
 * filled. The getters index these arrays directly, and getLines scans every line's station list to
 * find the lines that serve a station.
 */
package app.data.network;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.teldera.isubway.model.datamanager.Line;

/**
 * One metro network, read from a data file of the app's assets.
 */
public class NetworkData {
    /** Lines by line number; numbers that no line has are null. */
    public Line[] lines;
    /**
     * Indexed by station id, which is the station's position in the file's stations array.
     */
    public Station[] stations;

    public NetworkData(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray s = json.getJSONArray("stations");
            stations = new Station[s.length()];
            for (int i = 0; i < s.length(); i++) {
                JSONObject o = s.getJSONObject(i);
                Station station = new Station();
                // The id is the array position, so the station lists of the lines in the file
                // refer to stations by these positions.
                station.id = i;
                station.name = o.getString("name");
                station.zone = o.optString("zone", "");
                station.hasNightService = o.optBoolean("night");
                stations[i] = station;
            }
            JSONArray l = json.getJSONArray("lines");
            int max = 0;
            for (int i = 0; i < l.length(); i++) {
                max = Math.max(max, l.getJSONObject(i).getInt("number"));
            }
            lines = new Line[max + 1];
            for (int i = 0; i < l.length(); i++) {
                JSONObject o = l.getJSONObject(i);
                Line line = new Line();
                line.number = o.getInt("number");
                line.code = o.getString("code");
                line.name = o.getString("name");
                JSONArray ids = o.getJSONArray("stations");
                line.stations = new int[ids.length()];
                for (int j = 0; j < ids.length(); j++) {
                    line.stations[j] = ids.getInt(j);
                }
                // If two lines share a number, the later one replaces the earlier one.
                lines[line.number] = line;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Network data " + assetName + " unreadable", e);
        }
    }

    public Line getLine(int lineNo) {
        // An unused number returns null; a number above the highest, or a negative one, throws
        // ArrayIndexOutOfBoundsException.
        return lines[lineNo];
    }

    public Station getStation(int stationId) {
        return stations[stationId];
    }

    public String[] getStationNames() {
        String[] names = new String[stations.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = stations[i].name;
        }
        return names;
    }

    public String getStationName(int stationId) {
        return stations[stationId].name;
    }

    /** The lines that serve the station, by line number when sortByNumber is set. */
    public ArrayList<Line> getLines(int stationId, boolean sortByNumber) {
        ArrayList<Line> result = new ArrayList<>();
        // The loop follows the array index, which is ascending line number.
        for (Line line : lines) {
            if (line != null) {
                for (int id : line.stations) {
                    if (id == stationId) {
                        result.add(line);
                        // break stops a line from being added twice when a station appears more
                        // than once in its list.
                        break;
                    }
                }
            }
        }
        if (sortByNumber) {
            Collections.sort(result, Comparator.comparingInt(l -> l.number));
        }
        return result;
    }
}
