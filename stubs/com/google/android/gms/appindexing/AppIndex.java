/*
 * Imitates App Indexing without Google Play services: start adds each action to the static list
 * viewed and end removes it, while the real API sends actions to Google and returns a pending
 * result.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for Google App Indexing's entry point (not served by any registry). It indexes nothing:
 * it keeps the actions that are started and not yet ended.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
        @Override
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
            return new LocalClient(looper, callbacks);
        }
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

    /**
     * A client that connects on this device, without Google Play services: it reports its binding
     * and its connection on the looper that the GoogleApiClient gave it.
     */
    static final class LocalClient implements Api.Client {
        final Handler handler;
        final ConnectionCallbacks connectionCallbacks;
        boolean connected;

        LocalClient(Looper looper, ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        /**
         * Reports success on the next looper pass without binding any service, where the real
         * client binds to Google Play services.
         */
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(() -> {
                connected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                connectionCallbacks.onConnected(null);
            });
        }

        public void disconnect() {
            connected = false;
        }

        public void disconnect(String reason) {
            connected = false;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isConnecting() {
            return false;
        }

        public int getMinApkVersion() {
            return 0;
        }

        public Intent getSignInIntent() {
            return null;
        }

        public IBinder getServiceBrokerBinder() {
            return null;
        }

        public String getEndpointPackageName() {
            return "";
        }

        public String getLastDisconnectMessage() {
            return null;
        }

        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        public boolean providesSignIn() {
            return false;
        }

        public boolean requiresAccount() {
            return false;
        }

        public boolean requiresGooglePlayServices() {
            return false;
        }

        public boolean requiresSignIn() {
            return false;
        }

        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
