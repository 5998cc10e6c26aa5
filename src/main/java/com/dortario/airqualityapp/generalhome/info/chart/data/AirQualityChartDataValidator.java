/*
 * Accepts a climate log record for the air quality chart only when its temperature, CO2, VOC and
 * humidity readings all report valid.
 */
package com.dortario.airqualityapp.generalhome.info.chart.data;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;

public class AirQualityChartDataValidator implements ChartDataValidator {

  @Override
  public boolean isRecordValid(ClimateDataLog data) {

    return data.getTemperature().isValid() 
        && data.getCo2().isValid()
        && data.getVoc().isValid()
        && data.getHumidity().isValid();
  }
}
