/*
 * Binds one home item's temperature, humidity, CO2 and VOC readings to a card row with a value
 * text and an icon for each. setProperties pulls each reading from the item's climate data and
 * builds an adapter view format for it; temperature and humidity use the item's thresholds, and
 * temperature also uses the unit. It then compares the raw values with those kept from the
 * previous bind, calls blink() when any of the four changed, and writes text, colour and icon for
 * each. A bind of a different item resets the kept values first, so moving the holder to another
 * item does not blink. Clicks on the card go to an ItemTouchListener.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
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
import com.dortario.airqualityapp.generalhome.home.view.list.data.CO2AdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.HumidityAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.TemperatureAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.VOCAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

class AirQualityListViewHolder extends HomeItemViewHolder {
    private AppCompatTextView tvTemperatureValue, tvHumidityValue, tvCo2Value, tvVocValue;
    private AppCompatImageView ivTemperature, ivHumidity, ivCo2, ivVoc;
    private CardView cvContainer;
    /**
     * Last raw readings bound for the current item. A value of -99 in any field means nothing is
     * stored, so the next bind takes the incoming value as the baseline.
     */
    private float currentHumidity = -99.0f, currentTemperature = -99.0f;
    /**
     * CO2 and VOC are kept as ints, matching the int casts in setProperties.
     */
    private int currentCo2 = -99, currentVoc = -99;

    AirQualityListViewHolder(View itemView, IconUtil iconUtil) {
        super(itemView, iconUtil);
        tvTemperatureValue = itemView.findViewById(R.id.temperature_value);
        tvHumidityValue = itemView.findViewById(R.id.humidity_value);
        tvCo2Value = itemView.findViewById(R.id.co2_value);
        tvVocValue = itemView.findViewById(R.id.voc_value);
        ivTemperature = itemView.findViewById(R.id.temperature_icon);
        ivHumidity = itemView.findViewById(R.id.humidity_icon);
        ivCo2 = itemView.findViewById(R.id.co2_icon);
        ivVoc = itemView.findViewById(R.id.voc_icon);
        cvContainer = itemView.findViewById(R.id.cardView);
    }

    @Override
    public void setProperties(HomeItem item, Temperature.Unit unit) {
        super.setProperties(item, unit);
        SparseArrayCompat<ClimateData> climateData = item.getClimateData();
        // All four entries must be present with these exact types. SparseArrayCompat.get returns
        // null for a missing key, so getRawValue() below would throw, and a different subclass
        // fails the cast.
        Temperature temperature = (Temperature) climateData.get(ClimateData.TYPE_TEMPERATURE);

        Humidity humidity = (Humidity) climateData.get(ClimateData.TYPE_HUMIDITY);
        CO2 co2 = (CO2) climateData.get(ClimateData.TYPE_CO2);
        VOC voc = (VOC) climateData.get(ClimateData.TYPE_VOC);

        DataViewFormat humidityFormat = new HumidityAdapterViewFormat(humidity, item.getHumidityThreshold());
        DataViewFormat temperatureFormat = new TemperatureAdapterViewFormat(temperature, item.getTemperatureThreshold(), unit);
        DataViewFormat vocFormat = new VOCAdapterViewFormat(voc);
        DataViewFormat co2Format = new CO2AdapterViewFormat(co2);

        float humidityValue = (float) humidity.getRawValue();
        float temperatureValue = (float) temperature.getRawValue();
        // If the raw value is fractional, the int cast drops the fraction. For example, 412.2 and
        // 412.9 both compare as 412, so that step does not blink.
        int co2Value = (int) co2.getRawValue();
        int vocValue = (int) voc.getRawValue();


        // Resetting every kept value to -99 makes the four checks below adopt the new item's
        // readings. The change test then finds nothing, and no blink fires for a freshly bound
        // item.
        if (boundItemChanged()) {
            currentHumidity = currentTemperature = -99f;
            currentCo2 = currentVoc = -99;
        }

        // Each reading is adopted separately, so a value still at -99 never triggers a blink on
        // its own. Example: kept humidity -99 and incoming 40.5; it is stored as 40.5 and compares
        // equal below.
        if (currentHumidity == -99f) {
            currentHumidity = humidityValue;
        }

        if (currentTemperature == -99f) {
            currentTemperature = temperatureValue;
        }

        if (currentCo2 == -99) {
            currentCo2 = co2Value;
        }

        if (currentVoc == -99) {
            currentVoc = vocValue;
        }


        // One changed reading is enough. Example: kept CO2 600 and incoming 650 with the others
        // equal, so blink() is called once and 650 is stored for the next bind.
        if (humidityValue != currentHumidity || temperatureValue != currentTemperature || co2Value != currentCo2 || vocValue != currentVoc) {
            blink();
        }

        currentHumidity = humidityValue;
        currentTemperature = temperatureValue;
        currentCo2 = co2Value;
        currentVoc = vocValue;
        tvTemperatureValue.setText(temperatureFormat.getFormattedValue());
        tvTemperatureValue.setTextColor(ContextCompat.getColor(getContext(), temperatureFormat.getColor()));
        ivTemperature.setImageDrawable(ContextCompat.getDrawable(getContext(), temperatureFormat.getIcon()));

        tvHumidityValue.setText(humidityFormat.getFormattedValue());
        tvHumidityValue.setTextColor(ContextCompat.getColor(getContext(), humidityFormat.getColor()));
        ivHumidity.setImageDrawable(ContextCompat.getDrawable(getContext(), humidityFormat.getIcon()));

        tvCo2Value.setText(co2Format.getFormattedValue());
        tvCo2Value.setTextColor(ContextCompat.getColor(getContext(), co2Format.getColor()));
        ivCo2.setImageDrawable(ContextCompat.getDrawable(getContext(), co2Format.getIcon()));

        tvVocValue.setText(vocFormat.getFormattedValue());
        tvVocValue.setTextColor(ContextCompat.getColor(getContext(), vocFormat.getColor()));
        ivVoc.setImageDrawable(ContextCompat.getDrawable(getContext(), vocFormat.getIcon()));
    }

    @Override
    public void setOnActionClickListener(ItemTouchListener listener) {
        cvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and address are read when the click happens, so the listener sees the
                // holder's current binding.
                listener.onClick(getAddress(), getAdapterPosition());
            }
        });
    }
}
