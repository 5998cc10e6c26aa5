/*
 * Reads and writes news rows in the SQLite database obtained from SensorDbHelper, implementing
 * NewsDataSource. Each method opens a database from the helper, runs one delete, replace or query,
 * prints any exception instead of throwing it, and closes the helper in a finally block. Results
 * reach the caller synchronously through a callback, called before the method returns. A lazily
 * created static instance is offered through getInstance, though the constructor is public too.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.data.source.local.news.NewsDataPersistenceContract.Entry;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public class NewsLocalDataSource implements NewsDataSource {
    private final String TAG = "NewsSource";

    /**
     * Set on the first getInstance call and never cleared here, so the Context passed on later
     * calls is ignored.
     */
    private static NewsLocalDataSource mInstance;

    private final SensorDbHelper mDbHelper;

    public NewsLocalDataSource(@NonNull Context context) {
        checkNotNull(context);
        // close() below acts on this same helper object, so each method ends by closing it.
        mDbHelper = SensorDbHelper.getInstance(context);
        AirComfortApplication.logDiffSinceStart("NewsLocalDataSource");
    }

    public static NewsLocalDataSource getInstance(@NonNull Context context) {
        if (null == mInstance) {
            mInstance = new NewsLocalDataSource(context);
        }
        return mInstance;
    }

    @Override
    public void removeAll() {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        try {
            // A null where clause deletes every row of the news table.
            database.delete(Entry.TABLE_NAME, null, null);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs even when the delete threw, so the helper is closed after every call.
            close();
        }
    }

    @Override
    public void removeNews(@NonNull String address) {
        checkNotNull(address);
        final String[] args = {address};

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        try {
            // The address is bound as a query argument rather than joined into the SQL; an address
            // with no rows deletes nothing and raises no error.
            database.delete(Entry.TABLE_NAME, Entry.KEY_ADDRESS + " = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    @Override
    public void removeNewsType(@NonNull String typeNews) {
        checkNotNull(typeNews);

        final String[] args = {typeNews};
        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        try {
            // The argument is matched against the combined address_news_type column, not
            // news_type, so callers must pass that combined value.
            database.delete(Entry.TABLE_NAME, Entry.KEY_ADDRESS_NEWS_TYPE + " = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    @Override
    public void saveNews(@NonNull NewsData news) {
        checkNotNull(news);

        // NewsData supplies its own column-to-value map; its keys must be the Entry column names
        // for the replace to fill the right columns.
        ContentValues values = news.retrieveValues();

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        // SQLite replace deletes any row that conflicts on a unique or primary key and inserts the
        // new one; the second argument is only used as the null column when values is empty.
        try {
            // Insert news, replacing any existing data.
            database.replace(Entry.TABLE_NAME, Entry.KEY_ADDRESS_NEWS_TYPE, values);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            close();
        }
    }


    @Override
    public void getAllNews(@NonNull LoadNewsCallback callback) {
        checkNotNull(callback);

        List<NewsData> allNews = new ArrayList<>();

        // The projection leaves out _id, so NewsData is built without it.
        String[] projection = NewsDataPersistenceContract.getAllKeys();
        SQLiteDatabase sqLiteDatabase = mDbHelper.getReadableDatabase();

        Cursor c = null;

        try {
            // No selection, so every row is read, newest timestamp first.
            c = sqLiteDatabase.query(Entry.TABLE_NAME, projection, null, null, null, null, Entry.KEY_TIMESTAMP + " DESC");

            if (c != null && c.getCount() > 0) {
                // A new cursor sits before the first row, so moveToNext visits each row from the
                // first.
                while (c.moveToNext()) {
                    NewsData item = new NewsData(c);
                    allNews.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The cursor is closed before the helper, whether or not the query threw.
            if (c != null) {
                c.close();
            }
            close();
        }

        // If the query fails before any row is read, or the table is empty, onNewsDataNotAvailable
        // is called; a failure partway through delivers the rows read so far.
        if (allNews.isEmpty()) {
            callback.onNewsDataNotAvailable();

        } else {
            callback.onNewsLoaded(allNews);

        }
    }


    private void close() {
        mDbHelper.close();
    }
}
