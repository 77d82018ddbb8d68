package app.transit.client.core.util;

/**
 * State shared across the app's screens.
 */
public final class AppState {
    /** Set when a deep link opened the station panel: closing it finishes the activity. */
    public static boolean finishOnClose;
}
