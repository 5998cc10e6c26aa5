/*
 * Formats an X value, read as Unix seconds, as an hour-and-minute time; the float is cast to long
 * first, so any fraction of a second is dropped.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DayAxisFormatter implements IAxisValueFormatter {

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mma");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return simpleDateFormat.format(new Date(((long) value) * 1000));
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
