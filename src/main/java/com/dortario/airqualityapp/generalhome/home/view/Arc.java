/*
 * Shows a half or quarter circle inflated from a layout, tinted with a color filter, and rotates
 * it to show a value between a minimum and a maximum. Styled attributes set the range, size, color
 * and position, and position mirrors the whole view through its scale. rotate maps a value to a
 * fraction of the range, then to an angle, and animates from the last angle. getArcHeight uses the
 * same mapping to give a height on a circle of fixed radius. Attributes must be read before
 * initChildren, because inflation uses the size's layout and the first rotation uses the minimum.
 */
package com.dortario.airqualityapp.generalhome.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.dortario.airqualityapp.generalhome.R;

import java.security.InvalidParameterException;

public class Arc extends FrameLayout {

  private Position mPosition = Position.LEFT;
  private Size mSizer = Size.HALF;
  private int mColor = ContextCompat.getColor(getContext(), R.color.green);
  private View mView;
  private Drawable mArc;
  /**
   * Last target angle in degrees before the size's sign is applied, used as the start of the next
   * animation.
   */
  private float mAngleRotation = 0f;
  private int mMax = 100;
  private int mMin = 0;

  public Arc(Context context) {
    super(context);
    setLayoutParams();
    initChildren();
  }

  public Arc(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public Arc(Context context, AttributeSet attributeSet, int attributeSetId) {
    super(context, attributeSet, attributeSetId);
    setLayoutParams();
    initAttributes(context, attributeSet, attributeSetId);
    initChildren();
  }

  private void setLayoutParams() {
    setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Arc, defStyle, 0);
    setAttributes(a);
  }

  void setAttributes(TypedArray a) {
    // Attributes are read by raw index (0 color, 1 max, 2 min, 3 position, 5 size), which must
    // match the Arc styleable's order. Size is set before position because setPosition reads the
    // size's angle offset.
    setMinAndMax(a.getInt(2, 0), a.getInt(1, 100));
    setSize(a.getInt(5, 0));
    setColor(a.getColor(0, ContextCompat.getColor(getContext(), R.color.green)));
    setPosition(a.getInt(3, 0));
    a.recycle();
  }

  private void initChildren() {
    mView = inflate(getContext(), mSizer.layoutResId, null);
    mArc = mView.getBackground();
    mArc.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
    addView(mView);
    // Zero duration puts the arc at its empty position at once.
    rotateWithoutAnimation(mMin);
  }

  private void setMinAndMax(int min, int max) {
    // Equal bounds are rejected too, which keeps getRange nonzero for the division in getFactor.
    if (max <= min) {
      throw new InvalidParameterException("Max value must be greater than Min value");
    } else {
      mMin = min;
      mMax = max;
    }
  }

  private void setColor(int mColor) {
    this.mColor = mColor;
  }

  public void setSize(Size size) {
    setSize(size.value);
  }

  private void setSize(int size) {
    mSizer = Size.findSize(size);
  }

  public Position getPosition() {
    return mPosition;
  }

  public Size getSize() {
    return mSizer;
  }

  private void setPosition(int position) {
    mPosition = Position.findPosition(position);
    // Resets the stored angle to the empty-position angle so the first animation starts from
    // there.
    mAngleRotation = (float) mSizer.angleOffset;
    this.setScaleX((float) mPosition.xScale);
    this.setScaleY((float) mPosition.yScale);
  }

  private void rotateWithoutAnimation(float angle) {
    float _angle = calculateProgressAngle(angle);
    rotate(_angle, 0);
  }

  public void rotate(float angle) {
    float _angle = calculateProgressAngle(angle);
    rotate(_angle, 1000);
  }

  private void rotate(float angle, int duration) {
    // QUARTER has sign -1, which turns clockwise degrees into counter-clockwise ones.
    float fromDegree = mAngleRotation * (float) mSizer.sign;
    float toDegree = angle * (float) mSizer.sign;
    float xPivot = mPosition.xPivot;
    float yPivot = mPosition.yPivot;
    // Type 1 is Animation.RELATIVE_TO_SELF, so the pivots are fractions of the view's width and
    // height.
    RotateAnimation rotate = new RotateAnimation(fromDegree, toDegree, 1, xPivot, 1, yPivot);
    rotate.setDuration((long) duration);
    // fillAfter keeps the end rotation on screen, because the view's own rotation is never
    // changed.
    rotate.setFillAfter(true);
    rotate.setInterpolator(new BounceInterpolator());
    mView.startAnimation(rotate);
    // Stored at the start, so a call made mid-animation starts from this target, not from the
    // angle on screen.
    mAngleRotation = angle;
  }

  private float calculateProgressAngle(float progress) {
    float factor = getFactor(progress);
    float angle = getOffsettedAngle(factor);
    return angle;
  }

  /**
   * With min 0 and max 100, a progress of 50 gives 0.5, and 150 is clamped to 1.
   */
  private float getFactor(float progress) {
    progress = getOffsettedProgress(progress);
    float factor = progress / getRange();
    if (factor > 1.0F) {
      factor = 1.0F;
    } else if (factor < 0.0F) {
      factor = 0.0F;
    }

    return factor;
  }

  /**
   * +1 for the two TOP positions and -1 for the rest.
   */
  public int getBottomPaddingSign() {
    return mPosition.sign;
  }

  private float getOffsettedProgress(float progress) {
    float result = progress - (float) mMin;
    return result;
  }

  private float getRange() {
    float range = ((float) mMax - (float) mMin);
    return range;
  }

  /**
   * HALF at 50% gives 180*0.5+180 = 270; QUARTER at 50% gives 90*0.5+270 = 315.
   */
  private float getOffsettedAngle(float factor) {
    float rangeAngle = getAngle(factor);
    float result = rangeAngle + (float) mSizer.angleOffset;
    return result;
  }

  private float getAngle(float factor) {
    float result = (float) mSizer.maxAngle * factor;
    return result;
  }

  /**
   * For HALF, progress 0 gives angle 180 and height 0, 50% gives 270 and height r, and 100% gives
   * 360 and height 2r. For QUARTER the offset is left out, so with sign -1 the result runs from r
   * - r = 0 up to r.
   */
  public float getArcHeight(float progress) {
    float radius = this.getRadius();
    float angle = this.calculateAngle(mSizer, progress);
    float angleRadians = this.convertToRadian(angle);
    float result = (float) ((double) radius + (double) mSizer.sign * (Math.cos((double) angleRadians) * (double) radius));
    return result;
  }

  private float calculateAngle(Size sizer, float progress) {
    float result;
    if (sizer == Size.HALF) {
      result = getOffsettedAngle(getFactor(progress));
    } else {
      result = getAngle(getFactor(progress));
    }
    return result;
  }

  private float getRadius() {
    float radius = (float) this.getResources().getDimensionPixelSize(R.dimen.circle_radius_double_huge);
    return radius;
  }

  private float convertToRadian(float angle) {
    float angleRadians = (float) Math.toRadians((double) angle);
    return angleRadians;
  }

  /**
   * Overrides the View method, so only the arc's tint changes, not the frame's background; the
   * filter is applied again so the change shows at once.
   */
  @Override
  public void setBackgroundColor(int color) {
    setColor(color);
    mArc.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
  }

  public int getBackgroundColor() {
    return mColor;
  }

  /**
   * value matches the styled attribute's integer, sign sets the turn direction, maxAngle is the
   * sweep and angleOffset is the angle at the minimum.
   */
  private enum Size {
    HALF(0, R.layout.half_circle_view, 1, 180, 180),
    QUARTER(1, R.layout.circle_quarter_view, -1, 90, 270);

    final int value;
    final int layoutResId;
    final int sign;
    final int maxAngle;
    final int angleOffset;

    Size(int value, int layoutResId, int sign, int maxAngle, int angleOffset) {
      this.value = value;
      this.layoutResId = layoutResId;
      this.sign = sign;
      this.maxAngle = maxAngle;
      this.angleOffset = angleOffset;
    }

    static Size findSize(int value) {
      Size[] sizes = values();
      int count = sizes.length;

      for (int i = 0; i < count; ++i) {
        Size sizer = sizes[i];
        if (sizer.value == value) {
          return sizer;
        }
      }

      // An unknown attribute value falls back to HALF.
      return HALF;
    }
  }

  /**
   * sign feeds getBottomPaddingSign, the pivots are fractions of the view's size, and a scale of
   * -1 mirrors the view on that axis.
   */
  private enum Position {
    LEFT(0, -1, 1.0F, 0.5F, 1, 1),
    RIGHT(1, -1, 1.0F, 0.5F, -1, 1),
    TOP_LEFT(2, 1, 1.0F, 1.0F, 1, 1),
    TOP_RIGHT(3, 1, 1.0F, 1.0F, -1, 1),
    BOTTOM_LEFT(4, -1, 1.0F, 1.0F, 1, -1),
    BOTTOM_RIGHT(5, -1, 1.0F, 1.0F, -1, -1);

    private final int value;
    private final int sign;
    private final float xPivot;
    private final float yPivot;
    private final int xScale;
    private final int yScale;

    Position(int value, int sign, float xPivot, float yPivot, int xScale, int yScale) {
      this.value = value;
      this.sign = sign;
      this.xPivot = xPivot;
      this.yPivot = yPivot;
      this.xScale = xScale;
      this.yScale = yScale;
    }

    static Position findPosition(int value) {
      Position[] positions = values();
      int count = positions.length;

      for (int i = 0; i < count; ++i) {
        Position position = positions[i];
        if (position.value == value) {
          return position;
        }
      }

      // An unknown attribute value falls back to LEFT.
      return LEFT;
    }
  }
}
