/*
 * Orders news newest first by descending lastUpdated. For example, timestamps 100 and 200 sort as
 * 200, 100, and equal timestamps keep their existing order.
 */
package com.dortario.airqualityapp.generalhome.news.sort;

import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

public class RecentNewsSort extends NewsSorter {

    @Override
    protected int compare(NewsItem left, NewsItem right) {

        if (left.getLastUpdated() > right.getLastUpdated()) {
            return -1;
        } else if (left.getLastUpdated() < right.getLastUpdated()) {
            return 1;
        } else {
            return 0;
        }

    }
}
