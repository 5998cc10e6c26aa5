/*
 * Connects a GatewayInstallationFragment's view fields to views in an inflated layout, and clears
 * them again. The constructor looks up each field's view by layout id and type. unbind then nulls
 * the same fields and drops the fragment, and it may run only once per binding.
 */
package com.dortario.airqualityapp.generalhome.gatewayconnection;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.dortario.airqualityapp.generalhome.R;

public class GatewayInstallationFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private GatewayInstallationFragment target;

    /**
     * Utils.findRequiredViewAsType fails with an exception naming the field when a view is missing
     * or has the wrong type, so the layout must hold every id below.
     */
    public GatewayInstallationFragment_ViewBinding(final GatewayInstallationFragment target, View source) {
        this.target = target;

        target.cvCancel = Utils.findRequiredViewAsType(source, R.id.cvCancel, "field 'cvCancel'", CardView.class);
        target.cvNext = Utils.findRequiredViewAsType(source, R.id.cvNext, "field 'cvNext'", CardView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.scanProgressText = Utils.findRequiredViewAsType(source, R.id.scan_progress_text, "field 'scanProgressText'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", AppCompatTextView.class);
        // Several ids differ from their field names: ivGateway uses gatewayImg, ivProgress uses
        // step_progress, scanProgressText uses scan_progress_text.
        target.ivGateway = Utils.findRequiredViewAsType(source, R.id.gatewayImg, "field 'ivGateway'", AppCompatImageView.class);
        target.ivProgress = Utils.findRequiredViewAsType(source, R.id.step_progress, "field 'ivProgress'", AppCompatImageView.class);
        target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.ivSuccess, "field 'ivSuccess'", AppCompatImageView.class);
        target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", AppCompatTextView.class);
        target.tvDots = Utils.findRequiredViewAsType(source, R.id.tvDots, "field 'tvDots'", AppCompatTextView.class);
        // etSSID is an EditText bound to the id tvSSID, and vContainer below uses the id
        // container.
        target.etSSID = Utils.findRequiredViewAsType(source, R.id.tvSSID, "field 'etSSID'", EditText.class);
        target.tetPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'tetPassword'", TextInputEditText.class);
        target.cvSSID = Utils.findRequiredViewAsType(source, R.id.cvSSID, "field 'cvSSID'", CardView.class);
        target.cvPassword = Utils.findRequiredViewAsType(source, R.id.cvPassword, "field 'cvPassword'", CardView.class);
        target.vContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'vContainer'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        GatewayInstallationFragment target = this.target;
        // A second unbind throws IllegalStateException instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding no longer holds the fragment even if a later
        // step fails.
        this.target = null;

        // Every field set in the constructor is nulled here, so the fragment keeps no views after
        // unbinding; a field added there must also be cleared here.
        target.cvCancel = null;
        target.cvNext = null;
        target.progressBar = null;
        target.scanProgressText = null;
        target.tvStatus = null;
        target.ivGateway = null;
        target.ivProgress = null;
        target.ivSuccess = null;
        target.tvMessage = null;
        target.tvDots = null;
        target.etSSID = null;
        target.tetPassword = null;
        target.cvSSID = null;
        target.cvPassword = null;
        target.vContainer = null;
    }
}
