/*
 * Renders country names as tappable rows and forwards the chosen Country to a listener. The
 * countries field is the single source for binding and counting. It is replaced either by
 * filterBy, which picks entries from a caller-held full list, or by update, which installs a new
 * list outright. Each replacement is followed by notifyDataSetChanged, so the whole list redraws
 * rather than single rows.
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
import com.dortario.airqualityapp.generalhome.cityselection.data.Country;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionAdapter extends RecyclerView.Adapter<CountrySelectionAdapter.MyViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<Country> countries;

    public interface OnItemClickListener {
        void onPressed(Country country);
    }

    /**
     * Both references are required, and checkNotNull throws NullPointerException on either one
     * being null.
     */
    public CountrySelectionAdapter(List<Country> countries, OnItemClickListener listener) {
        this.countries = Preconditions.checkNotNull(countries);
        this.mOnItemClickListener = Preconditions.checkNotNull(listener);
    }

    /**
     * Holds the label view of one recycler_selection row so that binding can set its text
     * directly.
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
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        holder.selectionLabel.setText(countries.get(position).getCountryName());
        holder.selectionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the item at the position captured when this row was bound. The holder's
                // current adapter position is not consulted here, unlike the city and continent
                // adapters.
                mOnItemClickListener.onPressed(countries.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Compares lowercase names against lowercase text as a substring. For example, "ger" matches
     * "Germany" and "Algeria". An empty text makes the adapter hold originCountries itself, while
     * any other text builds a new list that holds only the matches.
     */
    public void filterBy(String text, List<Country> originCountries) {
        countries = new ArrayList<>();
        notifyDataSetChanged();

        if (text.length() == 0) {
            this.countries = originCountries;
            notifyDataSetChanged();
            return;
        }

        for (Country country : originCountries) {
            if (country.getCountryName().toLowerCase().contains(text.toLowerCase())) {
                countries.add(country);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the given list as it is and runs no null check, so a null list fails only when
     * getItemCount runs.
     */
    public void update(List<Country> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

}
