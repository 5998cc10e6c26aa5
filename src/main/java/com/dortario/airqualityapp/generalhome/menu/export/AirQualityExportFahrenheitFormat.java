/*
 * Formats air quality logs as CSV rows in Fahrenheit, adding VOC and CO2 after humidity. An
 * Exporter writes header() once per file and then dataLogsFormat() for each log, so both must list
 * the same columns in the same order.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;

import java.util.Date;

public class AirQualityExportFahrenheitFormat extends ExportFormat {

    public AirQualityExportFahrenheitFormat(boolean isThiEnabled) {
        super(isThiEnabled);
    }

    @Override
    String header() {
        return "Date,Time,Temperature (\u00b0F),Humidity (%),"
                + "VOC (ppb),CO2(ppm)"
                + (thiEnabled ? ",THI" : "")
                + "\n";
    }

    @Override
    String dataLogsFormat(ClimateDataLog log) {
        // Like the air comfort formats, THI uses the raw temperature, so it does not depend on the
        // chosen unit.
        String thi = thiEnabled ? "," + String.valueOf(THI.calculateTHI(log.getTemperatureRawValue(), log.getHumidityRawValue())) : "";
        Date date = getDate(log);

        // The row ends either with CO2 or with THI, matching the header's optional last column.
        return CSV_DATE.format(date) + "," +
                CSV_TIME.format(date) + "," +
                Temperature.toFahrenheit(log.getTemperatureRawValue()) + "," +
                log.getHumidityRawValue() + "," +
                log.getVocRawValue() + "," +
                log.getCo2RawValue() +
                thi +
                "\n";
    }

}
