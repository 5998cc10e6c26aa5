/*
 * Names the SQLite table and column strings used for stored news items, and builds the column list
 * that news queries pass as their projection, covering every Entry key but not the inherited
 * BaseColumns _ID.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.news;

import android.provider.BaseColumns;

public class NewsDataPersistenceContract {
    /**
     * Builds a new array on each call, so a caller may change it without affecting others; the
     * order follows the Entry declarations.
     */
    public static String[] getAllKeys() {
        return new String[]{
                Entry.KEY_ADDRESS,
                Entry.KEY_NAME,
                Entry.KEY_TIMESTAMP,
                Entry.KEY_NEWS_TYPE,
                Entry.KEY_ADDRESS_NEWS_TYPE
        };
    }

    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "news";

        public static final String KEY_ADDRESS = "address";
        public static final String KEY_NAME = "name";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String KEY_NEWS_TYPE = "news_type";
        public static final String KEY_ADDRESS_NEWS_TYPE = "address_news_type";
    }
}
