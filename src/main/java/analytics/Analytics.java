/*
 * Sends named events to Firebase Analytics through one static FirebaseAnalytics handle that init
 * sets. Until init runs, every log call and setScreen does nothing. The three logEvent overloads
 * all lead into the Bundle one, and eventName cleans both event names and map-parameter keys
 * before they reach Firebase. Timed events keep their start time in a shared map: logTimedEvent
 * records it, and endScreen removes it and logs a second event with the elapsed time.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics, sent to Firebase Analytics.
 */
public final class Analytics {
    /**
     * Null until init runs; isEnabled tests exactly this.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    /** Start times of the timed events that are running, by event name. */
    public static final Map<String, Long> timedEvents = new HashMap<>();

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static boolean isEnabled() {
        return firebaseAnalytics != null;
    }

    public static void onActivityStart(Activity activity) {
        // The simple class name is part of the event name, so a HomeActivity logs
        // Activity_Start_HomeActivity once eventName has run.
        logEvent("Activity Start " + activity.getClass().getSimpleName());
    }

    public static void logEvent(String name) {
        logEvent(name, new Bundle());
    }

    public static void logEvent(String name, Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Only the keys are cleaned here; the values go in unchanged.
                bundle.putString(eventName(e.getKey()), e.getValue());
            }
        }
        logEvent(name, bundle);
    }

    public static void logEvent(String name, Bundle params) {
        if (isEnabled()) {
            firebaseAnalytics.logEvent(eventName(name), params);
        }
    }

    /** Starts a timed event when timed is set; endScreen logs it with its duration. */
    public static void logTimedEvent(String name, Map<String, String> params, boolean timed) {
        if (timed) {
            // A second call with the same name replaces the earlier start time, so only the latest
            // start is measured.
            timedEvents.put(name, SystemClock.elapsedRealtime());
        }
        logEvent(name, params);
    }

    public static void endScreen(String name) {
        // remove rather than get, so each start ends at most once, and a name that was never
        // started logs nothing.
        Long start = timedEvents.remove(name);
        if (start != null) {
            Bundle b = new Bundle();
            // elapsedRealtime counts from boot and does not follow wall-clock changes, so the
            // duration cannot jump when the user changes the time.
            b.putLong("duration_ms", SystemClock.elapsedRealtime() - start);
            // After eventName the space becomes an underscore, so ending "Map" logs "Map_End".
            logEvent(name + " End", b);
        }
    }

    public static void setScreen(Fragment fragment, String screenName) {
        // Skipped when the fragment is detached, because getActivity then returns null.
        if (isEnabled() && fragment.getActivity() != null) {
            firebaseAnalytics.setCurrentScreen(fragment.getActivity(), screenName, fragment.getClass().getSimpleName());
        }
    }

    /** Firebase names hold letters, digits and underscores, at most 40 of them. */
    static String eventName(String name) {
        // Every character outside the class becomes one underscore, so "Activity Start Home"
        // becomes "Activity_Start_Home"; the cut to 40 characters happens after the replacement.
        String n = name.replaceAll("[^A-Za-z0-9_]", "_");
        return n.length() > 40 ? n.substring(0, 40) : n;
    }
}
