/*
 * Builds NewsItem objects from stored NewsData records and turns each record's numeric type id
 * into a concrete NewsType. The list overload maps records one to one, the NewsData overload
 * unpacks a record's address, name, timestamp and type id, and the four-argument overload looks up
 * the type and builds the item. A fresh NewsType instance is created on every call, and ids with
 * no matching case fall back to the normal type.
 */
package com.dortario.airqualityapp.generalhome.news.model;

import com.dortario.airqualityapp.generalhome.data.news.NewsBatteryLow;
import com.dortario.airqualityapp.generalhome.data.news.NewsBatteryVeryLow;
import com.dortario.airqualityapp.generalhome.data.news.NewsCo2High;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.news.NewsHumidityHigh;
import com.dortario.airqualityapp.generalhome.data.news.NewsHumidityLow;
import com.dortario.airqualityapp.generalhome.data.news.NewsMoistureHigh;
import com.dortario.airqualityapp.generalhome.data.news.NewsMoistureLow;
import com.dortario.airqualityapp.generalhome.data.news.NewsNutrientLow;
import com.dortario.airqualityapp.generalhome.data.news.NewsRemote;
import com.dortario.airqualityapp.generalhome.data.news.NewsTemperatureHigh;
import com.dortario.airqualityapp.generalhome.data.news.NewsTemperatureLow;
import com.dortario.airqualityapp.generalhome.data.news.NewsThiHigh;
import com.dortario.airqualityapp.generalhome.data.news.NewsThiMild;
import com.dortario.airqualityapp.generalhome.data.news.NewsThiModerate;
import com.dortario.airqualityapp.generalhome.data.news.NewsThiSevere;
import com.dortario.airqualityapp.generalhome.data.news.NewsType;
import com.dortario.airqualityapp.generalhome.data.news.NewsTypeNormal;
import com.dortario.airqualityapp.generalhome.data.news.NewsVocHigh;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFactory {

    public static List<NewsItem> create(List<NewsData> data) {
        List<NewsItem> items = new ArrayList<>();
        // The output keeps the input's order and size, and an empty input gives an empty list.
        for (NewsData item: data) {
            items.add(create(item));
        }

        return items;
    }

    /**
     * The record's type is passed on as an id, which getNewsType below resolves to a NewsType.
     */
    public static NewsItem create(NewsData newsData) {
        return create(
                newsData.getAddress(),
                newsData.getName(),
                newsData.getTimestamp(),
                newsData.getNewsType()
        );
    }

    public static NewsItem create(String address, String name, long lastUpdated, int newsTypeId) {
        return new NewsItem(
                address,
                name,
                lastUpdated,
                getNewsType(newsTypeId)
        );
    }

    private static NewsType getNewsType(int newsTypeId) {
        NewsType newsType;

        // Ids do not run in order by type. Ids 10 to 14 and 16 all give high moisture, 9 and 19 to
        // 21 each have their own THI type, and any other value, including 0 or a negative number,
        // yields NewsTypeNormal. For example, id 12 gives NewsMoistureHigh and id 22 gives
        // NewsTypeNormal.
        switch (newsTypeId) {
            case 1: newsType = new NewsBatteryVeryLow(); break;
            case 2: newsType = new NewsBatteryLow(); break;
            case 3: newsType = new NewsHumidityLow(); break;
            case 4: newsType = new NewsHumidityHigh(); break;
            case 5: newsType = new NewsTemperatureLow(); break;
            case 6: newsType = new NewsTemperatureHigh(); break;
            case 7: newsType = new NewsCo2High(); break;
            case 8: newsType = new NewsVocHigh(); break;
            case 19: newsType = new NewsThiMild(); break;
            case 20: newsType = new NewsThiModerate(); break;
            case 21: newsType = new NewsThiSevere(); break;
            case 9: newsType = new NewsThiHigh(); break;
            case 15: newsType = new NewsMoistureLow(); break;
            case 17: newsType = new NewsNutrientLow(); break;
            case 18: newsType = new NewsRemote(); break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
                newsType = new NewsMoistureHigh(); break;
            default: newsType = new NewsTypeNormal(); break;
        }

        return newsType;
    }
}
