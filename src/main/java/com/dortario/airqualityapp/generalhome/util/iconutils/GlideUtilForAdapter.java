package com.dortario.airqualityapp.generalhome.util.iconutils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

/**
 * Loads list row icons asynchronously, cropped to a circle of a fixed diameter.
 */
public class GlideUtilForAdapter implements IconUtil {

    private final int mDiameter;

    public GlideUtilForAdapter(Context context, @DimenRes int diameterRes) {
        Preconditions.checkNotNull(context);
        mDiameter = context.getResources().getDimensionPixelSize(diameterRes);
    }

    @Override
    public void decodeUri(AppCompatImageView view, Uri uri, @DrawableRes int fallbackResId) {
        // A null model makes Glide show the fallback drawable; an unreadable one shows the error
        // drawable.
        Uri model = (uri == null || uri.toString().isEmpty()) ? null : uri;
        // Bound to the view, so the request follows the lifecycle of the screen holding the row
        // and a recycled row cancels its previous load.
        Glide.with(view)
                .load(model)
                .override(mDiameter)
                .circleCrop()
                .fallback(fallbackResId)
                .error(fallbackResId)
                .into(view);
    }
}
