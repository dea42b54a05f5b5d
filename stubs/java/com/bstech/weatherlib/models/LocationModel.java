// Stand-in replacement of the outside weather library: a place whose weather is loaded.
package com.bstech.weatherlib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: its location key on the weather API, name, coordinates and where the app shows it
 * (source, index or tab). Loaders hand the same instance back with their results.
 */
public class LocationModel implements Parcelable {
    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel in) {
            return new LocationModel(in);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };

    public String name;
    public String address;
    public String timeZoneId;
    public int requestMode;
    public int locationState;
    private String key;
    private String source;
    private String id;
    private String createdTime;
    private double latitude;
    private double longitude;
    private int index;
    private int priority;

    public LocationModel() {
    }

    public LocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationModel(String key, String name, String source, int index) {
        this.key = key;
        this.name = name;
        this.source = source;
        this.index = index;
    }

    protected LocationModel(Parcel in) {
        name = in.readString();
        address = in.readString();
        timeZoneId = in.readString();
        requestMode = in.readInt();
        locationState = in.readInt();
        key = in.readString();
        source = in.readString();
        id = in.readString();
        createdTime = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        index = in.readInt();
        priority = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(timeZoneId);
        dest.writeInt(requestMode);
        dest.writeInt(locationState);
        dest.writeString(key);
        dest.writeString(source);
        dest.writeString(id);
        dest.writeString(createdTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(index);
        dest.writeInt(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The page's tab is its index: 0 the home page, then the saved places in order. */
    public int getTabId() {
        return index;
    }

    public void setTabId(int tabId) {
        this.index = tabId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
