/*
 * Base for news orderings. Subclasses supply compare, and sort applies it through
 * Collections.sort, which reorders the given list in place and returns that same list. Because the
 * sort is stable, items that compare equal keep their earlier order.
 */
package com.dortario.airqualityapp.generalhome.news.sort;

import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class NewsSorter {

    public List<NewsItem> sort(List<NewsItem> list) {
        Collections.sort(list, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem left, NewsItem right) {
                return NewsSorter.this.compare(left, right);
            }
        });
        return list;
    }

    protected abstract int compare(NewsItem left, NewsItem right);
}
