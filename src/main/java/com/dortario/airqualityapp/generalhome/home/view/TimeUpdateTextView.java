package com.dortario.airqualityapp.generalhome.home.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

/**
 * Shows how long ago the reference time was, e.g. "5 minutes ago", and refreshes that text once a
 * minute while the view is attached to a window.
 */
public class TimeUpdateTextView extends AppCompatTextView {

    private static final long UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

    /**
     * Epoch milliseconds. Negative until setReferenceTime is called.
     */
    private long mReferenceTime = -1;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateText();
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public TimeUpdateTextView(Context context) {
        super(context);
    }

    public TimeUpdateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeUpdateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param referenceTime the time to count from, in epoch milliseconds
     */
    public void setReferenceTime(long referenceTime) {
        mReferenceTime = referenceTime;
        removeCallbacks(mUpdateRunnable);
        updateText();
        if (ViewCompat.isAttachedToWindow(this)) {
            postDelayed(mUpdateRunnable, UPDATE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mReferenceTime >= 0) {
            removeCallbacks(mUpdateRunnable);
            // Updates the text at once, then every minute.
            post(mUpdateRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mUpdateRunnable);
    }

    private void updateText() {
        setText(DateUtils.getRelativeTimeSpanString(mReferenceTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
    }
}
