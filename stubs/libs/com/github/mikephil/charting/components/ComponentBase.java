// Stand-in for MPAndroidChart 3.0.x (ComponentBase): enabled flag, offsets and text style of a
// chart part. Sizes are in pixels (10 dp text, 5 dp offsets).
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = dp(5f);
    protected float mYOffset = dp(5f);
    protected Typeface mTypeface = null;
    protected float mTextSize = dp(10f);
    protected int mTextColor = Color.BLACK;

    public ComponentBase() {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    /**
     * Converts with the system-wide screen density and needs no Context, unlike the library's
     * Utils.convertDpToPixel, which returns dp unchanged before Utils.init.
     */
    private static float dp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
