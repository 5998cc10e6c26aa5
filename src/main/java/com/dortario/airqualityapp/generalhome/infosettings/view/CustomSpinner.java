/*
 * Integer spinner that can be linked to a lower and a higher partner so that neighbouring choices
 * stay apart. Its selection listener reads the chosen value from a CustomSpinnerAdapter, moves any
 * partner that comes within one of it, and then reports position, value and label to the caller. A
 * second listener hears finger-up touches only while the spinner is disabled.
 */
package com.dortario.airqualityapp.generalhome.infosettings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.infosettings.view.adapter.CustomSpinnerAdapter;

public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null until setOnTouchDownListener is called, so onTouchEvent checks it before use.
     */
    private CustomSpinner.OnTouchListener listener;

    /**
     * Each partner is null until set, and the selection listener skips a null partner.
     */
    private CustomSpinner mLowerSpinner, mHigherSpinner;

    public interface OnTouchListener {
        void onTouchUp();
    }

    public void setOnTouchDownListener(CustomSpinner.OnTouchListener listener) {
        this.listener = Preconditions.checkNotNull(listener);
    }

    public interface OnClimateDataSelectedListener {
        void onItemSelected(int itemPos, int value, String text);
    }

    public void setOnClimateDataSelectedListener(@NonNull final OnClimateDataSelectedListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no row view there is no label to read, so no partner is moved and the
                // caller is not told.
                if (view == null) {
                    return;
                }

                // Adapter items must be Integers and the row view must be a CheckedTextView, or
                // these casts throw.
                int climateValue = (Integer) parent.getAdapter().getItem(position);
                String valueText = ((CheckedTextView) view).getText().toString();

                // Keep the paired spinners two steps apart from this one
                if (mLowerSpinner != null) {
                    if ((climateValue - 1) <= (Integer) mLowerSpinner.getSelectedItem()) {
                        // Looks up this value in the partner's own list and steps two places back.
                        // For example, if the maximum picks 0 while the minimum shows 0, then -1
                        // <= 0; the position of 0 in -25..43 is 25, and 25 - 2 = 23 gives the
                        // value -2.
                        int itemPos = ((CustomSpinnerAdapter) mLowerSpinner.getAdapter()).getPosition(climateValue) - 2;
                        if (itemPos >= 0) {
                            mLowerSpinner.setSelection(itemPos);
                        } else {
                            mLowerSpinner.setSelection(mLowerSpinner.getAdapter().getCount() - 2);
                        }
                    }
                }

                if (mHigherSpinner != null) {
                    // Mirror case: if the minimum picks 10 while the maximum shows 11, then 11 >=
                    // 11; the position of 10 in -23..45 is 33, and 33 + 2 = 35 gives 12. The gap
                    // counts list positions, not units.
                    if ((climateValue + 1) >= (Integer) mHigherSpinner.getSelectedItem()) {
                        mHigherSpinner.setSelection(((CustomSpinnerAdapter) mHigherSpinner.getAdapter()).getPosition(climateValue) + 2);
                    }
                }
                listener.onItemSelected(position, climateValue, valueText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Turns a value into a position through the adapter, so the adapter must be a
     * CustomSpinnerAdapter.
     */
    public void setSelectedItem(Integer item) {
        setSelection(((CustomSpinnerAdapter) getAdapter()).getPosition(item));
    }

    /**
     * Each setter compares only against the partner already set, so using one spinner for both
     * roles is rejected by whichever setter runs second.
     */
    public void setLowerPair(CustomSpinner lowerPair) {
        Preconditions.checkNotNull(lowerPair);
        if (lowerPair.equals(mHigherSpinner)) {
            throw new RuntimeException("Lower Pair is the same with Higher Pair");
        }

        this.mLowerSpinner = lowerPair;
    }

    public void setHigherPair(CustomSpinner higherPair) {
        Preconditions.checkNotNull(higherPair);
        if (higherPair.equals(mLowerSpinner)) {
            throw new RuntimeException("Higher Pair is the same with Lower Pair");
        }

        this.mHigherSpinner = higherPair;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only a finger-up on a disabled spinner reaches the listener, and the event always goes
        // on to the superclass as well.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isEnabled()) {
                if (listener != null) {
                    listener.onTouchUp();
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
