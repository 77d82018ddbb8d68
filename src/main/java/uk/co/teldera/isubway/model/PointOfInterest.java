/*
 * A searchable place that is not a station; its location id is its station's id. It is parcelled
 * as name, display name and station id, in that order, and CREATOR reads them back the same way.
 * The location tag is not written, so it is lost after a parcel round trip.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;

/**
 * A place that is not a station, reached through its nearest station.
 */
public class PointOfInterest implements SearchableLocation {
    public static final Creator<PointOfInterest> CREATOR = new Creator<PointOfInterest>() {
        public PointOfInterest createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order in
            // writeToParcel.
            return new PointOfInterest(in.readString(), in.readString(), in.readInt());
        }

        public PointOfInterest[] newArray(int size) {
            return new PointOfInterest[size];
        }
    };
    public final String name;
    public final String displayName;
    public final int stationId;
    /**
     * The only field that can change after construction.
     */
    public String locationTag;

    public PointOfInterest(String name, String displayName, int stationId) {
        this.name = name;
        this.displayName = displayName;
        this.stationId = stationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setLocationTag(String tag) {
        locationTag = tag;
    }

    @Override
    public String getLocationTag() {
        return locationTag;
    }

    @Override
    public String getSubtitle() {
        // The subtitle is the same text as the display name.
        return displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getLocationId() {
        // The nearest station's id, so getStationId returns the same value.
        return stationId;
    }

    @Override
    public boolean isSameLocation(SearchableLocation location) {
        // Matched by name and type only: a station with the same name never matches, and two
        // places with equal names do, whatever their station ids.
        return location.getType() == Type.PLACE && location.getName().equals(name);
    }

    @Override
    public String getLocation() {
        return name;
    }

    @Override
    public Type getType() {
        return Type.PLACE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(displayName);
        // This order must match the reads in createFromParcel.
        out.writeInt(stationId);
    }
}
