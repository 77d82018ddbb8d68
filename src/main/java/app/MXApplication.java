package app;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import analytics.Analytics;
import app.data.exits.ExitSource;

/**
 * The application: keeps the application context for code that has no Context of its own.
 */
public class MXApplication extends Application {
    public static MXApplication instance;
    public static Context context;
    public ExitSource exitSource;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before the SDKs start, so getContext works for all code from here on. Before
        // onCreate it returns null.
        context = this;
        FacebookSdk.sdkInitialize(this);
        Analytics.init(this);
    }

    /**
     * The carriage exit data, loaded on first use.
     */
    public ExitSource getExitSource() {
        // Built on the first call only. The constructor copies the asset into preferences only
        // when no copy is stored yet.
        if (exitSource == null) {
            exitSource = new ExitSource(this);
        }
        return exitSource;
    }
}
