/*
 * Holds one news row: the sensor address and name it concerns, a timestamp and a NewsType. The
 * NewsType supplies the icon, colour, message resource and severity level, so setNewsType changes
 * all of those at once. Equality and hashCode use only the address and type, so two items for the
 * same sensor and news type are equal whatever their name or timestamp.
 */
package com.dortario.airqualityapp.generalhome.news.model;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.dortario.airqualityapp.generalhome.data.climate.SeverityLevel;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.news.NewsType;

public class NewsItem {

    private String address;
    private String name;
    private long lastUpdated;
    private NewsType newsType;

    public NewsItem(String address, String name, long lastUpdated, NewsType newsType) {
        this.address = address;
        this.name = name;
        this.lastUpdated = lastUpdated;
        this.newsType = newsType;
    }

    public NewsData asNewsData() {
        return new NewsData(this);
    }

    public int getIcon() {
        return newsType.getIcon();
    }

    /**
     * Formats the type's string resource with the name as its single argument; if that yields an
     * empty string, the bare name is shown instead.
     */
    public String getMessage(Context context) {
        @StringRes int stringRes = getStringRes();
        String message = context.getString(stringRes, name);
        return message.equals("") ? name : message;
    }

    private int getStringRes() {
        return newsType.getMessageRes();
    }

    /**
     * Multiplying by 1000 converts stored seconds to milliseconds; for example 1,500,000 becomes
     * 1,500,000,000.
     */
    public long getLastUpdatedInMillis() {
        return lastUpdated * 1000;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public NewsType getNewsType() {
        return newsType;
    }

    public SeverityLevel getSeverityLevel() {
        return newsType.getSeverityLevel();
    }

    public void setNewsType(NewsType newsType) {
        this.newsType = newsType;
    }

    public @ColorRes
    int getColor() {
        return newsType.getColor();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsItem item = (NewsItem) o;

        // The fields compared here must stay the same as those hashed below, or equal items could
        // land in different hash buckets.
        if (!address.equals(item.address)) return false;
        return newsType.equals(item.newsType);

    }

    @Override
    public int hashCode() {
        int result = address.hashCode();
        result = 31 * result + newsType.hashCode();
        return result;
    }

    /**
     * Adds the type's numeric id to the address hash; int addition wraps on overflow rather than
     * failing.
     */
    public int getId() {
        return this.address.hashCode() + newsType.getId();
    }
}
