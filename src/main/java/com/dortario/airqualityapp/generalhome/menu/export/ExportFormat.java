package com.dortario.airqualityapp.generalhome.menu.export;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the CSV formats. In every subclass, header() and dataLogsFormat() must list the same
 * columns in the same order.
 */
public abstract class ExportFormat {

    /**
     * Shared static instances. SimpleDateFormat is not thread-safe, so only one thread may format
     * with them at a time. Locale.US keeps the digits ASCII, and times use the device's default
     * time zone.
     */
    protected static final SimpleDateFormat CSV_DATE = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    protected static final SimpleDateFormat CSV_TIME = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * Decides whether the header and the rows get the trailing THI column; both must see the same
     * value.
     */
    public boolean thiEnabled;

    public ExportFormat(boolean isThiEnabled) {
        thiEnabled = isThiEnabled;
    }
    /**
     * Leaves thiEnabled false.
     */
    public ExportFormat(){
    }

    /**
     * Picks the export format for the temperature unit and the device type.
     * Fahrenheit and Celsius get their own formats; any other unit falls back to the soil quality format.
     *
     * @param unit         : Fahrenheit or Celsius
     * @param deviceType   : type of the sensor whose logs are exported
     * @param isThiEnabled : true if the THI column is written
     * @return ExportFormat matching the unit and the device type
     */
    public static ExportFormat setFileForExport(Temperature.Unit unit, DeviceType deviceType, boolean isThiEnabled) {
        // A null unit or device type throws NullPointerException here.
        Preconditions.checkNotNull(unit);
        Preconditions.checkNotNull(deviceType);

        if (unit == Temperature.Unit.FAHRENHEIT) {
            return exportToFahrenheitFormat(deviceType, isThiEnabled);
        } else if (unit == Temperature.Unit.CELSIUS) {
            return exportToCelsiusFormat(deviceType, isThiEnabled);
        }
        // For any other unit the device type does not affect the result.
        return exportSoilQuality(deviceType);

    }

    /**
     * Returns date from a climate data log instance.
     * The Unix timestamp in seconds is converted to milliseconds.
     *
     * @param log : ClimateDataLog
     * @return date of the log
     */
    Date getDate(ClimateDataLog log) {
        // Converts seconds to milliseconds; 1000L keeps the product in long arithmetic. Example:
        // 1,000 s becomes 1,000,000 ms.
        long milliseconds = log.getUnixTimestamp() * 1000L;
        return new Date(milliseconds);
    }


    /**
     * Instantiate ExportFormat object using unit in Fahrenheit.
     *
     * @param deviceType   : type of the sensor
     * @param isThiEnabled : true if THI value was shown by the user
     * @return ExportFormat for the device type
     */
    private static ExportFormat exportToFahrenheitFormat(DeviceType deviceType, boolean isThiEnabled) {

        // Device types not listed fall back to the air comfort Fahrenheit format.
        switch (deviceType) {

            case AIR_COMFORT_TI:
                return new AirComfortExportFahrenheitFormat(isThiEnabled);

            case AIR_QUALITY:
                return new AirQualityExportFahrenheitFormat(isThiEnabled);

            case SOIL_QUALITY:
                return new SoilQualityExportFormat();

            default:
                return new AirComfortExportFahrenheitFormat(isThiEnabled);
        }

    }

    /**
     * Instantiate ExportFormat object using unit in Celsius.
     *
     * @param sensorType   : type of the sensor
     * @param isThiEnabled : true if THI value was shown by the user
     * @return ExportFormat for the device type
     */
    private static ExportFormat exportToCelsiusFormat(DeviceType sensorType, boolean isThiEnabled) {

        // Device types not listed fall back to the air comfort Celsius format.
        switch (sensorType) {

            case AIR_COMFORT_TI:
                return new AirComfortExportTemperatureFormat(isThiEnabled);

            case AIR_QUALITY:
                return new AirQualityExportTemperatureFormat(isThiEnabled);

            case SOIL_QUALITY:
                return new SoilQualityExportFormat();

            default:
                return new AirComfortExportTemperatureFormat(isThiEnabled);

        }

    }

    /**
     * Instantiate ExportFormat object for soil.
     *
     * @param sensorType : SOIL_QUALITY
     * @return soil quality ExportFormat
     */
    private static ExportFormat exportSoilQuality(DeviceType sensorType) {

        // Both branches return the soil format, whatever the device type.
        switch (sensorType) {
            case SOIL_QUALITY:
                return new SoilQualityExportFormat();
            default:
                return new SoilQualityExportFormat();
        }

    }

    /**
     * Each ExportFormat implementation has its own header.
     *
     * @return header line
     */
    abstract String header();

    /**
     * Each ExportFormat implementation parses the dataLog to their own format
     *
     * @param log: ClimateDataLog
     * @return parsed data
     */
    abstract String dataLogsFormat(ClimateDataLog log);


}
