/*
 * Binds ClimateDataView's vIcon and vLabel fields to the views with ids icon and label in a source
 * view, and clears them again on unbind. The lookups are required and typed, so a missing or
 * mismatched view fails while this object is constructed.
 */
package com.dortario.airqualityapp.generalhome.info.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class ClimateDataView_ViewBinding implements Unbinder {
  private ClimateDataView target;

  public ClimateDataView_ViewBinding(ClimateDataView target) {
    this(target, target);
  }

  public ClimateDataView_ViewBinding(ClimateDataView target, View source) {
    this.target = target;

    target.vIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'vIcon'", AppCompatImageView.class);
    target.vLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'vLabel'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    ClimateDataView target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vIcon = null;
    target.vLabel = null;
  }
}
