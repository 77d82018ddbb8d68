/*
 * Receives the result of a favourites request and writes it into the store's shared synced flag:
 * true on success, false with an error log on failure.
 */
package app.data;

import app.util.AppLogger;
import uk.co.teldera.isubway.comms.HttpRequest;

/**
 * Records whether a change of favourites reached the backend.
 */
public class FavouriteCallback implements HttpRequest.Listener {
    public final FavouritesStore store;

    public FavouriteCallback(FavouritesStore store) {
        this.store = store;
    }

    @Override
    public void onRequestFailed(HttpRequest request, Exception e) {
        AppLogger.error("FavouritesStore", "favourite not synced: " + e.getMessage());
        // This overwrites the flag, so it reflects only the most recent request to finish.
        store.synced = false;
    }

    @Override
    public void onRequestSuccess(HttpRequest request, String result) {
        store.synced = true;
    }
}
