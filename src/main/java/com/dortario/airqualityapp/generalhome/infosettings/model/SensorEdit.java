/*
 * Turns an edited sensor into ContentValues for storage: the constructor takes its starting values
 * from a SensorData through CommandResult, the setters below overwrite single fields, and
 * retrieveValues maps every field to a named column. The presenter fills it this way before
 * handing it to the server sync and the repository.
 */
package com.dortario.airqualityapp.generalhome.infosettings.model;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

public class SensorEdit extends CommandResult {

    public SensorEdit(SensorData device) {
        super(device);
    }

    @Override
    public ContentValues retrieveValues() {
        // Each threshold field is dereferenced, so every one must be non-null when this is called;
        // moisture, nutrient, humidity, temperature and lux each give max, min and notif columns,
        // while the thi threshold gives only its notif flag.
        ContentValues values = new ContentValues();
        values.put("hum_max", humThreshold.getMax());
        values.put("hum_min", humThreshold.getMin());
        values.put("hum_notif", humThreshold.isEnabled());
        values.put("temp_max", tempThreshold.getMax());
        values.put("temp_min", tempThreshold.getMin());
        values.put("temp_notif", tempThreshold.isEnabled());
        values.put("moist_max", moistThreshold.getMax());
        values.put("moist_min", moistThreshold.getMin());
        values.put("moist_notif", moistThreshold.isEnabled());
        values.put("nutrient_max", nutrientThreshold.getMax());
        values.put("nutrient_min", nutrientThreshold.getMin());
        values.put("nutrient_notif", nutrientThreshold.isEnabled());
        values.put("lux_max", luxThreshold.getMax());
        values.put("lux_min", luxThreshold.getMin());
        values.put("lux_notif", luxThreshold.isEnabled());
        values.put("thi_notif", thiThreshold.isEnabled());
        // The room id is stored under the column named "groupid".
        values.put("groupid", roomId);
        values.put("icon", iconPath);
        values.put("show_thi", showThi);
        values.put("show_horticulture", showHorticulture);
        values.put("plant_id", plantId);
        values.put("start_date", startDate);
        values.put("current_stage_order", currentStageOrder);
        values.put("offset_day", offsetDay);
        values.put("lastupdated", lastUpdated);
        values.put("user_notif_email", userNotifEmail);

        return values;
    }

    @Override
    public void setRoomId(int roomId) {
        // Writes the field that retrieveValues puts under "groupid", so a room chosen in the
        // presenter ends up in that column.
        this.roomId = roomId;
    }

    @Override
    public  void setIcon(String iconPath){
        // The path stored here is written out under the "icon" column.
        this.iconPath = iconPath;
    }

    @Override
    public void setShowThi(boolean showThi) {
        this.showThi = showThi;
    }
}
