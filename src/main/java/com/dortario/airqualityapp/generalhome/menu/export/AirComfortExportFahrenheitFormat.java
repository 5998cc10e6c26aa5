/*
 * Formats air comfort logs as CSV rows with the temperature in Fahrenheit, plus the matching
 * header line. An Exporter writes header() once per file and then one dataLogsFormat() row per
 * log, so their column orders must stay in step.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;

import java.util.Date;

public class AirComfortExportFahrenheitFormat extends ExportFormat {

    public AirComfortExportFahrenheitFormat(boolean isThiEnabled) {
        super(isThiEnabled);
    }

    @Override
    String header() {
        return "Date,Time,Temperature (\u00b0F),Humidity (%)"
                + (thiEnabled ? ",THI" : "")
                + "\n";
    }

    @Override
    String dataLogsFormat(ClimateDataLog log) {
        // THI comes from the raw temperature and humidity, not the Fahrenheit figure; when
        // thiEnabled is false it is empty, so both the header and the rows have four columns.
        String thi = thiEnabled ? "," + String.valueOf(THI.calculateTHI(log.getTemperatureRawValue(), log.getHumidityRawValue())) : "";
        Date date = getDate(log);

        return CSV_DATE.format(date) + "," +
                CSV_TIME.format(date) + "," +
                Temperature.toFahrenheit(log.getTemperatureRawValue()) + "," +
                log.getHumidityRawValue() +
                thi +
                "\n";
    }
}
