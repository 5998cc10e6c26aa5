/*
 * Holds one growth stage of a plant, with its length in days and its allowed temperature and
 * humidity ranges, and moves it between three forms. Gson fills the fields from JSON by the
 * @SerializedName keys, the Cursor constructor reads a database row, and asContentValues writes a
 * row back. The JSON keys, the column names read and the column names written are the same
 * strings, so one JSON object maps straight onto one row.
 * contentForUpdateRemainingDaysMinMaxTempHum gives a smaller set of values for updating a row that
 * already exists.
 */
package com.dortario.airqualityapp.generalhome.data.horticulture;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class GrowingProfilesData {

    @SerializedName("id")
    private int id;

    @SerializedName("stage")
    private String stage;

    @SerializedName("days")
    private int days;

    @SerializedName("minimum_temperature")
    private int minimumTemperature;

    @SerializedName("maximum_temperature")
    private int maximumTemperature;

    @SerializedName("minimum_humidity")
    private int minimumHumidity;

    @SerializedName("maximum_humidity")
    private int maximumHumidity;

    @SerializedName("plant_id")
    private int plantId;

    @SerializedName("stage_order")
    private int stageOrder;


    public int getId() {
        return id;
    }

    public String getStage() {
        return stage;
    }

    public int getDays() {
        return days;
    }

    public int getMinimumTemperature() {
        return minimumTemperature;
    }

    public int getMaximumTemperature() {
        return maximumTemperature;
    }

    public int getMinimumHumidity() {
        return minimumHumidity;
    }

    public int getMaximumHumidity() {
        return maximumHumidity;
    }

    public int getPlantId() {
        return plantId;
    }

    public int getStageOrder() {
        return stageOrder;
    }

    @Override
    public String toString() {
        // Multi-line dump of every field for logging, one field per line, with each value in
        // single quotes.
        return "GrowingProfileData{" +
                "\n id-->'" + id + '\'' +
                "\n stage-->'" + stage + '\'' +
                "\n days-->'" + days + '\'' +
                "\n minimumTemperature-->'" + minimumTemperature + '\'' +
                "\n maximumTemperature-->'" + maximumTemperature + '\'' +
                "\n minimumHumidity-->'" + minimumHumidity + '\'' +
                "\n maximumHumidity-->'" + maximumHumidity + '\'' +
                "\n plantId-->'" + plantId + '\'' +
                "\n stageOrder-->'" + stageOrder + '\'' +
                '}' + '\n';
    }

    /**
     * Puts all nine fields under the same keys used for JSON, so the result can insert a full row;
     * id is included, so the row keeps the id that came from the source.
     */
    public ContentValues asContentValues() {
        ContentValues values = new ContentValues();

        values.put("id", getId());
        values.put("stage", getStage());
        values.put("days", getDays());
        values.put("minimum_temperature", getMinimumTemperature());
        values.put("maximum_temperature", getMaximumTemperature());
        values.put("minimum_humidity", getMinimumHumidity());
        values.put("maximum_humidity", getMaximumHumidity());
        values.put("plant_id", getPlantId());
        values.put("stage_order", getStageOrder());

        return values;
    }


    /**
     * Each column is found by name, so the cursor must be positioned on a row and its projection
     * must include all nine columns read here.
     */
    public GrowingProfilesData(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.stage = cursor.getString(cursor.getColumnIndex("stage"));
        this.days = cursor.getInt(cursor.getColumnIndex("days"));
        this.minimumTemperature = cursor.getInt(cursor.getColumnIndex("minimum_temperature"));
        this.maximumTemperature = cursor.getInt(cursor.getColumnIndex("maximum_temperature"));
        this.minimumHumidity = cursor.getInt(cursor.getColumnIndex("minimum_humidity"));
        this.maximumHumidity = cursor.getInt(cursor.getColumnIndex("maximum_humidity"));
        this.plantId = cursor.getInt(cursor.getColumnIndex("plant_id"));
        this.stageOrder = cursor.getInt(cursor.getColumnIndex("stage_order"));
    }

    /**
     * Carries only days and the four temperature and humidity limits; id, stage, plant_id and
     * stage_order are left out, so an update with these values leaves those columns as they are.
     */
    public ContentValues contentForUpdateRemainingDaysMinMaxTempHum() {
        ContentValues values = new ContentValues();
        values.put("days", getDays());
        values.put("minimum_temperature", getMinimumTemperature());
        values.put("maximum_temperature", getMaximumTemperature());
        values.put("minimum_humidity", getMinimumHumidity());
        values.put("maximum_humidity", getMaximumHumidity());
        return values;
    }
}
