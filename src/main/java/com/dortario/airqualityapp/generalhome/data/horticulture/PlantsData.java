/*
 * A plant with its id and name and, when it is built from JSON, its growth stages under
 * growing_profiles.
 */
package com.dortario.airqualityapp.generalhome.data.horticulture;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class PlantsData {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("growing_profiles")
    private List<GrowingProfilesData> growingProfileData = null;

    /**
     * Reads only id and name, so growingProfileData stays null for a plant loaded from the
     * database.
     */
    public PlantsData(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<GrowingProfilesData> getGrowingProfileData() {
        return growingProfileData;
    }

    /**
     * Writes only id and name; the stage list is not part of this row.
     */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();

        values.put("id", getId());
        values.put("name", getName());

        return values;
    }
}
