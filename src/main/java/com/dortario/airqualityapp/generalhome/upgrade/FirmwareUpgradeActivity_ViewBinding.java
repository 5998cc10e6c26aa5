/*
 * Binds the firmware upgrade activity's view fields by looking up each view ID under a root view
 * and casting it to the field's type. The one-argument constructor uses the window's decor view as
 * that root. unbind clears the fields and may run only once.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import android.view.View;
import android.widget.ImageSwitcher;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.dortario.airqualityapp.generalhome.R;

public class FirmwareUpgradeActivity_ViewBinding implements Unbinder {
  private FirmwareUpgradeActivity target;

  public FirmwareUpgradeActivity_ViewBinding(FirmwareUpgradeActivity target) {
    // The decor view holds the whole content layout, so every bound ID is searched for within it.
    this(target, target.getWindow().getDecorView());
  }

  public FirmwareUpgradeActivity_ViewBinding(FirmwareUpgradeActivity target, View source) {
    this.target = target;

    // A missing ID or wrong view type throws at bind time, and the quoted field name appears in
    // the error message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.vFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'vFirmwareVersion'", AppCompatTextView.class);
    target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mBarLayout'", AppBarLayout.class);
    target.mBarView = Utils.findRequiredViewAsType(source, R.id.appbar_view, "field 'mBarView'", ConstraintLayout.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageSwitcher.class);
  }

  @Override
  public void unbind() {
    FirmwareUpgradeActivity target = this.target;
    // A second unbind fails loudly rather than silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so this binder no longer holds the activity.
    this.target = null;

    target.mViewPager = null;
    target.vFirmwareVersion = null;
    target.mBarLayout = null;
    target.mBarView = null;
    target.mIcon = null;
  }
}
