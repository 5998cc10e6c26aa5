/*
 * Base adapter for the integer spinners: subclasses supply the values through provideList and the
 * label text through getFormattedData. This class inflates or reuses rows, writes the label into
 * the view with id label, and shows the collapsed item with a disabled layout after
 * setEnabled(false).
 */
package com.dortario.airqualityapp.generalhome.infosettings.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortario.airqualityapp.generalhome.R;

import java.util.List;

public abstract class CustomSpinnerAdapter extends ArrayAdapter<Integer> {

    CustomSpinnerAdapter(Context context) {
        super(context, R.layout.spinner_item);

        // provideList runs inside the superclass constructor, before subclass fields are
        // initialised, so it must not depend on them.
        addAll(provideList());
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused when one is given; a new one is inflated only when it is
        // absent.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        }

        ((CheckedTextView) convertView.findViewById(R.id.label)).setText(getFormattedData(getItem(position)));

        return convertView;
    }

    /**
     * The int is boxed before the lookup, and the result is -1 when the value is not in the list.
     */
    public int getItemPosition(int item) {
        return getPosition(item);
    }

    protected abstract List<Integer> provideList();

    public abstract String getFormattedData(Integer item);

    /**
     * Affects only getView, not the drop-down rows. Changing it does not refresh anything, so the
     * new look appears on the next getView.
     */
    private boolean enabled = true;

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return enabled ? provideEnabledView(position, convertView, parent) : provideDisabledView(position, convertView, parent);
    }

    private View provideEnabledView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        }
        CheckedTextView text = convertView.findViewById(R.id.label);
        text.setText(getFormattedData(getItem(position)));
        // Both states give the collapsed label 16 pixels of right padding.
        text.setPadding(0, 0, 16, 0);
        return convertView;
    }

    private View provideDisabledView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item_disabled, parent, false);
        }
        CheckedTextView text = convertView.findViewById(R.id.label);
        text.setText(getFormattedData(getItem(position)));
        text.setPadding(0, 0, 16, 0);
        return convertView;
    }

}
