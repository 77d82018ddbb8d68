package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.MXApplication;
import app.data.AccessManager;
import uk.co.teldera.isubway.model.SearchableLocation;

/**
 * Checks for indexing, tagged places and the station master cache.
 */
public final class AppChecks {

    /** Whether App Indexing can run: Google Play services are present. */
    public static boolean canIndex(Activity activity) {
        // A null activity counts as unable to index.
        return activity != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /** Whether the location is the user's place tagged with the tag ("home" or "work"). */
    public static boolean isTaggedPlace(SearchableLocation location, String tag) {
        Integer id = AccessManager.getInstance().places.get(tag);
        // id is checked for null first, because comparing it with an int unboxes it.
        return id != null && location != null && id == location.getLocationId();
    }

    /** Whether a cached copy of the station master data can be used. */
    public static boolean hasCachedStationMaster() {
        // Only the key's presence is checked, not whether its JSON can be read.
        return MXApplication.getContext().getSharedPreferences("stationinfoprefs", Context.MODE_PRIVATE).contains("stationmasterJson");
    }
}
