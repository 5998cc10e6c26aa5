/*
 * Shows a list of upgrade items in a RecyclerView. Each row is inflated from the firmware-upgrade
 * layout and gets its own icon loader. When a row is bound, the holder is filled from the item at
 * that position and given the shared click callback.
 */
package com.dortario.airqualityapp.generalhome.upgrade.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.upgrade.model.UpgradeItem;
import com.dortario.airqualityapp.generalhome.util.iconutils.GlideUtilForAdapter;

import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public class UpgradeItemListAdapter extends RecyclerView.Adapter<UpgradeItemViewHolder> {

    private List<UpgradeItem> mItems;
    private UpgradeItemClick mItemClick;

    public interface UpgradeItemClick {
        void onUpgradeClick(UpgradeItem item);
    }

    public UpgradeItemListAdapter(List<UpgradeItem> items, UpgradeItemClick itemClick) {
        mItems = checkNotNull(items);
        mItemClick = checkNotNull(itemClick);
    }

    @Override
    public UpgradeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_firmware_upgrade,
                parent, false);
        // Each holder gets its own icon loader sized to the circle_diameter_normal dimension.
        return new UpgradeItemViewHolder(view, new GlideUtilForAdapter(parent.getContext(), R.dimen
                .circle_diameter_normal));
    }

    @Override
    public void onBindViewHolder(UpgradeItemViewHolder holder, int position) {

        UpgradeItem item = mItems.get(position);
        if(holder != null) {
            holder.setProperties(item);
            // The listener is set again on every bind, so a reused holder always forwards the item
            // it shows now.
            holder.setClickListener(mItemClick);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Only the list reference is swapped, and the list is not copied. The caller must notify the
     * adapter of the change for rows to be redrawn.
     */
    public void replaceList(List<UpgradeItem> items) {
        mItems = items;
    }
}
