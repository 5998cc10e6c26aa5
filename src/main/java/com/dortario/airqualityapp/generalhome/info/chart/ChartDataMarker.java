/*
 * Popup drawn over a highlighted chart point, showing its value to one decimal along with its date
 * and time. refreshContent fills the labels from the entry. The two offset methods center the
 * popup above the point and push it left so it stays inside the display width measured at
 * construction.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChartDataMarker extends MarkerView
{
    private static final int MARKER_HEIGHT_OFFSET = 30;
    private static final DecimalFormat MARKER_FORMAT = DataViewFormat.DEFAULT;
    private int mOffsetX;

    private AppCompatTextView tvXDateLabel;
    protected AppCompatTextView tvYLabel;
    private AppCompatTextView tvXTimeLabel;

    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;

    private final DisplayMetrics mDisplayMetrics;

    /**
     * The context must be an Activity, since it is cast to get the window manager; any other
     * context throws ClassCastException.
     */
    public ChartDataMarker(Context context, int layoutResource)
    {
        super(context, layoutResource);

        tvXDateLabel = findViewById(R.id.dateLabel);
        tvYLabel = findViewById(R.id.climateDataLabel);
        tvXTimeLabel = findViewById(R.id.timeLabel);

        // Both formats use the default locale and time zone, and the time is 24-hour.
        mDateFormat = new SimpleDateFormat("MMM dd, yyy");
        mTimeFormat = new SimpleDateFormat("H:mm:ss");

        mDisplayMetrics= new DisplayMetrics();

        // obtain screen dimensions
        WindowManager windowManager = ((Activity)context).getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        setClimateDataLabel(e.getY());
        // X holds a shifted timestamp in seconds, so CHART_OFFSET is added back before formatting.
        setTime((long) e.getX() + TktTimestamp.CHART_OFFSET);
        super.refreshContent(e, highlight);
    }

    private void setTime(long unixTimestamp)
    {
        // Seconds are converted to milliseconds for Date.
        Date date = new Date(unixTimestamp*1000L);
        tvXDateLabel.setText(mDateFormat.format(date));
        tvXTimeLabel.setText(mTimeFormat.format(date));

    }

    protected void setClimateDataLabel(float value)
    {
        // Rounds to one decimal: 23.46 becomes 234.6, rounds to 235 and prints 23.5. The method is
        // protected so a subclass can format differently.
        tvYLabel.setText(String.valueOf(Math.round(value * 10)/10.0));
    }

    public void setOffsetX(int offset)
    {
        mOffsetX = offset;
    }

    @Override
    public MPPointF getOffset()
    {
        // Centers the marker horizontally, shifted by mOffsetX, and lifts it by its height plus
        // 30px. A 200x80 marker with no extra offset gives (-100, -110).
        return new MPPointF(-(getWidth() / 2) + mOffsetX, -(getHeight()+MARKER_HEIGHT_OFFSET));
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
    {
        MPPointF offset = super.getOffsetForDrawingAtPoint(posX, posY);

        int graphWidth = mDisplayMetrics.widthPixels;

        // keep the marker 15px inside the right screen edge
        if(posX + getWidth()/2 > graphWidth - 15)
        {
            // The check uses the display width, not the chart's own width. With a display of 1080,
            // a marker 200 wide and posX 1000, the right edge 1100 passes 1065, so x shifts left
            // by 35.
            offset.x -= (posX + getWidth()/2 - (graphWidth-15));
        }

        return offset;
    }
}
