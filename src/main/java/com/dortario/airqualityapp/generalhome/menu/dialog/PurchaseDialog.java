/*
 * Shows an alert whose message is a string resource chosen by the caller and which closes only
 * through its Close button. newInstance stores the resource id in the arguments so it survives
 * fragment recreation. onCreate reads it back, and onCreateDialog then turns it into text.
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

public class PurchaseDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "key_message";
    /**
     * String resource id read from the arguments in onCreate; onCreateDialog passes it to
     * getString, so it must name a string resource.
     */
    private int message;

    public static PurchaseDialog newInstance(int message) {

        PurchaseDialog dialog = new PurchaseDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, message);
        // Turns off dismissal by back press and by touches outside the dialog.
        dialog.setCancelable(false);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = getArguments().getInt(KEY_MESSAGE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        String messageString = getString(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        builder.setMessage(messageString);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }
}
