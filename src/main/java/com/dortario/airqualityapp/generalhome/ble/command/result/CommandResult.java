/*
 * Defines a mutable result object that extends SensorData with setters for its inherited readings,
 * thresholds and device details, so command handlers can fill it in step by step. Each subclass
 * turns the gathered state into a ContentValues map through retrieveValues and chooses which keys
 * to write. Three constructors cover a device given by address and type, the same with a name, and
 * a copy built from existing sensor data.
 */
package com.dortario.airqualityapp.generalhome.ble.command.result;

import android.content.ContentValues;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

public abstract class CommandResult extends SensorData {

    protected static final String TAG = "CommandResult";

    /**
     * Chains to the two-argument constructor first and sets the name afterwards, so the name given
     * here replaces anything the superclass constructor assigned.
     */
    public CommandResult(String address, DeviceType deviceType, String name) {
        this(address, deviceType);
        this.name = name;
    }

    public CommandResult(String address, DeviceType deviceType) {
        super(address, deviceType);
    }

    public CommandResult(SensorData sensorData) {
        super(sensorData);
    }

    /**
     * Each subclass returns its own map of keys to values, and the set of keys differs by result
     * type.
     */
    public abstract ContentValues retrieveValues();

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setResetTimestamp(long resetTimestamp) {
        this.resetTimestamp = resetTimestamp;
    }

    public void setFirmwareVersion(String fw) {
        this.firmwareVersion = fw;
    }

    public void setFirstName(String firstName) {
        this.name = firstName;
    }

    /**
     * Appends to the current name rather than replacing it, so it must run after setFirstName; for
     * example, setFirstName("Kit") followed by setSecondName("chen") leaves the name as Kitchen.
     */
    public void setSecondName(String secondName) {
        this.name += secondName;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    public void setNutrient(float nutrient) {
        this.nutrient = nutrient;
    }

    public void setLux(float lux) {
        this.lux = lux;
    }

    public void setUv(float uv) {
        this.uv = uv;
    }

    public void setCo2(int co2) {
        this.co2 = co2;
    }

    public void setVoc(int voc) {
        this.voc = voc;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLastDownloaded(long lastDownloaded) {
        this.lastDownloaded = lastDownloaded;
    }

    public void setTemperatureThreshold(Threshold temptThreshold) {
        this.tempThreshold = temptThreshold;
    }

    public void setHumidityThreshold(Threshold humThreshold) {
        this.humThreshold = humThreshold;
    }

    public void setMoistureThreshold(Threshold moistThreshold) {
        this.moistThreshold = moistThreshold;
    }

    public void setNutrientThreshold(Threshold nutrThreshold) {
        this.nutrientThreshold = nutrThreshold;
    }

    public void setLuxThreshold(Threshold threshold) { this.luxThreshold = threshold; }

    public void setThiThreshold(Threshold threshold) { this.thiThreshold = threshold; }

    public boolean getShowThi() { return this.showThi; }

    /**
     * Overrides the inherited getter so it reads the flag that setUserNotifEmail sets.
     */
    @Override
    public boolean getUserNotifEmail() { return this.userNotifEmail; }

    public void setUserNotifEmail(boolean notif) { this.userNotifEmail = notif; }

    public void setUpgradeable(boolean upgrd) { this.upgradeable = upgrd; }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
    public void setIcon(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setShowThi(boolean showThi) {
        this.showThi = showThi;
    }
}
