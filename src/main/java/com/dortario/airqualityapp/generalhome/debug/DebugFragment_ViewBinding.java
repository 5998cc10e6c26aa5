/*
 * Connects DebugFragment's twelve button fields to the views with matching ids inside a root view,
 * and later clears them. The constructor fills each field with findRequiredViewAsType, which
 * throws when an id is missing or the view is not a Button. unbind nulls the same fields and drops
 * the target, so it can succeed only once.
 */
package com.dortario.airqualityapp.generalhome.debug;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class DebugFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and treats null as the already-unbound marker.
   */
  private DebugFragment target;

  public DebugFragment_ViewBinding(DebugFragment target, View source) {
    this.target = target;

    // Each description string only names the field in the exception thrown for a missing or
    // wrongly typed view.
    target.btFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.showFirmwareVersion, "field 'btFirmwareVersion'", Button.class);
    target.btInvalidRecords = Utils.findRequiredViewAsType(source, R.id.showInvalidRecords, "field 'btInvalidRecords'", Button.class);
    target.btDisableDebugMode = Utils.findRequiredViewAsType(source, R.id.disable, "field 'btDisableDebugMode'", Button.class);
    target.btUnsyncData = Utils.findRequiredViewAsType(source, R.id.markUnsync, "field 'btUnsyncData'", Button.class);
    target.btExportSettings = Utils.findRequiredViewAsType(source, R.id.exportAppSettings, "field 'btExportSettings'", Button.class);
    target.btConsumeThiPurchase = Utils.findRequiredViewAsType(source, R.id.consumeThiPurchase, "field 'btConsumeThiPurchase'", Button.class);
    target.btActivateThreeMinuteTrial = Utils.findRequiredViewAsType(source, R.id.activateThreeMinutesTrial, "field 'btActivateThreeMinuteTrial'", Button.class);
    target.btClearLocation = Utils.findRequiredViewAsType(source, R.id.clearLocation, "field 'btClearLocation'", Button.class);
    target.btServerOption = Utils.findRequiredViewAsType(source, R.id.serverOption, "field 'btServerOption'", Button.class);
    target.btClose = Utils.findRequiredViewAsType(source, R.id.close, "field 'btClose'", Button.class);
    target.btReset = Utils.findRequiredViewAsType(source, R.id.reset, "field 'btReset'", Button.class);
    target.btResetReminder = Utils.findRequiredViewAsType(source, R.id.buyThiReminder, "field 'btResetReminder'", Button.class);
  }

  @Override
  public void unbind() {
    DebugFragment target = this.target;
    // A second unbind throws IllegalStateException instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to the views, which matters because
    // the fragment instance is retained and outlives its view.
    target.btFirmwareVersion = null;
    target.btInvalidRecords = null;
    target.btDisableDebugMode = null;
    target.btUnsyncData = null;
    target.btExportSettings = null;
    target.btConsumeThiPurchase = null;
    target.btActivateThreeMinuteTrial = null;
    target.btClearLocation = null;
    target.btServerOption = null;
    target.btClose = null;
    target.btReset = null;
    target.btResetReminder = null;
  }
}
