/*
 * One stored news entry: the address and name it belongs to, when it was last updated, and an int
 * news type id from NewsType. It is built from plain fields, from a NewsItem, or from a database
 * row, and retrieveValues writes it back as a row.
 */
package com.dortario.airqualityapp.generalhome.data.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

public class NewsData {

    private String address;
    private String name;
    private long timestamp;
    private int newsType;

    public NewsData(String address, String name, long timestamp, int newsType) {
        this.address = address;
        this.name = name;
        this.timestamp = timestamp;
        this.newsType = newsType;
    }

    /**
     * Keeps only the id of the NewsItem's type, so the NewsType object itself is not stored.
     */
    public NewsData(NewsItem newsItem) {
        this.address = newsItem.getAddress();
        this.name = newsItem.getName();
        this.timestamp = newsItem.getLastUpdated();
        this.newsType = newsItem.getNewsType().getId();
    }

    public NewsData(Cursor cursor) {
        this.address = cursor.getString(cursor.getColumnIndex("address"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        this.newsType = cursor.getInt(cursor.getColumnIndex("news_type"));
    }

    public ContentValues retrieveValues() {
        ContentValues values = new ContentValues();

        values.put("address", address);
        values.put("name", name);
        values.put("timestamp", timestamp);
        values.put("news_type", newsType);
        // Extra column that joins the address and the type id as text; for example, address "A1"
        // with type 7 gives "A17".
        values.put("address_news_type", address + newsType);

        return values;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getNewsType() {
        return newsType;
    }

    /**
     * Two entries are equal when address and newsType match; name and timestamp are ignored, and
     * address must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsData newsData = (NewsData) o;

        if (newsType != newsData.newsType) return false;
        return address.equals(newsData.address);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries hash alike.
        int result = address.hashCode();
        result = 31 * result + newsType;
        return result;
    }
}
