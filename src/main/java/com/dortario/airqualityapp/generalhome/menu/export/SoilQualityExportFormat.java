/*
 * Turns each climate log into one CSV row of date, time, soil moisture and nutrient level, and
 * supplies the header row that names those four columns.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;

import java.util.Date;

public class SoilQualityExportFormat extends ExportFormat {

    @Override
    String dataLogsFormat(ClimateDataLog climateDataLog) {
        Date date = getDate(climateDataLog);
        // The nutrient raw value is divided by 1000 and rounded to two decimals: 1234 becomes
        // 1.234, times 100 gives 123.4, Math.round gives 123, and dividing by 100 gives 1.23.
        return CSV_DATE.format(date)
                + "," + CSV_TIME.format(date)
                + "," + climateDataLog.getMoistureRawValue()
                + "," + Math.round((climateDataLog.getNutrientRawValue()/1000.0f)*100.0f)/100.0f
                + "\n";
    }

    @Override
    String header() {
        return "Date" + "," + "Time" + "," + "Soil Moisture (%)"
                + "," + "EC-Nutrient Level (mS/cm) " + "\n";
    }

}
