package uk.co.teldera.isubway.model;

import android.os.Parcelable;

/**
 * A place the user can search for and plan a route to or from.
 */
public interface SearchableLocation extends Parcelable {

    enum Type {
        STATION,
        PLACE
    }

    void setLocationTag(String tag);

    String getSubtitle();

    String getName();

    int getLocationId();

    boolean isSameLocation(SearchableLocation location);

    String getLocation();

    Type getType();

    String getLocationTag();

    /**
     * Defaults to the location id; for a place, that is its station's id.
     */
    default int getStationId() {
        return getLocationId();
    }
}
