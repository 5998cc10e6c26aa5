/*
 * Assigns the fragment's four bound views by their ids. findRequiredViewAsType throws if any view
 * is missing or has the wrong type. unbind clears the fields again.
 */
package com.dortario.airqualityapp.generalhome.transmit;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortario.airqualityapp.generalhome.R;

public class TransmitFragment_ViewBinding implements Unbinder {
    private TransmitFragment target;

    public TransmitFragment_ViewBinding(TransmitFragment target, View source) {
        this.target = target;

        target.vCircularProgress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'vCircularProgress'", CircleProgressView.class);
        target.vDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'vDescription'", AppCompatTextView.class);
        target.vDone = Utils.findRequiredViewAsType(source, R.id.done, "field 'vDone'", CardView.class);
        target.vIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'vIcon'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        TransmitFragment target = this.target;
        // A second unbind is rejected, because target is cleared by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the views are released, so the fragment is no longer referenced
        // and any later call hits the check above.
        this.target = null;

        target.vCircularProgress = null;
        target.vDescription = null;
        target.vDone = null;
        target.vIcon = null;
    }
}
