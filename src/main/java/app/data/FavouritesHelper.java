/*
 * Keeps favourite routes as a set of string keys in the FavouriteRoutes preferences, one key per
 * start and end pair built by key. Each add or remove reads a fresh copy of the stored set,
 * changes it and writes the whole set back. findStation maps normalised text back to a station of
 * network 0 by a linear scan over every station id.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import app.MXApplication;
import app.data.network.NetworkData;
import app.data.network.NetworkRepository;
import common.util.text.LocationText;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;

/**
 * The favourite routes kept on the device.
 */
public final class FavouritesHelper {

    static SharedPreferences prefs() {
        return MXApplication.getContext().getSharedPreferences("FavouriteRoutes", Context.MODE_PRIVATE);
    }

    static Set<String> favourites() {
        // The copy matters: the set instance that getStringSet returns must not be modified in
        // place, and the write only stores a change when it is handed a different set.
        return new HashSet<>(prefs().getStringSet("favourites", new HashSet<>()));
    }

    /** The route's key, from the type and id of both ends. */
    public static String key(SearchableLocation start, SearchableLocation end) {
        // The key depends on direction: swapping start and end gives a different key, so each
        // direction of a route is a separate favourite.
        return start.getType() + ":" + start.getLocationId() + ">" + end.getType() + ":" + end.getLocationId();
    }

    public static boolean isFavourite(SearchableLocation start, SearchableLocation end) {
        return favourites().contains(key(start, end));
    }

    public static boolean addFavourite(SearchableLocation start, SearchableLocation end) {
        Set<String> set = favourites();
        // add returns false for a key that is already present; the set is written back either way.
        boolean added = set.add(key(start, end));
        prefs().edit().putStringSet("favourites", set).apply();
        return added;
    }

    public static boolean removeFavourite(SearchableLocation start, SearchableLocation end) {
        Set<String> set = favourites();
        boolean removed = set.remove(key(start, end));
        prefs().edit().putStringSet("favourites", set).apply();
        return removed;
    }

    /** The station whose normalised name is the text, or null. */
    public static SearchableLocation findStation(String normalisedName) {
        NetworkData network = NetworkRepository.get(0);
        // Station ids are array indexes here, so when two stations normalise to the same text the
        // lower id wins.
        for (int id = 0; id < network.stations.length; id++) {
            if (LocationText.normalise(network.getStationName(id)).equals(normalisedName)) {
                return new StationSearchResult(network.getStationName(id), (short) id, SearchableLocation.Type.STATION);
            }
        }
        return null;
    }
}
