package app.data;

import app.util.AppLogger;

/**
 * The app's App Indexing session, set up on first use.
 */
public final class IndexingHolder {
    static IndexingHolder instance;

    public static synchronized IndexingHolder getInstance() {
        if (instance == null) {
            // Logged once per process, because the instance is kept.
            instance = new IndexingHolder();
            AppLogger.debug("Indexing", "App indexing session started");
        }
        return instance;
    }
}
