/*
 * Binds the firmware upgrade fragment's list and empty views by looking up their IDs in the
 * inflated root view and casting them to the field types. Any missing view fails at bind time.
 * unbind clears both fields and refuses a second call.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class FirmwareUpgradeFragment_ViewBinding implements Unbinder {
  private FirmwareUpgradeFragment target;

  public FirmwareUpgradeFragment_ViewBinding(FirmwareUpgradeFragment target, View source) {
    this.target = target;

    // The quoted field name appears in the error message when the ID is missing or has the wrong
    // type.
    target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_item, "field 'vRecyclerView'", RecyclerView.class);
    target.mEmptyListView = Utils.findRequiredViewAsType(source, R.id.empty_upgrade_view, "field 'mEmptyListView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    FirmwareUpgradeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before clearing, so a later unbind sees null and throws.
    this.target = null;

    target.vRecyclerView = null;
    target.mEmptyListView = null;
  }
}
