/*
 * Connects a MenuFragment to the views of its inflated layout and later releases them. The
 * constructor looks up thirteen views in source by resource id, casts each to CardView or
 * AppCompatTextView and stores it in a field of the fragment. unbind clears the same thirteen
 * fields and drops its reference to the fragment, so it can run only once per binding.
 */
package com.dortario.airqualityapp.generalhome.menu;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  /**
   * Each lookup is a required one: if source has no view with that id, or the view has another
   * type, ButterKnife fails and names the quoted field in its message.
   */
  public MenuFragment_ViewBinding(MenuFragment target, View source) {
    this.target = target;

    target.cvCloudStorage = Utils.findRequiredViewAsType(source, R.id.cloud_storage, "field 'cvCloudStorage'", CardView.class);
    target.cvManageSensors = Utils.findRequiredViewAsType(source, R.id.manage_sensors, "field 'cvManageSensors'", CardView.class);
    target.cvInstallGateway = Utils.findRequiredViewAsType(source, R.id.install_gateway, "field 'cvInstallGateway'", CardView.class);
    target.cvAppSettings = Utils.findRequiredViewAsType(source, R.id.app_settings, "field 'cvAppSettings'", CardView.class);
    target.cvAbout = Utils.findRequiredViewAsType(source, R.id.about, "field 'cvAbout'", CardView.class);
    target.cvBuy = Utils.findRequiredViewAsType(source, R.id.buy, "field 'cvBuy'", CardView.class);
    target.cvEnableThi = Utils.findRequiredViewAsType(source, R.id.enableThi, "field 'cvEnableThi'", CardView.class);
    target.cvFaq = Utils.findRequiredViewAsType(source, R.id.faq, "field 'cvFaq'", CardView.class);
    target.cvDebug = Utils.findRequiredViewAsType(source, R.id.debug, "field 'cvDebug'", CardView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.version, "field 'tvVersion'", AppCompatTextView.class);
    target.cvExportDb = Utils.findRequiredViewAsType(source, R.id.exportDatabase, "field 'cvExportDb'", CardView.class);
    target.tvUpgrade = Utils.findRequiredViewAsType(source, R.id.upgradeLabel, "field 'tvUpgrade'", AppCompatTextView.class);
    target.cvUpgrade = Utils.findRequiredViewAsType(source, R.id.upgrade, "field 'cvUpgrade'", CardView.class);
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // A second call finds target already null and throws, instead of nulling the fields of a
    // fragment that is no longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment holds no references to the bound views.
    target.cvCloudStorage = null;
    target.cvManageSensors = null;
    target.cvInstallGateway = null;
    target.cvAppSettings = null;
    target.cvAbout = null;
    target.cvBuy = null;
    target.cvEnableThi = null;
    target.cvFaq = null;
    target.cvDebug = null;
    target.tvVersion = null;
    target.cvExportDb = null;
    target.tvUpgrade = null;
    target.cvUpgrade = null;
  }
}
