/*
 * Lists continent names in a RecyclerView and reports the tapped Continent to a listener. It
 * follows the same pattern as the city and country adapters: a single continents field feeds
 * onBindViewHolder and getItemCount, and filterBy rebuilds that field from a full list the caller
 * supplies. There is no update method, so filterBy is the only way to change the rows after
 * construction.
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
import com.dortario.airqualityapp.generalhome.cityselection.data.Continent;

import java.util.ArrayList;
import java.util.List;

public class ContinentSelectionAdapter extends RecyclerView.Adapter<ContinentSelectionAdapter.MyViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<Continent> continents;

    public interface OnItemClickListener {
        void onPressed(Continent continent);
    }

    /**
     * A null list or listener makes checkNotNull throw NullPointerException, so the adapter never
     * starts without either one.
     */
    public ContinentSelectionAdapter(List<Continent> continents, OnItemClickListener listener) {
        this.mOnItemClickListener = Preconditions.checkNotNull(listener);
        this.continents = Preconditions.checkNotNull(continents);
    }

    /**
     * Caches the label view once per inflated row, so binding does not repeat findViewById.
     */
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
        holder.selectionLabel.setText(continents.get(position).getContinentName());
        holder.selectionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the holder's adapter position at click time, which keeps the reported
                // continent in step with the row as it is drawn now.
                mOnItemClickListener.onPressed(continents.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return continents.size();
    }

    /**
     * Matching is a lowercase substring test, so "eur" matches "Europe". An empty query assigns
     * originContinents directly, and the adapter then shares that list. Any other query fills a
     * fresh ArrayList, which leaves originContinents untouched.
     */
    public void filterBy(String text, List<Continent> originContinents) {
        continents = new ArrayList<>();
        notifyDataSetChanged();

        if (text.length() == 0) {
            this.continents = originContinents;
            notifyDataSetChanged();
            return;
        }

        for (Continent continent : originContinents) {
            if (continent.getContinentName().toLowerCase().contains(text.toLowerCase())) {
                continents.add(continent);
            }
        }
        notifyDataSetChanged();
    }
}
