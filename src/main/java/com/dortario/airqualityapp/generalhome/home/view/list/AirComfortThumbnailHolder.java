/*
 * Binds one home item's temperature and humidity to a thumbnail tile drawn as two ThumbnailArc
 * gauges. The constructor builds each gauge from its arc, line container, line and value text,
 * plus the two pixel heights supplied by the overrides at the end. setProperties turns each
 * reading into an adapter view format and a resolved colour, then hands both, with the raw value,
 * to the matching gauge. No previous values are kept here, so this class calls no blink() itself.
 * Clicks are handled by the base thumbnail holder's circle area.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.Arc;
import com.dortario.airqualityapp.generalhome.home.view.list.data.HumidityAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.TemperatureAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.thumbnalView.ThumbnailArc;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

public class AirComfortThumbnailHolder extends HomeItemThumbnailViewHolder {
    private ThumbnailArc mTemperatureArc, mHumidityArc;


    AirComfortThumbnailHolder(View itemView, IconUtil iconUtil) {
        super(itemView, iconUtil);
        // getLineViewHeight() and getThumbnailHeight() run here, during construction. They may
        // therefore use only itemView, which the base constructor has already set, and not fields
        // of this class.
        mTemperatureArc = new ThumbnailArc((Arc) itemView.findViewById(R.id.temperature_view),
                (LinearLayoutCompat) itemView.findViewById(R.id.temperature_line_container),
                itemView.findViewById(R.id.temperature_line),
                (AppCompatTextView) itemView.findViewById(R.id.temperature_value), getLineViewHeight(), getThumbnailHeight());
        mHumidityArc = new ThumbnailArc((Arc) itemView.findViewById(R.id.humidity_view),
                (LinearLayoutCompat) itemView.findViewById(R.id.humidity_line_container),
                itemView.findViewById(R.id.humidity_line),
                (AppCompatTextView) itemView.findViewById(R.id.humidity_value), getLineViewHeight(), getThumbnailHeight());

    }


    @Override
    public void setProperties(HomeItem item, Temperature.Unit unit) {
        super.setProperties(item, unit);

        SparseArrayCompat<ClimateData> climateData = item.getClimateData();
        // Humidity and temperature entries must exist with these types; a missing key gives null
        // from SparseArrayCompat.get, and getRawValue() would then throw.
        Humidity humidity = (Humidity) climateData.get(ClimateData.TYPE_HUMIDITY);
        Temperature temperature = (Temperature) climateData.get(ClimateData.TYPE_TEMPERATURE);

        float humidityValue = (float) humidity.getRawValue();
        float temperatureValue = (float) temperature.getRawValue();

        DataViewFormat humidityFormat = new HumidityAdapterViewFormat(humidity, item.getHumidityThreshold());
        DataViewFormat temperatureFormat = new TemperatureAdapterViewFormat(temperature, item.getTemperatureThreshold(), unit);
        mHumidityArc.setValue(humidityFormat, humidityValue, ContextCompat.getColor(getContext(), humidityFormat.getColor()));
        mTemperatureArc.setValue(temperatureFormat, temperatureValue, ContextCompat.getColor(getContext(), temperatureFormat.getColor()));
    }

    @Override
    float getLineViewHeight() {
        // getDimensionPixelSize rounds the dimension to whole pixels and returns an int, which is
        // widened here to float.
        return itemView.getContext().getResources().getDimensionPixelSize(R.dimen.line_height);
    }

    @Override
    float getThumbnailHeight() {
        return itemView.getContext().getResources().getDimensionPixelSize(R.dimen.row_height_huge);

    }
}
