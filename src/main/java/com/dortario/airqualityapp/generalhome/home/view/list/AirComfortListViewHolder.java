/*
 * Binds one home item's temperature and humidity to a card row. setProperties reads both readings
 * from the item's climate data and wraps each in an adapter view format. Each format uses the
 * item's threshold, plus the unit for temperature, to supply text, colour and icon, which are
 * written into the views found once in the constructor. The holder keeps the last bound raw
 * values, so a later bind of the same item with a different reading calls blink(), while binding a
 * different item does not. Clicks on the card go to an ItemTouchListener.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.list.data.HumidityAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.TemperatureAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

class AirComfortListViewHolder extends HomeItemViewHolder {
    private AppCompatTextView tvTemperatureValue, tvHumidityValue;
    private AppCompatImageView ivTemperature, ivHumidity;
    private CardView cvContainer;
    /**
     * Last raw readings bound for the current item. A value of -99 means nothing is stored yet, so
     * the next bind adopts the incoming value instead of comparing against it; a reading of
     * exactly -99 is likewise adopted rather than compared.
     */
    private float currentHumidity = -99.0f, currentTemperature = -99.0f;

    AirComfortListViewHolder(View itemView, IconUtil iconUtil) {
        super(itemView, iconUtil);
        tvTemperatureValue = itemView.findViewById(R.id.temperature_value);
        tvHumidityValue = itemView.findViewById(R.id.humidity_value);
        ivTemperature = itemView.findViewById(R.id.temperature_icon);
        ivHumidity = itemView.findViewById(R.id.humidity_icon);
        cvContainer = itemView.findViewById(R.id.cardView);
    }

    @Override
    public void setProperties(HomeItem item, Temperature.Unit unit) {
        super.setProperties(item, unit);
        SparseArrayCompat<ClimateData> climateData = item.getClimateData();
        // Both entries must be present and of the cast types. SparseArrayCompat.get returns null
        // for a missing key, which makes getRawValue() below throw, and a different ClimateData
        // subclass fails the cast.
        Temperature temperature = (Temperature) climateData.get(ClimateData.TYPE_TEMPERATURE);
        Humidity humidity = (Humidity) climateData.get(ClimateData.TYPE_HUMIDITY);
        DataViewFormat humidityFormat = new HumidityAdapterViewFormat(humidity, item.getHumidityThreshold());
        DataViewFormat temperatureFormat = new TemperatureAdapterViewFormat(temperature, item.getTemperatureThreshold(), unit);

        float humidityValue = (float) humidity.getRawValue();
        float temperatureValue = (float) temperature.getRawValue();

        // On the first bind for an item the incoming values are adopted, so the comparison below
        // finds no change and no blink fires.
        if (boundItemChanged()) {
            currentHumidity = -99f;
            currentTemperature = -99f;
        }

        if (currentHumidity == -99f) {
            currentHumidity = humidityValue;
        }

        if (currentTemperature == -99f) {
            currentTemperature = temperatureValue;
        }

        // The comparison is exact on floats, so any change, however small, blinks. Example: stored
        // humidity 45.0 and incoming 46.0 differ, so blink() is called; 46.0 is then stored, and
        // an identical next bind does not blink.
        if (humidityValue != currentHumidity || temperatureValue != currentTemperature) {
            blink();
        }

        currentHumidity = humidityValue;
        currentTemperature = temperatureValue;


        // Colours and icons arrive as resource ids from the formats and are resolved against the
        // holder's context on every bind.
        tvTemperatureValue.setText(temperatureFormat.getFormattedValue());
        tvTemperatureValue.setTextColor(ContextCompat.getColor(getContext(), temperatureFormat.getColor()));
        ivTemperature.setImageDrawable(ContextCompat.getDrawable(getContext(), temperatureFormat.getIcon()));
        tvHumidityValue.setText(humidityFormat.getFormattedValue());
        tvHumidityValue.setTextColor(ContextCompat.getColor(getContext(), humidityFormat.getColor()));
        ivHumidity.setImageDrawable(ContextCompat.getDrawable(getContext(), humidityFormat.getIcon()));
    }

    @Override
    public void setOnActionClickListener(ItemTouchListener listener) {
        cvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address and adapter position are read when the click happens, not when the
                // listener is set, so the callback reports the holder's current binding after
                // recycling or moves.
                listener.onClick(getAddress(), getAdapterPosition());
            }
        });
    }
}
