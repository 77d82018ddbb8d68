/*
 * Holds one station or place found by a search, as a SearchableLocation that Android can pass
 * between components in a Parcel. The constructor sets name, id and type, and setters fill the
 * subtitle, tag and location text later. The Parcel must be read in the same field order it was
 * written.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StationSearchResult implements SearchableLocation {

	/**
	 * Rebuilds instances through the private Parcel constructor, which reads the fields back in
	 * the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<StationSearchResult> CREATOR = new Parcelable.Creator() {
		public StationSearchResult createFromParcel(Parcel in) {
			return new StationSearchResult(in);
		}

		public StationSearchResult[] newArray(int size) {
			return new StationSearchResult[size];
		}
	};
	private String locationTag;
	private short id;
	private String name;
	private String locationString = "";
	private SearchableLocation.Type locationType;
	private String subtitleText;

	public StationSearchResult(String name, short id, Type locationType) {
		this.name = name;
		this.id = id;
		this.locationType = locationType;
	}

	@Override
	public void setLocationTag(String tag) {
		locationTag = tag;
	}

	@Override
	public String getSubtitle() {
		return subtitleText;
	}
	public void setSubtitleText(String text) {
		subtitleText = text;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getLocationId() {
		return id;
	}

	/**
	 * Two results match when their type and id are equal, whatever their names.
	 */
	@Override
	public boolean isSameLocation(SearchableLocation station) {
		return locationType == station.getType() && id == station.getLocationId();
	}


	public short getId() {
		return id;
	}

	@Override
	public String getLocation() {
		return locationString;
	}

	public void setLocationString(String value) {
		locationString = value;
	}

	public void setName(String value) {
		name = value;
	}

	@Override
	public Type getType() {
		return locationType;
	}

	public String toString() {
		return "Name: " + name + ", Id: " + id;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only id, name, type and location text are written, so locationTag and subtitleText come back
	 * null in a rebuilt copy. The type is written as its enum name so that valueOf can restore it.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(locationType.name());
		out.writeString(locationString);
	}

	@Override
	public String getLocationTag() {
		return locationTag;
	}


	private StationSearchResult(Parcel in) {
		// The id is written as an int and narrowed back to short here, and a value that came from
		// a short always fits.
		id = (short) in.readInt();
		name = in.readString();
		locationType = Type.valueOf(in.readString());
		locationString = in.readString();
	}
}
