/*
 * Contract for stored news items: save one, remove all, by address or by type, and load them all
 * through LoadNewsCallback or a no-data signal.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.data.news.NewsData;

import java.util.List;

public interface NewsDataSource {
    interface LoadNewsCallback {
        void onNewsLoaded(List<NewsData> newsData);

        void onNewsDataNotAvailable();
    }

    void removeAll();

    void removeNews(String address);

    void removeNewsType(String address);

    void saveNews(NewsData newsData);

    void getAllNews(LoadNewsCallback callback);

}
