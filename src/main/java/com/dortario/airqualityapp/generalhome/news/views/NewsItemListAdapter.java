/*
 * Feeds NewsItem rows into a RecyclerView and pairs each item with the sensor whose address
 * matches, so the view holder can format plant-related messages. Row clicks go through the holder
 * to the ItemTouchListener given at construction, which receives the item's address and adapter
 * position. Both the item list and the sensor list can be swapped later, but only replaceList
 * triggers a redraw.
 */
package com.dortario.airqualityapp.generalhome.news.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

import java.util.List;

public class NewsItemListAdapter extends RecyclerView.Adapter<NewsItemViewHolder> {

    private Context mContext;
    private List<NewsItem> mList;
    private ItemTouchListener mListener;
    private List<SensorData> mSensors;

    public NewsItemListAdapter(Context context, List<NewsItem> list, List<SensorData> sensors, ItemTouchListener listener) {
        // All four arguments are required, so a null throws NullPointerException here at
        // construction rather than later during binding.
        this.mContext = Preconditions.checkNotNull(context);
        this.mListener = Preconditions.checkNotNull(listener);
        this.mList = Preconditions.checkNotNull(list);
        this.mSensors = Preconditions.checkNotNull(sensors);
    }

    @Override
    public NewsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NewsItemViewHolder(inflater.inflate(R.layout.row_news,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final NewsItemViewHolder viewHolder,
            int position) {

        final NewsItem item  = mList.get(position);
        SensorData sensor = null;

        // Addresses match regardless of case. With several matches the last one wins; with none,
        // the holder gets null and shows the plain message.
        for (SensorData _sensor : mSensors) {
            if (_sensor.getAddress().equalsIgnoreCase(mList.get(position).getAddress())) {
                sensor = _sensor;
            }
        }

        if (viewHolder != null) {
            viewHolder.setProperties(mContext, item, sensor);
            // Sets a new wrapper listener on each bind, replacing the one left from the row's
            // previous use; its onMove does nothing.
            viewHolder.setOnClickListener(new ItemTouchListener() {
                @Override
                public void onClick(String address, int position) {
                    mListener.onClick(address, position);
                }

                @Override
                public void onMove(List<HomeItem> list) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void replaceList(List<NewsItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so rows already bound keep their old sensor until they
     * are bound again.
     */
    public void updateSensorList(List<SensorData> sensors) {
        mSensors = sensors;
    }
}
