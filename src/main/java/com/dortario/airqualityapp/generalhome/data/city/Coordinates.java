/*
 * Holds one longitude/latitude pair that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which
 * must read the two doubles in the same order writeToParcel writes them: longitude, then latitude.
 */
package com.dortario.airqualityapp.generalhome.data.city;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson JSON keys are lon and lat, as in the city list.
 */
public class Coordinates implements Parcelable {

    @SerializedName("lon") private double longitude;
    @SerializedName("lat") private double latitude;

    /**
     * Longitude comes before latitude.
     */
    public Coordinates(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Coordinates(Parcel in) {
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    /**
     * Android looks up this static field to unparcel; createFromParcel delegates to the Parcel
     * constructor and newArray only allocates.
     */
    public static final Creator<Coordinates> CREATOR = new Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel in) {
            return new Coordinates(in);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor, since a Parcel has no field names; swapping
        // these lines alone would swap the two values on read.
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
    }
}
