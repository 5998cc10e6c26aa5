/*
 * Binds ScanStateViewHolder's text field to the view with id state inside the row, and clears it
 * again on unbind.
 */
package com.dortario.airqualityapp.generalhome.scan.view.list;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class ScanStateViewHolder_ViewBinding implements Unbinder {
    private ScanStateViewHolder target;

    public ScanStateViewHolder_ViewBinding(ScanStateViewHolder target, View view) {
        this.target = target;

        // Throws an exception naming the field if the layout has no view with id state of this
        // type.
        target.mState = Utils.findRequiredViewAsType(view, R.id.state, "field 'mState'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        ScanStateViewHolder target = this.target;
        // Unbinding twice throws instead of repeating.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mState = null;
    }
}
