/*
 * A compound view that shows one climate reading as an icon beside a text label. Every constructor
 * inflates climate_data_layout into this layout and binds the icon and label through ButterKnife,
 * so both fields are set before any setter runs. setDataViewFormat fills colour, icon and text
 * from one DataViewFormat. The other setters change text appearance and font, text size, and icon
 * size, each on its own.
 */
package com.dortario.airqualityapp.generalhome.info.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.data.climate.format.THIViewFormat;

public class ClimateDataView extends ConstraintLayout {
    @BindView(R.id.icon)
    AppCompatImageView vIcon;
    @BindView(R.id.label)
    AppCompatTextView vLabel;

    public ClimateDataView(Context context) {
        super(context);
        init();
    }

    public ClimateDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClimateDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Because inflate is given this as root, it attaches the layout's children here and
        // returns this view. Binding against it then finds R.id.icon and R.id.label, and without
        // the bind both fields stay null.
        View view = inflate(getContext(),R.layout.climate_data_layout,this);
        ButterKnife.bind(this, view);
    }

    public void setDataViewFormat(DataViewFormat dataViewFormat) {
        // Both branches do the same work, so a THIViewFormat is shown like any other format.
        // getColor and getIcon are resource ids resolved through ContextCompat, and the label text
        // comes from getFormattedValue.
        if (dataViewFormat instanceof THIViewFormat) {

            vLabel.setTextColor(ContextCompat.getColor(getContext(), dataViewFormat.getColor()));
            Drawable drawable = ContextCompat.getDrawable(getContext(), dataViewFormat.getIcon());
            vIcon.setImageDrawable(drawable);
        } else {

            vLabel.setTextColor(ContextCompat.getColor(getContext(), dataViewFormat.getColor()));
            Drawable drawable = ContextCompat.getDrawable(getContext(), dataViewFormat.getIcon());
                vIcon.setImageDrawable(drawable);

        }
        vLabel.setText(dataViewFormat.getFormattedValue());
    }

    public void setTextStyle(int style) {
        // The check uses the one-argument setTextAppearance from API 23 (M) onward and the older
        // form that takes a context before it. The asset font is applied afterwards, so it
        // replaces any typeface the style set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            vLabel.setTextAppearance(style);
        } else {
            vLabel.setTextAppearance(getContext(), style);
        }
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Antenna-Light.otf");
        vLabel.setTypeface(font);
    }

    //Setting up the size of the text
    public void setTextViewStyle(float size) {
        // COMPLEX_UNIT_PX takes size as raw pixels rather than sp, so callers must pass a value
        // already scaled for the screen.
        vLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    //This is for setting the size of the Image Icon
    public void setImageViewStyle(float size) {
        // Unlike the text size, the icon size comes in dp and is converted with the display
        // density. For example, 24 dp at density 2.0 gives 48 px, and the cast drops any fraction.
        // Setting both layout-param dimensions and then calling requestLayout makes the new square
        // size take effect.
        int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());

        Logger.d("image_drawable", String.valueOf(imageSize));

        vIcon.getLayoutParams().height = imageSize;
        vIcon.getLayoutParams().width = imageSize;
        vIcon.requestLayout();
    }
}
