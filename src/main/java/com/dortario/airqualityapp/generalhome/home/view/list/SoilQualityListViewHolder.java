/*
 * Shows a soil sensor row. After the base class fills the shared fields, this class formats the
 * moisture, nutrient and light readings against the item's thresholds into text, colour and icon.
 * It blinks the row when any reading differs from the one shown for the same device at the
 * previous bind. The last readings are kept in fields where -99 means none yet, and they are reset
 * whenever the base class reports a different device.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.list.data.LUXAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.MoistureAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.data.NutrientAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

public class SoilQualityListViewHolder extends HomeItemViewHolder {
    @BindView(R.id.soil_humidity_value) AppCompatTextView tvMoisture;
    @BindView(R.id.nutrient_level_value) AppCompatTextView tvNutrient;
    @BindView(R.id.light_intensity_value) AppCompatTextView tvLux;

    @BindView(R.id.soil_humidity_icon) AppCompatImageView ivMoisture;
    @BindView(R.id.soil_nutrient_icon) AppCompatImageView ivNutrient;
    @BindView(R.id.light_intensity_icon) AppCompatImageView ivLux;

    @BindView(R.id.cardView) CardView cvContainer;

    SoilQualityListViewHolder(View itemView, IconUtil mIconUtil) {
        super(itemView, mIconUtil);
        // ButterKnife fills the annotated view fields from itemView here; they stay null until
        // this call.
        ButterKnife.bind(this, itemView);
    }

    /**
     * -99 marks that there is no previous reading. A real reading of exactly -99 is treated the
     * same way and never triggers a blink.
     */
    private float currentMoisture = -99;
    private float currentNutrient = -99;
    private float currentLux = -99;

    @Override
    public void setProperties(HomeItem item, Temperature.Unit temperatureUnit) {
        // Must run first, because it updates the address that boundItemChanged compares and fills
        // the shared fields.
        super.setProperties(item, temperatureUnit);

        SparseArrayCompat<ClimateData> climateData = item.getClimateData();
        // climate data keys: 6 = moisture, 7 = nutrient, 8 = lux
        Moisture moisture = (Moisture) climateData.get(ClimateData.TYPE_MOISTURE);
        Nutrient nutrient  = (Nutrient) climateData.get(ClimateData.TYPE_NUTRIENT);
        LUX lux = (LUX) climateData.get(ClimateData.TYPE_LUX);

        // Expects moisture, nutrient and lux entries in the climate data; the casts and
        // getRawValue calls below fail if any one is absent.
        DataViewFormat moistureViewFormat = new MoistureAdapterViewFormat(moisture, item.getMoistureThreshold());
        DataViewFormat nutrientViewFormat = new NutrientAdapterViewFormat(nutrient, item.getNutrientThreshold());
        DataViewFormat luxViewFormat = new LUXAdapterViewFormat(lux, item.getLuxThreshold());

        float newMoisture = (float) moisture.getRawValue();
        float newNutrient = (float) nutrient.getRawValue();
        float newLux = (float) lux.getRawValue();

        // After a switch to another device the kept readings belong to the previous device, so
        // they are cleared to avoid a blink for a change that did not happen.
        if (boundItemChanged()) {
            currentMoisture = currentNutrient = currentLux = -99;
        }

        // An unset reading takes the new value, so the first bind for a device compares equal and
        // does not blink.
        if(currentMoisture == -99) {
            currentMoisture = newMoisture;
        }
        if(currentNutrient == -99) {
            currentNutrient = newNutrient;
        }
        if(currentLux == -99) {
            currentLux = newLux;
        }

        // Uses exact float comparison: a kept moisture of 40.0 and a new one of 40.5 blinks the
        // row, while the same three values again do not.
        if(newMoisture != currentMoisture || newNutrient != currentNutrient ||
            newLux != currentLux) {
            blink();
        }

        currentMoisture = newMoisture;
        currentNutrient = newNutrient;
        currentLux = newLux;

        tvMoisture.setText(moistureViewFormat.getFormattedValue());
        tvMoisture.setTextColor(ContextCompat.getColor(getContext(), moistureViewFormat.getColor()));
        ivMoisture.setImageDrawable(ContextCompat.getDrawable(getContext(), moistureViewFormat.getIcon()));

        // Drops any "/cm" from the formatted nutrient text before it is shown.
        String nutrientText = nutrientViewFormat.getFormattedValue().replace("/cm", "");

        tvNutrient.setText(nutrientText);
        tvNutrient.setTextColor(ContextCompat.getColor(getContext(), nutrientViewFormat.getColor()));
        ivNutrient.setImageDrawable(ContextCompat.getDrawable(getContext(), nutrientViewFormat.getIcon()));

        tvLux.setText(luxViewFormat.getFormattedValue());
        tvLux.setTextColor(ContextCompat.getColor(getContext(), luxViewFormat.getColor()));
        ivLux.setImageDrawable(ContextCompat.getDrawable(getContext(), luxViewFormat.getIcon()));
    }

    @Override
    public void setOnActionClickListener(ItemTouchListener listener) {
        // getAdapterPosition is read at click time, so the reported position follows any moves
        // since the bind.
        cvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(getAddress(), getAdapterPosition());
            }
        });
    }
}
