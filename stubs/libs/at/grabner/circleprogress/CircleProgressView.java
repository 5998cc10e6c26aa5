// Stand-in for CircleProgressView (at.grabner:circleprogress): a plain circle showing a value
// from 0 to 100 as an arc and as "<value>%". Animated values are set at once; spinning shows a
// quarter arc that does not turn. XML attributes are not read.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled disc, a rim ring and a bar arc clockwise from the top, all sized by the smaller
 * of width and height, with a stroke one twelfth of that size; unless spinning, the rounded value
 * and "%" follow. Each setter stores its value and calls invalidate, so the next onDraw shows it.
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();

    private float mValue;
    private boolean mSpinning;
    private int mBarColor = 0xFF2E7D32;
    private int mRimColor = Color.LTGRAY;
    private int mFillColor = Color.TRANSPARENT;
    private int mTextColor = Color.BLACK;
    private int mUnitColor = Color.BLACK;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(float value) {
        mValue = Math.max(0f, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void setValueAnimated(float value) {
        setValue(value);
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setUnitColor(int unitColor) {
        mUnitColor = unitColor;
        invalidate();
    }

    public void setRimColor(int rimColor) {
        mRimColor = rimColor;
        invalidate();
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        mCircleBounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFillColor);
        canvas.drawOval(mCircleBounds, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mRimColor);
        canvas.drawOval(mCircleBounds, mPaint);

        mPaint.setColor(mBarColor);
        float sweep = mSpinning ? 90f : 360f * mValue / MAX_VALUE;
        canvas.drawArc(mCircleBounds, -90f, sweep, false, mPaint);

        if (!mSpinning) {
            String text = String.valueOf(Math.round(mValue));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(size / 4f);
            float textWidth = mPaint.measureText(text);
            float baseline = size / 2f + mPaint.getTextSize() / 3f;
            mPaint.setColor(mTextColor);
            canvas.drawText(text, (size - textWidth) / 2f, baseline, mPaint);
            mPaint.setColor(mUnitColor);
            canvas.drawText("%", (size + textWidth) / 2f, baseline, mPaint);
        }
    }
}
