/*
 * Models a city with an id, name, country code and coordinates, built from JSON through Gson, from
 * a database Cursor row, or from a Parcel. asContentValues writes the same five column names that
 * the Cursor constructor reads, so a row stored through it can be read back into a City.
 * writeToParcel and the Parcel constructor must keep the same field order for the Parcelable round
 * trip to work.
 */
package com.dortario.airqualityapp.generalhome.data.city;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class City implements Parcelable {

    /**
     * The Gson keys map JSON fields id, name, coord and country onto these fields, and the coord
     * object becomes a Coordinates instance.
     */
    @SerializedName("id") private int cityId;
    @SerializedName("name") private String cityName;
    @SerializedName("coord") private Coordinates coordinates;
    @SerializedName("country") private String countryCode;

    public City(int cityId, String cityName, String countryCode, Double longitude, Double latitude) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.countryCode = countryCode;
        this.coordinates = new Coordinates(longitude, latitude);
    }

    /**
     * Expects the columns city_id, name, country_code, longitude and latitude, which are the keys
     * that asContentValues produces.
     */
    public City(Cursor cursor) {
        this.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
        this.cityName = cursor.getString(cursor.getColumnIndex("name"));
        this.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
        this.coordinates = new Coordinates(cursor.getDouble(cursor.getColumnIndex("longitude")),
                cursor.getDouble(cursor.getColumnIndex("latitude")));
    }

    /**
     * Reads in the order writeToParcel writes: id, name, country code, then coordinates. Changing
     * one side without the other corrupts every field after the change.
     */
    protected City(Parcel in) {
        cityId = in.readInt();
        cityName = in.readString();
        countryCode = in.readString();
        coordinates = in.readParcelable(Coordinates.class.getClassLoader());
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    /**
     * Requires coordinates to be non-null, since longitude and latitude are read through
     * getCoordinates().
     */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();

        values.put("city_id", getCityId());
        values.put("name", getCityName());
        values.put("country_code", getCountryCode());
        values.put("longitude", getCoordinates().getLongitude());
        values.put("latitude", getCoordinates().getLatitude());

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cityId);
        parcel.writeString(cityName);
        parcel.writeString(countryCode);
        parcel.writeParcelable(coordinates, i);
    }
}
