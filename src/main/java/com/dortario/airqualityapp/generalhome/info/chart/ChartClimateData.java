/*
 * Turns a collection of climate logs into one chart line per measured quantity, and hands out a
 * styled, time-filtered copy on request. The constructor sorts the logs by time and drops records
 * the validator rejects, unless invalid records are to be shown. It then stores eight data sets
 * keyed by integer data type, each with its threshold. getChartData filters a set to a ChartRange,
 * styles it, and pads a lone point so a line can be drawn; the stored sets are never changed by
 * it.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

import android.util.SparseArray;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.info.chart.data.ChartDataValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChartClimateData
{
    private static final float DEFAULT_LINE_WIDTH = 1.1f;

    /**
     * Record filter applied once at construction. When mShowInvalidRecords is true it is bypassed
     * and every log becomes a point.
     */
    private ChartDataValidator mValidator;

    private boolean mShowInvalidRecords;

    /**
     * LineDataSet that also carries the threshold for its quantity, drawn without circles or value
     * labels. The threshold may be null.
     */
    private class ChartLineDataSet extends LineDataSet
    {
        private Threshold mThreshold;

        ChartLineDataSet(List<Entry> values, String label,Threshold threshold)
        {
            super(values, label);

            setDrawCircles(false);
            setDrawValues(false);

            mThreshold = threshold;
        }

        public Threshold getThreshold()
        {
            return mThreshold;
        }
    }

    // Maps data types to data sets (e.g. CO2 to {..})
    private HashMap<Integer, ChartLineDataSet> mDataSets;

    /**
     * The logs and the validator must be non-null, or Preconditions throws NullPointerException.
     * thresholds must be non-null too, since it is read without a check.
     */
    public ChartClimateData(Collection<ClimateDataLog> climateDataCollection, ChartDataValidator dataValidator,
                            boolean showInvalidRecords, Temperature.Unit temperatureUnit,
                            SparseArray<Threshold> thresholds)
    {
        mValidator = Preconditions.checkNotNull(dataValidator);

        mShowInvalidRecords = showInvalidRecords;

        populateDataSets(Preconditions.checkNotNull(climateDataCollection), thresholds,temperatureUnit);
    }

    private void populateDataSets(Collection<ClimateDataLog> climateDataCollection,
                                  SparseArray<Threshold> thresholds,
                                  Temperature.Unit unit)
    {
        mDataSets = new HashMap<>();

        List<Entry> temperatureEntries = new ArrayList<>();
        List<Entry> humidityEntries = new ArrayList<>();
        List<Entry> thiEntries = new ArrayList<>();
        List<Entry> co2Entries = new ArrayList<>();
        List<Entry> vocEntries = new ArrayList<>();
        List<Entry> moistureEntries = new ArrayList<>();
        List<Entry> nutrientEntries = new ArrayList<>();
        List<Entry> luxEntries = new ArrayList<>();

        // Orders logs by ascending timestamp. Collections.sort is stable, so logs sharing a
        // timestamp keep their collection order.
        Comparator<ClimateDataLog> comparator = new Comparator<ClimateDataLog>()
        {
            @Override
            public int compare(ClimateDataLog rec1, ClimateDataLog rec2)
            {
                return rec1.getUnixTimestamp() > rec2.getUnixTimestamp() ? 1 : (rec1.getUnixTimestamp() == rec2.getUnixTimestamp() ? 0 : -1);
            }
        };

        // Sorting a copy leaves the caller's collection untouched and gives every set ascending x
        // values.
        List<ClimateDataLog> sortedList = new ArrayList<>(climateDataCollection);
        Collections.sort(sortedList, comparator);

        for (ClimateDataLog d : sortedList)
        {
            if (mShowInvalidRecords || mValidator.isRecordValid(d))
            {
                // X values are the log timestamp minus CHART_OFFSET; filterRange and
                // ChartDataMarker add the offset back before comparing or formatting.
                long unixTimestamp = d.getUnixTimestamp() - TktTimestamp.CHART_OFFSET;

                // Temperature is taken in the requested unit, so the chart follows the user's unit
                // choice.
                temperatureEntries.add(new Entry(unixTimestamp, (float) d.getTemperature().getRawValue(unit)));
                humidityEntries.add(new Entry(unixTimestamp, d.getHumidityRawValue()));
                // THI is computed per log from that same unit-converted temperature and the
                // humidity.
                thiEntries.add(new Entry(unixTimestamp, (float) new THI((float) d.getTemperature().getRawValue(unit), d.getHumidityRawValue(),unit).getRawValue()));
                co2Entries.add(new Entry(unixTimestamp, d.getCo2RawValue()));
                vocEntries.add(new Entry(unixTimestamp, d.getVocRawValue()));
                moistureEntries.add(new Entry(unixTimestamp, d.getMoistureRawValue()));
                nutrientEntries.add(new Entry(unixTimestamp, d.getNutrientRawValue()));
                luxEntries.add(new Entry(unixTimestamp, d.getLuxRawValue()));
            }
        }

        // THI uses the temperature threshold; CO2 and VOC have none
        mDataSets.put(1, new ChartLineDataSet(temperatureEntries, String.valueOf(1),thresholds.get(1)));
        mDataSets.put(0, new ChartLineDataSet(humidityEntries, String.valueOf(0),thresholds.get(0)));
        mDataSets.put(5, new ChartLineDataSet(thiEntries, String.valueOf(5),thresholds.get(1)));
        mDataSets.put(3, new ChartLineDataSet(co2Entries, String.valueOf(3),null));
        mDataSets.put(4, new ChartLineDataSet(vocEntries, String.valueOf(4),null));
        // SparseArray.get returns null for an absent key, so a missing threshold leaves that set
        // without one. Each label is its key as text.
        mDataSets.put(6, new ChartLineDataSet(moistureEntries, String.valueOf(6),thresholds.get(6)));
        mDataSets.put(7, new ChartLineDataSet(nutrientEntries, String.valueOf(7),thresholds.get(7)));
        mDataSets.put(8, new ChartLineDataSet(luxEntries, String.valueOf(8),thresholds.get(8)));

    }

    /**
     * An unknown datatype gives a null set, and filterRange then throws NullPointerException. Each
     * call builds a fresh LineData holding one set.
     */
    public LineData getChartData(int datatype, ChartRange range)
    {
        LineData lineData = new LineData();

        ChartLineDataSet lineDataSet = getLineDataSet(datatype,range);
        lineData.addDataSet(lineDataSet);

        return lineData;
    }

    private ChartLineDataSet getLineDataSet(int datatype, ChartRange range)
    {
        ChartLineDataSet lineDataSet = setChartLineData(datatype, range);

        // A single point cannot form a line segment, so two copies are appended. For example, one
        // entry at x=1000 becomes points at 1000, 1300 and 1600 with the same y.
        if (isLineDataWithSingleEntry(lineDataSet))
            return copyFirstEntry(lineDataSet);

        return lineDataSet;
    }

    private ChartLineDataSet setChartLineData(int dataLogType, ChartRange range)
    {
        ChartLineDataSet lineDataSet = filterRange(mDataSets.get(dataLogType),range);

        // Fill, width, gray color and linear mode are applied to the fresh filtered set on every
        // call.
        lineDataSet.setFillFormatter(new FillFormatter());

        lineDataSet.setLineWidth(DEFAULT_LINE_WIDTH);

        lineDataSet.setDrawFilled(true);

        lineDataSet.setColor(android.graphics.Color.GRAY);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);

        return lineDataSet;
    }

    private boolean isLineDataWithSingleEntry(ChartLineDataSet lineDataSet)
    {
        return lineDataSet.getEntryCount() == 1;
    }

    private ChartLineDataSet copyFirstEntry(ChartLineDataSet lineDataSet)
    {
        Entry chartEntry = lineDataSet.getEntryForIndex(0);

        for(int count=1;count<=2;count++)
        {
            lineDataSet.addEntry(createDuplicate(chartEntry,count*300)); // copies are spaced 300 seconds apart
        }

        return lineDataSet;
    }

    private Entry createDuplicate(Entry chartEntry, int offsettSeconds)
    {
        return new Entry(chartEntry.getX() + offsettSeconds,chartEntry.getY());
    }

    /**
     * Returns null when the type's set has no threshold; an unknown type throws
     * NullPointerException.
     */
    public Threshold getThreshold(int datatype)
    {
        return mDataSets.get(datatype).getThreshold();
    }

    /**
     * Keeps entries whose restored timestamp lies within the range, both ends inclusive. With a
     * range of 100..200, timestamps 100 and 200 stay and 201 is dropped. The returned set is new,
     * so later styling and padding do not touch mDataSets.
     */
    private ChartLineDataSet filterRange(ChartLineDataSet lineDataSet, ChartRange range)
    {
        List<Entry> values = lineDataSet.getValues();
        List<Entry> filteredValues = new ArrayList<>();
        for(Entry e : values)
        {
            if((double) e.getX()+TktTimestamp.CHART_OFFSET<range.getMinUnixTimestamp() ||
                    (double) e.getX()+TktTimestamp.CHART_OFFSET>range.getMaxUnixTimestamp())
                continue;
            filteredValues.add(e);
        }
        return new ChartLineDataSet(filteredValues, lineDataSet.getLabel(), lineDataSet.getThreshold());
    }
}
