/*
 * Decides whether one climate log record may be plotted on a chart.
 */
package com.dortario.airqualityapp.generalhome.info.chart.data;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;

public interface ChartDataValidator {

  boolean isRecordValid(ClimateDataLog data);
}
