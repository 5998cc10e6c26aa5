/*
 * Orders news by ascending severity level number, unlike RecentNewsSort, which sorts descending.
 * For example, levels 3 and 1 sort as 1, 3, and items at the same level keep their prior order.
 */
package com.dortario.airqualityapp.generalhome.news.sort;

import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

public class SeverityLevelNewsSort extends NewsSorter {

    @Override
    protected int compare(NewsItem left, NewsItem right) {

        if (left.getSeverityLevel().getLevel() > right.getSeverityLevel().getLevel()) {
            return 1;
        } else if (left.getSeverityLevel().getLevel() < right.getSeverityLevel().getLevel()) {
            return -1;
        } else {
            return 0;
        }

    }
}
