/*
 * Builds a simple alert showing the about text, then a blank line, then a formatted version line,
 * with an OK button that dismisses the fragment.
 */
package com.dortario.airqualityapp.generalhome.menu.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortario.airqualityapp.generalhome.R;

public final class AboutDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        String about = getString(R.string.about_message) + "\n\n";
        // The version literal fills the format placeholder in the version string resource, and the
        // result is appended after the two newlines added above.
        String version = getString(R.string.version, "4.11.0");
        about = about + version;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        builder.setMessage(about);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }
}
