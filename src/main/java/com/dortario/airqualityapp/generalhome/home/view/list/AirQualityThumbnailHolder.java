/*
 * Binds one home item's temperature, humidity, CO2 and VOC readings to a larger thumbnail tile
 * made of four ThumbnailArc gauges. The constructor wires each gauge to its arc, line container,
 * line and value text, and to the pixel heights from the two overrides at the end. setProperties
 * builds an adapter view format for each reading, resolves its colour, and passes format, raw
 * value and colour to the matching gauge. No earlier values are kept, so this class calls no
 * blink() itself, and clicks are handled by the base thumbnail holder.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.Arc;
import com.dortario.airqualityapp.generalhome.home.view.list.data.CO2AdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.HumidityAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.TemperatureAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.VOCAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.thumbnalView.ThumbnailArc;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

public class AirQualityThumbnailHolder extends HomeItemThumbnailViewHolder {
    private ThumbnailArc mTemperatureArc, mVocArc, mCo2Arc, mHumidityArc;

    AirQualityThumbnailHolder(View itemView, IconUtil iconUtil) {
        super(itemView, iconUtil);
        // The overridden height getters run during construction, before any field of this class is
        // assigned, so they call only getContext() from the base class. All four gauges get the
        // same line and thumbnail heights.
        mCo2Arc = new ThumbnailArc((Arc) itemView.findViewById(R.id.co2_view),
                (LinearLayoutCompat) itemView.findViewById(R.id.co2_line_container),
                itemView.findViewById(R.id.co2_line),
                (AppCompatTextView) itemView.findViewById(R.id.co2_value), getLineViewHeight(), getThumbnailHeight());
        mVocArc = new ThumbnailArc((Arc) itemView.findViewById(R.id.voc_view),
                (LinearLayoutCompat) itemView.findViewById(R.id.voc_line_container),
                itemView.findViewById(R.id.voc_line),
                (AppCompatTextView) itemView.findViewById(R.id.voc_value), getLineViewHeight(), getThumbnailHeight());
        // The temperature and humidity arcs come from temperature_view_q and humidity_view_q.
        // Their line containers, lines and value texts use the same ids as in the comfort
        // thumbnail layout.
        mTemperatureArc = new ThumbnailArc((Arc) itemView.findViewById(R.id.temperature_view_q),
                (LinearLayoutCompat) itemView.findViewById(R.id.temperature_line_container),
                itemView.findViewById(R.id.temperature_line),
                (AppCompatTextView) itemView.findViewById(R.id.temperature_value), getLineViewHeight(), getThumbnailHeight());
        mHumidityArc = new ThumbnailArc((Arc) itemView.findViewById(R.id.humidity_view_q),
                (LinearLayoutCompat) itemView.findViewById(R.id.humidity_line_container),
                itemView.findViewById(R.id.humidity_line),
                (AppCompatTextView) itemView.findViewById(R.id.humidity_value), getLineViewHeight(), getThumbnailHeight());
    }

    @Override
    public void setProperties(HomeItem item, Temperature.Unit unit) {
        super.setProperties(item, unit);

        SparseArrayCompat<ClimateData> climateData = item.getClimateData();
        // Each of the four entries must be present and of the cast type; a missing key gives null
        // from SparseArrayCompat.get, and getRawValue() below would then throw.
        Humidity humidity = (Humidity) climateData.get(ClimateData.TYPE_HUMIDITY);
        Temperature temperature = (Temperature) climateData.get(ClimateData.TYPE_TEMPERATURE);
        VOC voc = (VOC) climateData.get(ClimateData.TYPE_VOC);
        CO2 co2 = (CO2) climateData.get(ClimateData.TYPE_CO2);


        float humidityValue = (float) humidity.getRawValue();
        float temperatureValue = (float) temperature.getRawValue();
        // CO2 and VOC are cast to int, so any fraction in the raw value is dropped before setValue
        // sees it; 412.7 would reach the gauge as 412.
        int co2Value = (int) co2.getRawValue();
        int vocValue = (int) voc.getRawValue();

        DataViewFormat temperatureFormat = new TemperatureAdapterViewFormat(temperature, item.getTemperatureThreshold(), unit);
        DataViewFormat humidityFormat = new HumidityAdapterViewFormat(humidity, item.getHumidityThreshold());
        DataViewFormat co2Format = new CO2AdapterViewFormat(co2);
        DataViewFormat vocFormat = new VOCAdapterViewFormat(voc);


        // Each gauge receives the format for its text, the raw number, and the colour already
        // resolved to a colour int rather than a resource id.
        mTemperatureArc.setValue(temperatureFormat, temperatureValue, ContextCompat.getColor(getContext(), temperatureFormat.getColor()));
        mHumidityArc.setValue(humidityFormat, humidityValue, ContextCompat.getColor(getContext(), humidityFormat.getColor()));
        mCo2Arc.setValue(co2Format, co2Value, ContextCompat.getColor(getContext(), co2Format.getColor()));
        mVocArc.setValue(vocFormat, vocValue, ContextCompat.getColor(getContext(), vocFormat.getColor()));

    }

    @Override
    float getLineViewHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.line_height);
    }

    @Override
    float getThumbnailHeight() {
        // This tile uses the row_height_huge_2_half dimension instead of the comfort tile's
        // row_height_huge, so its gauges are built with a different thumbnail height.
        return getContext().getResources().getDimensionPixelSize(R.dimen.row_height_huge_2_half);

    }
}
