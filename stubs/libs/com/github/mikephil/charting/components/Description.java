// Stand-in for MPAndroidChart 3.0.x (Description): the chart's title text, drawn at the bottom
// right unless a position is set.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.MPPointF;

public class Description extends ComponentBase {

    private String mText = "";
    private MPPointF mPosition;
    private Paint.Align mTextAlign = Paint.Align.RIGHT;

    public Description() {
        super();
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public MPPointF getPosition() {
        return mPosition;
    }

    public Paint.Align getTextAlign() {
        return mTextAlign;
    }
}
