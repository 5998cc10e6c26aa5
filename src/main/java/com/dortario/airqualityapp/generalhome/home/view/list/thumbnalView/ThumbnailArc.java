/*
 * Drives a thumbnail gauge from one reading at a time. Each call rotates the arc, slides the line
 * container up or down with a bounce animation, sets the label text, and fades the arc, line and
 * label to a new color over one second. The slide distance is the arc's height for the value minus
 * the line view height, clamped at zero, given the arc's sign, and divided by the thumbnail height
 * to get a fraction of the parent. The container's tag stores the last fraction, so the next slide
 * starts where the previous one ended.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.thumbnalView;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.Arc;

public class ThumbnailArc {

    private Arc mArc;
    private LinearLayoutCompat mLineContainer;
    private View mLine;
    private AppCompatTextView mLabel;
    private float mLineViewHeight;
    private float mThumbnailHeight;

    public ThumbnailArc(Arc arc, LinearLayoutCompat lineContainer, View line, AppCompatTextView label, float lineViewHeight, float thumbnailHeight) {
        this.mArc = arc;
        this.mLineContainer = lineContainer;
        this.mLine = line;
        this.mLabel = label;
        this.mLineViewHeight = lineViewHeight;
        this.mThumbnailHeight = thumbnailHeight;
    }

    public void setValue(DataViewFormat formatValue, float value, int color) {

        // Example: an arc height of 30, a line height of 10, a sign of -1 and a thumbnail height
        // of 100 give -20, which becomes a transition of -0.2 of the parent.
        float translationHeight = getBottomPadding(value);
        float percentageTransition = translationHeight / mThumbnailHeight;
        
        // Invalid values leave the arc and line where they are, but the label text and the color
        // are still updated below.
        if(formatValue.isValueValid()) {
            mArc.rotate(value);
            moveLine(percentageTransition, mLineContainer);
        }
        mLabel.setText(formatValue.getFormattedValue());
        changeColor(mArc, mLine,mLabel, color);

    }

    private float getBottomPadding(float value) {
        float arcDif = mArc.getArcHeight(value) - mLineViewHeight;
        float dif = arcDif;
        // An arc shorter than the line view yields no offset, never a negative one before the sign
        // is applied.
        if(arcDif < 0) {
            dif = 0;
        }
        return dif * mArc.getBottomPaddingSign();
    }

    private void changeColor(Arc arc, View lineView, AppCompatTextView label, int newColor) {
        // The fade starts from the color the arc reports now, so arc, line and label all move
        // together from that color to the new one.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), arc.getBackgroundColor(), newColor);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int v = (int) animator.getAnimatedValue();
                arc.setBackgroundColor(v);
                lineView.setBackgroundColor(v);
                label.setTextColor(v);
            }
        });
        animator.start();
    }

    private void moveLine(float distance, LinearLayoutCompat lineContainer) {

        float startingPoint;
        // The first call has no tag, so it starts at the resting position; later calls read back
        // the Float stored below.
        if (lineContainer.getTag() == null) {
            startingPoint = 0;
        } else {
            startingPoint = (float) lineContainer.getTag();
        }

        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, startingPoint,
                Animation.RELATIVE_TO_PARENT, distance
        );
        animate.setDuration(1000);
        // A TranslateAnimation does not move the view's layout, so fill-after is what keeps the
        // container drawn at its end position.
        animate.setFillAfter(true);

        animate.setInterpolator(new BounceInterpolator());

        // The end point is stored before the animation starts, so a call that arrives
        // mid-animation starts from this target, not from where the container is drawn at that
        // moment.
        lineContainer.setTag(distance);
        lineContainer.startAnimation(animate);
    }
}
