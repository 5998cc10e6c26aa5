/*
 * Turns chart x values holding seconds since the epoch into month-and-day labels such as "Mar 5",
 * in the default locale and time zone.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MonthlyAxisFormatter implements IAxisValueFormatter {

  private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d");

  @Override
  public String getFormattedValue(float value, AxisBase axis) {
    // The cast applies to value before the multiply, so the float is cut to whole seconds and then
    // scaled to the milliseconds Date expects.
    return simpleDateFormat.format(new Date((long) value * 1000));
  }

  @Override
  public int getDecimalDigits() {
    return 0;
  }
}
