package com.dortario.airqualityapp.generalhome.util.iconutils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

/**
 * Loads the single header icon of the info and settings screens, cropped to a circle at the size
 * of the view.
 */
public class GlideUtilForInfo implements IconUtil {

    private final Context mContext;

    public GlideUtilForInfo(Context context) {
        mContext = Preconditions.checkNotNull(context);
    }

    @Override
    public void decodeUri(AppCompatImageView view, Uri uri, @DrawableRes int fallbackResId) {
        // A null model makes Glide show the fallback drawable; an unreadable one shows the error
        // drawable.
        Uri model = (uri == null || uri.toString().isEmpty()) ? null : uri;
        Glide.with(mContext)
                .load(model)
                .circleCrop()
                .fallback(fallbackResId)
                .error(fallbackResId)
                .into(view);
    }
}
