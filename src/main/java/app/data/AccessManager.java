package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;

import java.util.HashMap;
import java.util.Map;

import app.MXApplication;
import uk.co.teldera.isubway.model.SearchableLocation;

/**
 * The user's account: whether they are signed in, and their tagged places.
 */
public final class AccessManager {
    static AccessManager instance;
    /** Station ids of the tagged places, by tag ("home", "work"). */
    public final Map<String, Integer> places = new HashMap<>();

    public static synchronized AccessManager getInstance() {
        if (instance == null) {
            instance = new AccessManager();
            // reload runs under the class lock, so no caller sees the instance before the tags are
            // read.
            instance.reload();
        }
        return instance;
    }

    static SharedPreferences prefs() {
        return MXApplication.getContext().getSharedPreferences("TaggedPlaces", Context.MODE_PRIVATE);
    }

    /** Whether the user is signed in. */
    public boolean isEnabled() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    public void reload() {
        places.clear();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            // Every entry of TaggedPlaces must be an int, as tagPlace writes them; any other type
            // throws ClassCastException.
            places.put(e.getKey(), (Integer) e.getValue());
        }
    }

    public void tagPlace(String tag, SearchableLocation place) {
        // commit writes before returning, so the reload after it sees the new tag. Tagging again
        // overwrites.
        prefs().edit().putInt(tag, place.getLocationId()).commit();
        reload();
    }
}
