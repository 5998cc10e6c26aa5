/*
 * Manages news items stored by a NewsLocalDataSource, keeps an in-memory map of them and notifies
 * watchers after each change. Every save and removal writes to the local source first, then calls
 * setChanged and notifyWatchers. getAllNews answers from the map while it is clean. Otherwise it
 * reloads from the local source, and refreshCache rebuilds the map and clears the dirty flag that
 * saves and single removals set.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.source.local.news.NewsLocalDataSource;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewsRepository extends Subject<NewsData> implements NewsDataSource {

    private static NewsRepository mInstance = null;

    private final NewsLocalDataSource mLocalDataSource;

    /**
     * Keyed by address followed by the news type as text; null until the first removal or
     * successful load.
     */
    private ConcurrentHashMap<String, NewsData> mCache;

    private boolean mIsCacheDirty;

    private NewsRepository(NewsLocalDataSource localDataSource) {
        mLocalDataSource = Preconditions.checkNotNull(localDataSource);
        AirComfortApplication.logDiffSinceStart("NewsRepository");

    }

    public static NewsRepository getInstance(NewsLocalDataSource source) {
        if (mInstance == null) {
            mInstance = new NewsRepository(source);
        }
        return mInstance;
    }

    @Override
    public void removeAll() {
        mLocalDataSource.removeAll();
        if (mCache == null) {
            mCache = new ConcurrentHashMap<>();
        }
        // The dirty flag is left unchanged, so if it was false the next getAllNews returns an
        // empty list without asking the local source.
        mCache.clear();

        setChanged();
        notifyWatchers();
    }

    @Override
    public void removeNews(String address) {
        mLocalDataSource.removeNews(Preconditions.checkNotNull(address));
        if (mCache == null) {
            mCache = new ConcurrentHashMap<>();
        }
        mIsCacheDirty = true;

        setChanged();
        notifyWatchers();
    }

    @Override
    public void removeNewsType(String type) {
        mLocalDataSource.removeNewsType(Preconditions.checkNotNull(type));
        if (mCache == null) {
            mCache = new ConcurrentHashMap<>();
        }
        mIsCacheDirty = true;

        setChanged();
        notifyWatchers();
    }

    @Override
    public void saveNews(NewsData newsData) {
        Preconditions.checkNotNull(newsData);
        mIsCacheDirty = true;
        mLocalDataSource.saveNews(newsData);
        setChanged();
        notifyWatchers();
    }

    @Override
    public void getAllNews(final LoadNewsCallback callback) {
        Preconditions.checkNotNull(callback);

        if (mCache != null && !mIsCacheDirty) {
            /*
             * Remove Duplicate Items
             */
            List<NewsData> mapList = new ArrayList<>();
            // Iterates a copy of the values and keeps an item only if no kept item has the same
            // address and news type, so the first one seen wins. Order follows the map, not
            // storage.
            for (NewsData map : new CopyOnWriteArrayList<>(mCache.values())) {
                boolean found = false;
                for (NewsData mapP : mapList) {
                    if (!found && map.getAddress().equals(mapP.getAddress()) && map.getNewsType() == mapP.getNewsType()) {
                        found = true;
                    }
                }
                if (!found) {
                    mapList.add(map);
                }
            }
            callback.onNewsLoaded(mapList);
            return;
        }

        mLocalDataSource.getAllNews(new LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> newsData) {
                refreshCache(newsData);
                // The caller gets a copy of the whole loaded list, duplicates included, while the
                // map keeps one item per key.
                callback.onNewsLoaded(new ArrayList<>(newsData));
            }

            @Override
            public void onNewsDataNotAvailable() {
                callback.onNewsDataNotAvailable();
            }
        });

    }

    private void refreshCache(List<NewsData> newsData) {
        if (mCache == null) {
            mCache = new ConcurrentHashMap<>();
        }
        mCache.clear();

        for (NewsData map : newsData) {
            if (mCache.containsKey(map.getAddress() + map.getNewsType())) {
                mCache.remove(mCache.get(map.getAddress() + map.getNewsType()));
            }
            // put replaces an earlier item with the same key, so the last one in the list wins: of
            // two items with address a and the same type, only the second stays cached.
            mCache.put(map.getAddress() + map.getNewsType(), map);
        }
        mIsCacheDirty = false;
    }

}
