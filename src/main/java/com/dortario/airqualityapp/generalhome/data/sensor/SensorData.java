/*
 * Holds one sensor device's identity, latest readings, alert thresholds and grow-tracking settings
 * as a mutable value object. An instance is filled in one of four ways: copied from another
 * instance, read from the current row of a database Cursor, started from just an address and
 * device type, or rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order and with the same types, because Parcel reads are positional and
 * carry no field names. Four of the readings carry short Gson serialized names for JSON mapping.
 */
package com.dortario.airqualityapp.generalhome.data.sensor;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceTypeFactory;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;

import java.util.Date;

public class SensorData implements Parcelable {

    protected String address;
    protected DeviceType deviceType;
    protected String name;
    /**
     * These times are held in seconds since the epoch, as are resetTimestamp and the check in
     * getLastDownloaded; toString multiplies them by 1000 to build Date objects.
     */
    protected long lastUpdated;
    protected long lastDownloaded;
    protected long dateCreated;
    /**
     * Gson maps humidity, temperature, co2 and voc to and from the single-letter JSON keys h, t, c
     * and v instead of their field names.
     */
    @SerializedName("h")
    protected float humidity;
    @SerializedName("t")
    protected float temperature;
    @SerializedName("c")
    protected int co2;
    @SerializedName("v")
    protected int voc;
    protected float moisture;
    protected float nutrient;
    protected float lux;
    protected float uv;
    protected String firmwareVersion;
    protected long resetTimestamp;
    protected int period;
    protected int batteryLevel;
    protected Threshold tempThreshold;
    protected Threshold humThreshold;
    protected Threshold moistThreshold;
    protected Threshold nutrientThreshold;
    protected Threshold luxThreshold;
    /**
     * From a Cursor row this threshold gets fixed bounds of 0 and 68; only its notify flag comes
     * from the database.
     */
    protected Threshold thiThreshold;
    protected int roomId;
    protected String iconPath;
    protected boolean upgradeable;
    protected boolean showThi;
    protected boolean showHorticulture;
    protected int plantId;
    protected long startDate;
    protected int currentStageOrder;
    protected int offsetDay;
    protected boolean userNotifEmail;

    /**
     * Copies field by field through the getters, so deviceType and the six Threshold objects are
     * shared references, not duplicates, and changing one through either instance shows in both.
     * Reading lastDownloaded through its getter can also reset the source's stored value to 0 if
     * that value lies in the future.
     */
    public SensorData(SensorData sensorData) {
        this.address = sensorData.getAddress();
        this.deviceType = sensorData.getDeviceType();
        this.name = sensorData.getName();
        this.lastUpdated = sensorData.getLastUpdated();
        this.lastDownloaded = sensorData.getLastDownloaded();
        this.dateCreated = sensorData.getDateCreated();
        this.humidity = sensorData.getHumidity();
        this.temperature = sensorData.getTemperature();
        this.co2 = sensorData.getCo2();
        this.voc = sensorData.getVoc();
        this.moisture = sensorData.getMoisture();
        this.nutrient = sensorData.getNutrient();
        this.lux = sensorData.getLux();
        this.uv = sensorData.getUv();
        this.firmwareVersion = sensorData.getFirmwareVersion();
        this.resetTimestamp = sensorData.getResetTimestamp();
        this.period = sensorData.getPeriod();
        this.batteryLevel = sensorData.getBatteryLevel();
        this.tempThreshold = sensorData.getTemperatureThreshold();
        this.humThreshold = sensorData.getHumidityThreshold();
        this.moistThreshold = sensorData.getMoistureThreshold();
        this.nutrientThreshold = sensorData.getNutrientThreshold();
        this.luxThreshold = sensorData.getLuxThreshold();
        this.thiThreshold = sensorData.getThiThreshold();
        this.roomId = sensorData.getRoomId();
        this.iconPath = sensorData.getIcon();
        this.upgradeable = sensorData.isUpgradeable();
        this.showThi = sensorData.isShowThi();
        this.showHorticulture = sensorData.isShowHorticulture();
        this.plantId = sensorData.getPlantId();
        this.startDate = sensorData.getStartDate();
        this.currentStageOrder = sensorData.getCurrentStageOrder();
        this.offsetDay = sensorData.getOffsetDay();
        this.userNotifEmail = sensorData.getUserNotifEmail();
    }

    /**
     * Reads the row the cursor is currently positioned on, looking up every column by name, so the
     * query must include all of the named columns. Integer flag columns count as true only when
     * they hold exactly 1; a stored 2 or -1 reads as false.
     */
    public SensorData(Cursor cursor, boolean isOld) {
        this.address = cursor.getString(cursor.getColumnIndex("address"));
        // The same stored type number is decoded by a different factory method depending on isOld,
        // so passing the wrong flag gives a different DeviceType for the same row.
        if (isOld)
            this.deviceType = DeviceTypeFactory.createOldDeviceType(cursor.getInt(cursor.getColumnIndex("type")));
        else
            this.deviceType = DeviceTypeFactory.createDeviceType(cursor.getInt(cursor.getColumnIndex("type")));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.lastUpdated = cursor.getLong(cursor.getColumnIndex("lastupdated"));
        this.lastDownloaded = cursor.getLong(cursor.getColumnIndex("lastdownloaded"));
        this.dateCreated = cursor.getLong(cursor.getColumnIndex("datecreated"));
        // The generic columns data1 to data8 hold, in order, humidity, temperature, co2, voc,
        // moisture, nutrient, lux and uv; co2 and voc are read as integers, the rest as floats.
        this.humidity = cursor.getFloat(cursor.getColumnIndex("data1"));
        this.temperature = cursor.getFloat(cursor.getColumnIndex("data2"));
        this.co2 = cursor.getInt(cursor.getColumnIndex("data3"));
        this.voc = cursor.getInt(cursor.getColumnIndex("data4"));
        this.moisture = cursor.getFloat(cursor.getColumnIndex("data5"));
        this.nutrient = cursor.getFloat(cursor.getColumnIndex("data6"));
        this.lux = cursor.getFloat(cursor.getColumnIndex("data7"));
        this.uv = cursor.getFloat(cursor.getColumnIndex("data8"));
        this.firmwareVersion = cursor.getString(cursor.getColumnIndex("fw_version"));
        this.resetTimestamp = cursor.getLong(cursor.getColumnIndex("resetTimestamp"));
        this.period = cursor.getInt(cursor.getColumnIndex("period"));
        this.batteryLevel = cursor.getInt(cursor.getColumnIndex("battery_level"));
        // Each threshold is built from its own _min, _max and _notif columns, with the bounds read
        // as integers; for example temp_min 18, temp_max 26 and temp_notif 1 give Threshold(18,
        // 26, true).
        this.tempThreshold = new Threshold(cursor.getInt(cursor.getColumnIndex("temp_min")),
                                           cursor.getInt(cursor.getColumnIndex("temp_max")),
                                           cursor.getInt(cursor.getColumnIndex("temp_notif")) == 1 ? true : false);
        this.humThreshold = new Threshold(cursor.getInt(cursor.getColumnIndex("hum_min")),
                                          cursor.getInt(cursor.getColumnIndex("hum_max")),
                                          cursor.getInt(cursor.getColumnIndex("hum_notif")) == 1 ? true : false);
        this.moistThreshold = new Threshold(cursor.getInt(cursor.getColumnIndex("moist_min")),
                                            cursor.getInt(cursor.getColumnIndex("moist_max")),
                                            cursor.getInt(cursor.getColumnIndex("moist_notif")) == 1 ? true : false);
        this.nutrientThreshold = new Threshold(cursor.getInt(cursor.getColumnIndex("nutrient_min")),
                                               cursor.getInt(cursor.getColumnIndex("nutrient_max")),
                                               cursor.getInt(cursor.getColumnIndex("nutrient_notif")) == 1 ? true : false);
        this.luxThreshold = new Threshold(cursor.getInt(cursor.getColumnIndex("lux_min")),
                                          cursor.getInt(cursor.getColumnIndex("lux_max")),
                                          cursor.getInt(cursor.getColumnIndex("lux_notif")) == 1 ? true : false);
        this.thiThreshold = new Threshold(0, 68, cursor.getInt(cursor.getColumnIndex("thi_notif")) == 1 ? true : false);
        // The room id is stored in the groupid column.
        this.roomId = cursor.getInt(cursor.getColumnIndex("groupid"));
        this.iconPath = cursor.getString(cursor.getColumnIndex("icon"));
        this.upgradeable = cursor.getInt(cursor.getColumnIndex("upgradeable")) == 1;
        this.showThi = cursor.getInt(cursor.getColumnIndex("show_thi")) == 1;
        this.showHorticulture = cursor.getInt(cursor.getColumnIndex("show_horticulture")) == 1;
        this.plantId = cursor.getInt(cursor.getColumnIndex("plant_id"));
        this.startDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        this.currentStageOrder = cursor.getInt(cursor.getColumnIndex("current_stage_order"));
        this.offsetDay = cursor.getInt(cursor.getColumnIndex("offset_day"));
        this.userNotifEmail = cursor.getInt(cursor.getColumnIndex("user_notif_email")) == 1 ? true : false;
    }

    /**
     * Only address and type are set; the other fields keep Java defaults, so numbers are 0, flags
     * false, and strings and all six thresholds null until set elsewhere.
     */
    public SensorData(String address, DeviceType deviceType) {
        this.address = address;
        this.deviceType = deviceType;
    }

    public String getAddress() {
        return address;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getCo2() {
        return co2;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    /**
     * Dereferences deviceType, so an instance built with a null type throws here.
     */
    public int getDeviceTypeId() {
        return deviceType.getDeviceTypeId();
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public float getHumidity() {
        return humidity;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getName() {
        return name;
    }

    public int getPeriod() {
        return period;
    }

    public long getResetTimestamp() {
        return resetTimestamp;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getVoc() {
        return voc;
    }

    public float getMoisture() {
        return moisture;
    }

    public float getNutrient() {
        return nutrient;
    }

    public float getLux() {
        return lux;
    }

    public float getUv() {
        return uv;
    }

    /**
     * If the stored time is later than the current Unix time, the field itself is reset to 0 and
     * stays 0; for example a stored 2,000,000,000 against a current 1,700,000,000 returns 0.
     * toString and writeToParcel read the field directly, so they see the unchecked value until
     * this getter has run once.
     */
    public long getLastDownloaded() {
        //Sanity check
        if (lastDownloaded > TktTimestamp.getCurrentUnixTimestamp())
            lastDownloaded = 0;
        return lastDownloaded;
    }

    public Threshold getTemperatureThreshold() {
        return tempThreshold;
    }

    public Threshold getHumidityThreshold() {
        return humThreshold;
    }

    public Threshold getMoistureThreshold() {
        return moistThreshold;
    }

    public Threshold getNutrientThreshold() {
        return nutrientThreshold;
    }

    public Threshold getLuxThreshold() {
        return luxThreshold;
    }

    public Threshold getThiThreshold() {
        return thiThreshold;
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean isUpgradeable() {
        return upgradeable;
    }

    public boolean isShowThi() {
        return showThi;
    }

    public boolean isShowHorticulture() {
        return showHorticulture;
    }

    /**
     * Only the grow-tracking values have public setters; the other fields are set by the
     * constructors or, being protected, by subclasses and code in the same package.
     */
    public void setShowHorticulture(boolean showHorticulture) {
        this.showHorticulture = showHorticulture;
    }

    public int getPlantId() {
        return plantId;
    }

    public void setPlantId(int plantId) {
        this.plantId = plantId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getCurrentStageOrder() {
        return currentStageOrder;
    }

    public void setCurrentStageOrder(int currentStageOrder) {
        this.currentStageOrder = currentStageOrder;
    }

    public int getOffsetDay() {
        return offsetDay;
    }

    public void setOffsetDay(int offsetDay) {
        this.offsetDay = offsetDay;
    }

    public boolean getUserNotifEmail() {
        return userNotifEmail;
    }

    /**
     * Builds a multi-line dump with one field per line and each timestamp turned into a Date, so a
     * value of 0 prints as the epoch. It calls deviceType.toString() directly and throws if the
     * type is null, while null thresholds and strings simply print as null.
     */
    @Override
    public String toString() {
        return "SensorData{" +
                "\n address='" + address + '\'' +
                "\n deviceTypeId='" + deviceType.toString() + '\'' +
                "\n name='" + name + '\'' +
                "\n roomId='" + roomId + '\'' +
                "\n lastUpdated='" + new Date(lastUpdated * 1000L) + '\'' +
                "\n lastDownloaded='" + new Date(lastDownloaded * 1000L) + '\'' +
                "\n dateCreated='" + new Date(dateCreated * 1000L) + '\'' +
                "\n humidity='" + humidity + '\'' +
                "\n temperature='" + temperature + '\'' +
                "\n co2='" + co2 + '\'' +
                "\n voc='" + voc + '\'' +
                "\n moisture='" + moisture + '\'' +
                "\n nutrient='" + nutrient + '\'' +
                "\n lux='" + lux + '\'' +
                "\n uv='" + uv + '\'' +
                "\n firmwareVersion='" + firmwareVersion + '\'' +
                "\n resetTimestamp='" + new Date(resetTimestamp * 1000L) + '\'' +
                "\n period='" + period + '\'' +
                "\n batteryLevel='" + batteryLevel + '\'' +
                "\n tempThreshold='" + tempThreshold + '\'' +
                "\n humThreshold='" + humThreshold + '\'' +
                "\n moistThreshold='" + moistThreshold + '\'' +
                "\n nutrientThreshold='" + nutrientThreshold + '\'' +
                "\n luxThreshold='" + luxThreshold + '\'' +
                "\n thiThreshold='" + thiThreshold + '\'' +
                "\n iconPath='" + iconPath + '\'' +
                "\n userNotifEmail='" + userNotifEmail + '\'' +
                '}' + "\n";
    }


    /**
     * Must read fields in exactly the order writeToParcel wrote them; one field out of place
     * shifts every later read onto the wrong bytes. Booleans come back as ints where any non-zero
     * value means true, and each Threshold is rebuilt with Threshold's own class loader.
     */
    protected SensorData(Parcel in) {
        address = in.readString();
        // DeviceType travels through Java serialization rather than as a Parcelable, matching
        // writeSerializable in writeToParcel.
        deviceType = (DeviceType) in.readSerializable();
        name = in.readString();
        lastUpdated = in.readLong();
        lastDownloaded = in.readLong();
        dateCreated = in.readLong();
        humidity = in.readFloat();
        temperature = in.readFloat();
        co2 = in.readInt();
        voc = in.readInt();
        moisture = in.readFloat();
        nutrient = in.readFloat();
        lux = in.readFloat();
        uv = in.readFloat();
        firmwareVersion = in.readString();
        resetTimestamp = in.readLong();
        period = in.readInt();
        batteryLevel = in.readInt();
        tempThreshold = in.readParcelable(Threshold.class.getClassLoader());
        humThreshold = in.readParcelable(Threshold.class.getClassLoader());
        moistThreshold = in.readParcelable(Threshold.class.getClassLoader());
        nutrientThreshold = in.readParcelable(Threshold.class.getClassLoader());
        luxThreshold = in.readParcelable(Threshold.class.getClassLoader());
        thiThreshold = in.readParcelable(Threshold.class.getClassLoader());
        roomId = in.readInt();
        iconPath = in.readString();
        upgradeable = in.readInt() != 0;
        showThi = in.readInt() != 0;
        showHorticulture = in.readInt() != 0;
        plantId = in.readInt();
        startDate = in.readLong();
        currentStageOrder = in.readInt();
        offsetDay = in.readInt();
        userNotifEmail = in.readInt()!=0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeSerializable(deviceType);
        dest.writeString(name);
        dest.writeLong(lastUpdated);
        dest.writeLong(lastDownloaded);
        dest.writeLong(dateCreated);
        dest.writeFloat(humidity);
        dest.writeFloat(temperature);
        dest.writeInt(co2);
        dest.writeInt(voc);
        dest.writeFloat(moisture);
        dest.writeFloat(nutrient);
        dest.writeFloat(lux);
        dest.writeFloat(uv);
        dest.writeString(firmwareVersion);
        dest.writeLong(resetTimestamp);
        dest.writeInt(period);
        dest.writeInt(batteryLevel);
        dest.writeParcelable(tempThreshold, flags);
        dest.writeParcelable(humThreshold, flags);
        dest.writeParcelable(moistThreshold, flags);
        dest.writeParcelable(nutrientThreshold, flags);
        dest.writeParcelable(luxThreshold, flags);
        dest.writeParcelable(thiThreshold, flags);
        dest.writeInt(roomId);
        dest.writeString(iconPath);
        // Booleans are written as 1 or 0 because they are read back as ints.
        dest.writeInt(upgradeable ? 1 : 0);
        dest.writeInt(showThi ? 1 : 0);
        dest.writeInt(showHorticulture ? 1 : 0);
        dest.writeInt(plantId);
        dest.writeLong(startDate);
        dest.writeInt(currentStageOrder);
        dest.writeInt(offsetDay);
        dest.writeInt(userNotifEmail ? 1 : 0);
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a SensorData
     * from a Parcel, so it must keep that name; createFromParcel goes through the protected Parcel
     * constructor.
     */
    public static final Creator<SensorData> CREATOR = new Creator<SensorData>() {
        @Override
        public SensorData createFromParcel(Parcel in) {
            return new SensorData(in);
        }

        @Override
        public SensorData[] newArray(int size) {
            return new SensorData[size];
        }
    };

    /**
     * Returns the value read from the icon column, or whatever was copied or unparcelled into
     * iconPath.
     */
    public String getIcon() {
        return iconPath;
    }
}
