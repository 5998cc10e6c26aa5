/*
 * Connects an UpgradeItemViewHolder to its row view by finding each required view by id and
 * assigning it to the matching holder field. ButterKnife.bind in the holder's constructor creates
 * this binding. unbind reverses the work by clearing those fields and also refuses to run twice.
 */
package com.dortario.airqualityapp.generalhome.upgrade.view;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class UpgradeItemViewHolder_ViewBinding implements Unbinder {
  private UpgradeItemViewHolder target;

  public UpgradeItemViewHolder_ViewBinding(UpgradeItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view has a different
    // type, and the quoted text names the field in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", AppCompatImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", AppCompatTextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", AppCompatTextView.class);
    target.firmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmwareVersion'", AppCompatTextView.class);
    target.upgrade = Utils.findRequiredViewAsType(source, R.id.upgrade, "field 'upgrade'", Button.class);
  }

  @Override
  public void unbind() {
    UpgradeItemViewHolder target = this.target;
    // A second unbind call fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so a repeated call is caught by the check above.
    this.target = null;

    target.icon = null;
    target.name = null;
    target.address = null;
    target.firmwareVersion = null;
    target.upgrade = null;
  }
}
