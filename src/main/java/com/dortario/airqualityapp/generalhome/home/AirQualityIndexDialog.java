package com.dortario.airqualityapp.generalhome.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortario.airqualityapp.generalhome.R;

/**
 * Legend of the six AQI bands, each with the face icon the home screen shows for it, and one OK
 * button.
 */
public class AirQualityIndexDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The layout holds the whole legend; nothing in it is filled in from code.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.air_quality_index_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Dialog);
        builder.setTitle(R.string.aqi_dialog_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }
}
