package com.dortario.airqualityapp.generalhome.main;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.util.locale.LocaleManager;

/**
 * Base of the app's activities. Each activity's resources use the language saved in the
 * settings, which the Application alone would not give them.
 */
public abstract class AirComfortCompat extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Set by the Application's attachBaseContext, which runs first. Without it the base
        // context is used as it is.
        LocaleManager localeManager = AirComfortApplication.localeManager;
        if (localeManager == null) {
            super.attachBaseContext(base);
            return;
        }
        super.attachBaseContext(localeManager.setLocale(base));
    }
}
