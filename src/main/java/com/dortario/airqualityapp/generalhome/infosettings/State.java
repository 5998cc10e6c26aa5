package com.dortario.airqualityapp.generalhome.infosettings;

import androidx.annotation.ColorRes;

import com.dortario.airqualityapp.generalhome.R;

/**
 * Look of a settings card that can be switched on and off. Both getters return color resource
 * ids, not color values.
 */
public enum State {
    ENABLE(R.color.blue_dark, R.color.white),
    DISABLE(R.color.gray, R.color.gray_light);

    @ColorRes
    private int textColor;
    @ColorRes
    private int backgroundColor;

    State(@ColorRes int textColor, @ColorRes int backgroundColor) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @ColorRes
    public int getTextColor() {
        return textColor;
    }

    @ColorRes
    public int getBackgroundColor() {
        return backgroundColor;
    }
}
