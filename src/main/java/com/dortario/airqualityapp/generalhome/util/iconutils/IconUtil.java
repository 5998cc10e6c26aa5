package com.dortario.airqualityapp.generalhome.util.iconutils;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a sensor icon from a file or content URI.
 */
public interface IconUtil {

    /**
     * Loads the image at uri into view. When uri is empty or cannot be read, fallbackResId is
     * shown instead.
     */
    void decodeUri(AppCompatImageView view, Uri uri, @DrawableRes int fallbackResId);
}
