/*
 * Formats y-axis values as whole-number text. Values of 1000 or more become a rounded count of
 * thousands with a "k" suffix. Smaller values get leading spaces so that labels take a similar
 * width.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class FixedYAxisWidthFormatter implements IAxisValueFormatter {

  @Override
  public String getFormattedValue(float value, AxisBase axis) {
    if(value >= 1000)
    {
      // Math.round on value/1000 rounds to the nearest thousand, so 1500 gives 1.5, which rounds
      // to 2 and is shown as "2k".
      value = (float)Math.round(value/1000);
      return String.valueOf((int)value) + "k";
    }
    else {
      if((int)value/1000 > 0)
      {
        return String.valueOf(" " + String.valueOf((int)value));
      }
      else if((int)value/100 > 0)
      {
        // Three-digit values get one leading space, so 250 gives " 250".
        return String.valueOf(" " + String.valueOf((int)value));
      }

      else if((int)value/10 > 0)
      {
        // Two-digit values get two leading spaces, so 42 gives "  42".
        return String.valueOf("  " + String.valueOf((int)value));
      }

      // Single-digit, zero and negative values end up here without padding.
      return String.valueOf((int)value);
    }

  }

  @Override
  public int getDecimalDigits() {
    return 3;
  }
}
