/*
 * Shows city names in a RecyclerView, one recycler_selection row per City, and passes the tapped
 * City to the OnItemClickListener given at construction. The cities field is the only list the
 * rows read. filterBy narrows it against a full list the caller keeps, and update replaces it.
 * Both methods reassign the field and then refresh every row with notifyDataSetChanged.
 */
package com.dortario.airqualityapp.generalhome.cityselection.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.city.City;

import java.util.ArrayList;
import java.util.List;

public class CitySelectionAdapter extends RecyclerView.Adapter<CitySelectionAdapter.MyViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<City> cities;

    public interface OnItemClickListener {
        void onPressed(City city);
    }

    /**
     * Both arguments must be non-null, because Preconditions.checkNotNull throws
     * NullPointerException otherwise.
     */
    public CitySelectionAdapter(List<City> cities, OnItemClickListener listener) {
        this.mOnItemClickListener = Preconditions.checkNotNull(listener);
        this.cities = Preconditions.checkNotNull(cities);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView selectionLabel;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            selectionLabel = itemView.findViewById(R.id.selection_label);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_selection, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        holder.selectionLabel.setText(cities.get(position).getCityName());
        // The listener is set again on each bind, so a recycled row never keeps the click handler
        // from the city it showed before.
        holder.selectionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the row is bound, so a
                // recycled holder reports the city it shows now.
                mOnItemClickListener.onPressed(cities.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Keeps the cities whose name contains text, ignoring case. For example, "par" keeps "Paris"
     * and "Parma". An empty text shows originCities itself, not a copy, so later changes to that
     * list reach the adapter. A null text throws at text.length().
     */
    public void filterBy(String text, List<City> originCities) {
        this.cities = new ArrayList<>();
        notifyDataSetChanged();

        if (text.length() == 0) {
            this.cities = originCities;
            notifyDataSetChanged();
            return;
        }

        for (City city : originCities) {
            if (city.getCityName().toLowerCase().contains(text.toLowerCase())) {
                cities.add(city);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * There is no null check here, unlike the constructor, so a null list only fails later in
     * getItemCount.
     */
    public void update(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }
}
