/*
 * Formats air comfort logs as CSV rows with the raw temperature under a Celsius header. The header
 * and the rows add the THI column together, only when thiEnabled was set at construction.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;

import java.util.Date;

public class AirComfortExportTemperatureFormat extends ExportFormat {

    public AirComfortExportTemperatureFormat(boolean isThiEnabled) {
        super(isThiEnabled);
    }

    @Override
    String header() {
        return "Date,Time,Temperature (\u00b0C),Humidity (%)"
                + (thiEnabled ? ",THI" : "")
                + "\n";
    }

    @Override
    String dataLogsFormat(ClimateDataLog log) {
        String thi = thiEnabled ? "," + String.valueOf(THI.calculateTHI(log.getTemperatureRawValue(), log.getHumidityRawValue())) : "";
        Date date = getDate(log);

        return CSV_DATE.format(date) + "," +
                CSV_TIME.format(date) + "," +
                log.getTemperatureRawValue() + "," +
                log.getHumidityRawValue() +
                thi +
                "\n";
    }

}
