/*
 * News type for REMOTE_NOTIFICATION; it overrides every default, using the blank string resource,
 * the news icon, dark blue instead of red, and NORMAL severity.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.SeverityLevel;

public class NewsRemote extends NewsType {

    @Override
    public int getId() {
        return REMOTE_NOTIFICATION;
    }

    @Override
    public int getMessageRes() {
        return R.string.blank;
    }

    @Override
    public int getIcon() {
        return R.drawable.news_icon;
    }

    @Override
    public int getColor() {
        return R.color.blue_dark;
    }

    @Override
    public SeverityLevel getSeverityLevel() {
        return SeverityLevel.NORMAL;
    }
}
