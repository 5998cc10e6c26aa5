/*
 * Fills and clears the seven annotated view fields of SoilQualityListViewHolder for ButterKnife:
 * the constructor looks up each one in the source view by id, and unbind drops them all.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class SoilQualityListViewHolder_ViewBinding implements Unbinder {
  private SoilQualityListViewHolder target;

  public SoilQualityListViewHolder_ViewBinding(SoilQualityListViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.tvMoisture = Utils.findRequiredViewAsType(source, R.id.soil_humidity_value, "field 'tvMoisture'", AppCompatTextView.class);
    target.tvNutrient = Utils.findRequiredViewAsType(source, R.id.nutrient_level_value, "field 'tvNutrient'", AppCompatTextView.class);
    target.tvLux = Utils.findRequiredViewAsType(source, R.id.light_intensity_value, "field 'tvLux'", AppCompatTextView.class);
    target.ivMoisture = Utils.findRequiredViewAsType(source, R.id.soil_humidity_icon, "field 'ivMoisture'", AppCompatImageView.class);
    target.ivNutrient = Utils.findRequiredViewAsType(source, R.id.soil_nutrient_icon, "field 'ivNutrient'", AppCompatImageView.class);
    target.ivLux = Utils.findRequiredViewAsType(source, R.id.light_intensity_icon, "field 'ivLux'", AppCompatImageView.class);
    target.cvContainer = Utils.findRequiredViewAsType(source, R.id.cardView, "field 'cvContainer'", CardView.class);
  }

  @Override
  public void unbind() {
    SoilQualityListViewHolder target = this.target;
    // Because target is set to null just below, a second call to unbind finds null here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each view reference is set to null so the holder keeps none of the views after unbinding.
    target.tvMoisture = null;
    target.tvNutrient = null;
    target.tvLux = null;
    target.ivMoisture = null;
    target.ivNutrient = null;
    target.ivLux = null;
    target.cvContainer = null;
  }
}
