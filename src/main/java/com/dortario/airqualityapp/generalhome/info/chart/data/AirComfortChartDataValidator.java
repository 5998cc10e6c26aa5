/*
 * Accepts a climate log record for the comfort chart only when its temperature and humidity
 * readings both report valid.
 */
package com.dortario.airqualityapp.generalhome.info.chart.data;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;

public class AirComfortChartDataValidator implements ChartDataValidator {

  @Override
  public boolean isRecordValid(ClimateDataLog data) {

    return data.getTemperature().isValid()
        && data.getHumidity().isValid();
  }
}
