/*
 * Holds a device pull reply: the session fields of InitResponse plus device details and two sets
 * of sensor thresholds. The fields have no setters, and the getters and toString only read them.
 * toString extends the parent's text so the whole reply can be logged in one string.
 */
package com.dortario.airqualityapp.generalhome.server.json;

public class DevicePullResponse extends InitResponse{
    private String device_type;
    private String device_fwv;
    private String device_name;
    /**
     * These fields are boxed, so they start as null, and a caller unboxing them can hit a
     * NullPointerException until a value is set.
     */
    private Integer device_bat;
    private Integer device_per;
    private Integer device_icon;
    private DeviceThresholdSettings device_min_settings;
    private DeviceThresholdSettings device_max_settings;
    private Integer device_photo;
    private Integer user_notif_email;

    public DeviceThresholdSettings getDeviceMinSettings() {
        return device_min_settings;
    }

    public DeviceThresholdSettings getDeviceMaxSettings() {
        return device_max_settings;
    }

    public Integer getDeviceIcon() {
        return device_icon;
    }

    public Integer getUserNotifEmail() {
        return user_notif_email;
    }

    public Integer getDevicePhoto() {
        return device_photo;
    }

    public String getType() {
        return device_type;
    }

    public String getFirmwareVersion() {
        return device_fwv;
    }

    public String getName() {
        return device_name;
    }

    public Integer getBatteryLevel() {
        return device_bat;
    }

    public Integer getPeriod() {
        return device_per;
    }

    /**
     * Non-static inner class with one threshold per measured quantity, used for both the minimum
     * and the maximum settings. Its int fields default to 0, so the Integer getters never return
     * null.
     */
    public class DeviceThresholdSettings{
        private int temperature;
        private int humidity;
        private int soil_moisture;
        private int soil_nutrient;

        public Integer getTemperature() {
            return temperature;
        }

        public Integer getHumidity() {
            return humidity;
        }

        public Integer getSoilMoisture() {
            return soil_moisture;
        }

        public Integer getSoilNutrient() {
            return soil_nutrient;
        }

        @Override
        public String toString() {
            return "{" +
                    "temperature=" + getTemperature() +
                    ",humidity=" + getHumidity() +
                    ",soil_moisture=" + getSoilMoisture() +
                    ",soil_nutrient=" + getSoilNutrient() +
                    ",}";
        }
    }

    /**
     * Reuses the parent's text by renaming the class and deleting every closing brace, then
     * appends this class's fields and one final brace. For example, "InitResponse{session='a',
     * success=1', error=null}" becomes "DevicePullResponse{session='a', success=1', error=null,
     * device_type=...}". The nested settings are appended after the replace, so their braces
     * survive.
     */
    @Override
    public String toString() {
        return super.toString().replace("InitResponse","DevicePullResponse").replace("}","")+", device_type="+device_type+", device_fwv="+device_fwv+
                ", device_name="+device_name+", device_bat="+device_bat+", device_per="+device_per+", device_icon="+device_icon +
                ", device_min_settings="+device_min_settings+
                ", device_max_settings="+device_max_settings+
                ", device_photo="+device_photo+", user_notif_email="+user_notif_email+"}";
    }
}
