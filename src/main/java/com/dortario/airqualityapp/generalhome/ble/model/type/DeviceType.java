/*
 * Enumerates the sensor models the app knows, each bundling a numeric type id, a display name,
 * default icon and room-type resource ids, and a firmware path. Ids repeat across the old and
 * current entries, so id lookup goes through DeviceTypeFactory, which checks the two groups
 * separately.
 */
package com.dortario.airqualityapp.generalhome.ble.model.type;

import com.dortario.airqualityapp.generalhome.R;

public enum DeviceType {

    /**
     * Old AirComfort device type
     *
     */
    OLD_AIR_COMFORT_TI(3, "AirComfort", R.drawable.icon_aircomfort, R.string.room_aircomfort, "firmware/aircomfort"),
    /**
     * Old AirQuality device type
     *
     */
    OLD_AIR_QUALITY(4, "AirQuality", R.drawable.icon_airquality, R.string.room_airquality, "firmware/airquality"),
    /**
     * Current AirComfort sensor type
     *
     */
    AIR_COMFORT_TI(2, "AirComfort", R.drawable.icon_aircomfort, R.string.room_aircomfort, "firmware/aircomfort"),
    /**
     * Current AirQuality sensor type
     *
     */
    AIR_QUALITY(3, "AirQuality", R.drawable.icon_airquality, R.string.room_airquality, "firmware/airquality"),

    /**
     * Id 6 is used by this entry alone, in either group.
     */
    SOIL_QUALITY(6, "SoilQuality", R.drawable.icon_soil_quality, R.string.room_soilquality, "firmware/soilquality");



    private int id;
    private String name;
    private int resIcon;
    private int resRoomType;
    private String firmwareLocation;

    /**
     * resId is stored as the default icon resource, not as an id; the device type id is the first
     * argument.
     */
    DeviceType(int id, String name, int resId, int resRoomType, String firmwareLocation) {
        this.id = id;
        this.name = name;
        this.resIcon = resId;
        this.resRoomType = resRoomType;
        this.firmwareLocation = firmwareLocation;
    }

    public String getDeviceTypeName() {
        return this.name;
    }

    public int getDeviceTypeId() {
        return this.id;
    }

    public int getDefaultIconResId() {
        return this.resIcon;
    }

    public int getDefaultRoomType() {
        return this.resRoomType;
    }

    /**
     * Returns the display name, so an old entry and its current counterpart print the same text.
     */
    @Override
    public String toString(){
        return this.name;
    }

    public String firmwareLocation() {
        return firmwareLocation;
    }
}
