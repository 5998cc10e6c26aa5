package com.dortario.airqualityapp.generalhome.util;

import android.content.Context;
import android.graphics.Typeface;

import com.dortario.airqualityapp.generalhome.Logger;

import java.lang.reflect.Field;

/**
 * Replaces one of the static default typefaces of {@link Typeface} with a font from the assets,
 * so every view whose theme asks for that typeface (e.g. android:typeface="monospace") uses it.
 */
public class FontOverride {

    private static final String TAG = "FontOverride";

    /**
     * For example ("MONOSPACE", "fonts/Antenna-Light.otf") replaces Typeface.MONOSPACE. Any failure,
     * such as a missing asset, is logged and leaves the platform typeface in place.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName,
                                      String fontAssetName) {
        try {
            final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, regular);
        } catch (Exception e) {
            Logger.e(TAG, "Unable to set font " + fontAssetName + ": " + e.getMessage());
        }
    }

    private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface)
            throws NoSuchFieldException, IllegalAccessException {
        final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        staticField.setAccessible(true);
        staticField.set(null, newTypeface);
    }
}
