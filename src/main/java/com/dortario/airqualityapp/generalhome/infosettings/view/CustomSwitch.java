package com.dortario.airqualityapp.generalhome.infosettings.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch that can also be set without animation and without telling its listener.
 */
public class CustomSwitch extends SwitchCompat {

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept so setCheckedImmediately can detach and re-attach it.
        mOnCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Moves the thumb straight to the new state. The listener is not called, unlike setChecked.
     */
    public void setCheckedImmediately(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        // Ends the thumb animation that setChecked may have started.
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
}
