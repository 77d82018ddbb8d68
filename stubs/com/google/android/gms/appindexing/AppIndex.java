package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for Google App Indexing's entry point (not served by any registry). It indexes nothing:
 * it keeps the actions that are started and not yet ended.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
    }, new Api.ClientKey<>());
    public static final List<Action> viewed = new ArrayList<>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            viewed.add(action);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            viewed.remove(action);
        }
    };
}
