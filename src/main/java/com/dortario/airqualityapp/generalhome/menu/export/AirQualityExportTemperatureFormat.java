/*
 * Formats air quality logs as CSV rows with the raw temperature under a Celsius header, followed
 * by humidity, VOC and CO2. The THI column is appended to both the header and every row only when
 * thiEnabled was set at construction.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;

import java.util.Date;

public class AirQualityExportTemperatureFormat extends ExportFormat {

    public AirQualityExportTemperatureFormat(boolean isThiEnabled) {
        super(isThiEnabled);
    }

    @Override
    String header() {
        // With THI on, the header has seven columns: date, time, temperature, humidity, VOC, CO2
        // and THI, the order dataLogsFormat writes.
        return "Date,Time,Temperature (\u00b0C),Humidity (%)," +
                "VOC (ppb),CO2 (ppm)"
                + (thiEnabled ? ",THI" : "")
                + "\n";
    }

    @Override
    String dataLogsFormat(ClimateDataLog log) {
        String thi = thiEnabled ? "," + String.valueOf(THI.calculateTHI(log.getTemperatureRawValue(), log.getHumidityRawValue())) : "";
        Date date = getDate(log);

        return CSV_DATE.format(date) + ","+
                CSV_TIME.format(date) + "," +
                log.getTemperatureRawValue() + "," +
                log.getHumidityRawValue() + "," +
                log.getVocRawValue() + "," +
                log.getCo2RawValue() +
                thi +
                "\n";
    }

}
