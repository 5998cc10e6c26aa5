/*
 * News type for the NORMAL id (0), with the news_normal message and NORMAL severity in place of
 * the VERY_HIGH default, keeping the red icon and color.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.SeverityLevel;

public final class NewsTypeNormal extends NewsType {

    @Override
    public int getId() {
        return NORMAL;
    }

    @Override
    public int getMessageRes() {
        return R.string.news_normal;
    }

    @Override
    public SeverityLevel getSeverityLevel() {
        return SeverityLevel.NORMAL;
    }
}
