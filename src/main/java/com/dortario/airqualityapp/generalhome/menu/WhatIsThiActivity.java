package com.dortario.airqualityapp.generalhome.menu;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.AirComfortCompat;

/**
 * Static page explaining the temperature-humidity index (THI) and its levels. Opened from the
 * purchase options dialog.
 */
public class WhatIsThiActivity extends AirComfortCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.what_is_thi_activity);

        // Use the tool bar as a action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar can be null, so guard before enabling the up button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.what_is_thi_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppCompatTextView tvDescription = findViewById(R.id.thi_description);
        tvDescription.setText(R.string.what_is_thi_description);
    }

    /**
     * Up returns to whichever screen opened this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
