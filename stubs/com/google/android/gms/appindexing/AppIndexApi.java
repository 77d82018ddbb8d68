package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * STAND-IN for Google App Indexing's AppIndexApi (not served by any registry).
 */
public interface AppIndexApi {
    /**
     * Unlike the real AppIndexApi, whose start and end return a PendingResult<Status>, these
     * return nothing.
     */
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
