/*
 * Wires ScanItemViewHolder's six view fields to the views with matching ids inside the row view,
 * and clears them again on unbind. ButterKnife.bind creates this binding from the holder's
 * constructor, and unbind may run only once per binding.
 */
package com.dortario.airqualityapp.generalhome.scan.view.list;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class ScanItemViewHolder_ViewBinding implements Unbinder {
    private ScanItemViewHolder target;

    public ScanItemViewHolder_ViewBinding(ScanItemViewHolder target, View view) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing or the view
        // has another class. A row layout must therefore contain all six ids with these view
        // types.
        target.tvName = Utils.findRequiredViewAsType(view, R.id.name, "field 'tvName'", AppCompatTextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(view, R.id.address, "field 'tvAddress'", AppCompatTextView.class);
        target.tvSensorType = Utils.findRequiredViewAsType(view, R.id.type, "field 'tvSensorType'", AppCompatTextView.class);
        target.cbConnect = Utils.findRequiredViewAsType(view, R.id.checkBox, "field 'cbConnect'", CheckBox.class);
        target.ivIcon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'ivIcon'", AppCompatImageView.class);
        target.cvContainer = Utils.findRequiredViewAsType(view, R.id.list_item, "field 'cvContainer'", CardView.class);
    }

    @Override
    public void unbind() {
        ScanItemViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of silently repeating.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields drops the holder's references to the row's views.
        target.tvName = null;
        target.tvAddress = null;
        target.tvSensorType = null;
        target.cbConnect = null;
        target.ivIcon = null;
        target.cvContainer = null;
    }
}
