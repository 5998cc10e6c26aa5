/*
 * A radio button that shows its checked state through its text colour: orange when checked and
 * white otherwise. The colour is reapplied on every setChecked call.
 */
package com.dortario.airqualityapp.generalhome.info.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.dortario.airqualityapp.generalhome.R;

public class RadioTab extends RadioButton {
    public RadioTab(Context context) {
        super(context);
    }

    public RadioTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean value) {
        // super runs first so that the stored state is updated before the colour is picked from
        // the same value.
        super.setChecked(value);
        if (value) {
            this.setTextColor(ContextCompat.getColor(getContext(),R.color.orange));
        } else {
            this.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        }
    }
}
