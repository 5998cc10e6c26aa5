/*
 * Defines the common contract for sensor readings: a raw numeric value, a validity test and two
 * display strings. It also holds integer type codes with a static lookup from a code to its unit
 * label. Subclasses decide their own valid range and what they show when a reading is out of
 * range.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import java.text.DecimalFormat;

public abstract class ClimateData {

    /**
     * These codes are the keys getUnit switches on. The value 2 is not used by any constant.
     */
    public static final int TYPE_HUMIDITY = 0;
    public static final int TYPE_TEMPERATURE = 1;
    public static final int TYPE_CO2 = 3;
    public static final int TYPE_VOC = 4;
    public static final int TYPE_THI = 5;
    public static final int TYPE_MOISTURE = 6;
    public static final int TYPE_NUTRIENT = 7;
    public static final int TYPE_LUX = 8;
    public static final int TYPE_UV = 9;

    /**
     * tempUnit is only dereferenced for TYPE_TEMPERATURE, so it may be null for any other type.
     * Codes with no case return "". Nutrient readings get the micro-siemens per centimetre label.
     */
    public static String getUnit(int type, Temperature.Unit tempUnit) {
        String unit;

        switch (type) {
            case TYPE_HUMIDITY:
            case TYPE_MOISTURE:
                unit = "%";
                break;
            case TYPE_TEMPERATURE:
                unit = tempUnit.getUnit();
                break;
            case TYPE_CO2:
                unit = "ppm";
                break;
            case TYPE_VOC:
                unit = "ppb";
                break;
            case TYPE_LUX:
                unit = "lux";
                break;
            case TYPE_THI:
                unit = "THI";
                break;
            case TYPE_NUTRIENT:
                unit = "\u03BCS/cm";
                break;
            case TYPE_UV:
                unit = "uv";
                break;
            default:
                unit = "";
                break;
        }

        return unit;
    }
    
    public abstract String getFormattedValue();

    public abstract String getFormattedValue(DecimalFormat df);

    /**
     * Each subclass boxes its own primitive: an Integer for CO2, and a Float for Humidity, LUX,
     * Moisture and Nutrient.
     */
    public abstract Number getRawValue();

    public abstract boolean isValid();
}
