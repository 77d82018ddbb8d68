/*
 * Sends favourite-route changes to the backend's favourites endpoint, naming each route by the
 * same key that FavouritesHelper stores on the device. Adds report back through a
 * FavouriteCallback that sets synced. Removes use the caller's listener and leave synced
 * unchanged.
 */
package app.data;

import android.net.Uri;

import org.json.JSONObject;

import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * The user's favourite routes on the backend.
 */
public final class FavouritesStore {
    static FavouritesStore instance;
    /** Whether the last change reached the backend. */
    public boolean synced;

    public static synchronized FavouritesStore getInstance() {
        if (instance == null) {
            instance = new FavouritesStore();
        }
        return instance;
    }

    public void addFavourite(SearchableLocation start, SearchableLocation end) {
        try {
            String body = new JSONObject().put("key", FavouritesHelper.key(start, end)).toString();
            // A failure while building the body or starting the request lands in the catch and
            // clears synced, the same as a failed response would.
            new HttpRequest(new FavouriteCallback(this)).send("POST", BaseUrlHelper.getBaseUrl() + "favourites", body);
        } catch (Exception e) {
            synced = false;
        }
    }

    public void removeFavourite(HttpRequest.Listener callback, SearchableLocation start, SearchableLocation end) {
        // The key contains ':' and '>', so it is percent-encoded to fit in one path segment.
        new HttpRequest(callback).send("DELETE", BaseUrlHelper.getBaseUrl() + "favourites/" + Uri.encode(FavouritesHelper.key(start, end)), null);
    }
}
