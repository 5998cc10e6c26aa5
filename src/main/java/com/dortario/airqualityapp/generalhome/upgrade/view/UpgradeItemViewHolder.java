/*
 * Fills one upgrade row from an UpgradeItem and decides what its button does. ButterKnife binds
 * the row's views in the constructor. setProperties writes the name, address and version, colours
 * the button by the item's up-to-date flag, and loads the icon. setClickListener reads the item
 * stored by setProperties when the button is pressed. An up-to-date item only shows a toast; any
 * other item is passed to the adapter's callback.
 */
package com.dortario.airqualityapp.generalhome.upgrade.view;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.upgrade.model.UpgradeItem;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

import static com.google.common.base.Preconditions.checkNotNull;

public class UpgradeItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.icon)
    AppCompatImageView icon;

    @BindView(R.id.name)
    AppCompatTextView name;

    @BindView(R.id.address)
    AppCompatTextView address;

    @BindView(R.id.firmware_version)
    AppCompatTextView firmwareVersion;

    @BindView(R.id.upgrade)
    Button upgrade;

    private UpgradeItem mItem;
    private IconUtil mIconUtil;

    UpgradeItemViewHolder(View itemView, IconUtil iconUtil) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mIconUtil = checkNotNull(iconUtil);
        // Marking the holder non-recyclable keeps RecyclerView from putting it back in its pool
        // for reuse at other positions.
        setIsRecyclable(false);
    }

    public void setProperties(UpgradeItem item) {
        // The click listener reads this field at click time, so setProperties must run before a
        // click; onBindViewHolder calls it before setClickListener.
        mItem = item;

        name.setText(item.getName());
        address.setText(item.getAddress());
        firmwareVersion.setText(item.getVersion());
        // Green up_to_date text matches rows the presenter marked as current, and orange upgrade
        // text marks rows whose device firmware is older than the binary.
        if(item.isUpToDate()) {
            upgrade.setText(R.string.up_to_date);
            upgrade.setTextColor(getResources().getColor(R.color.green));
        } else {
            upgrade.setText(R.string.upgrade);
            upgrade.setTextColor(getResources().getColor(R.color.orange));
        }
        // The stored icon path is parsed as a Uri and given to the icon loader together with the
        // room icon resource.
        mIconUtil.decodeUri(icon, Uri.parse(item.getIconPath()), item.getRoomIcon());
    }

    public void setClickListener(UpgradeItemListAdapter.UpgradeItemClick itemClick) {
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up-to-date rows never reach the presenter, so pressing their button only shows a
                // short toast.
                if(mItem.isUpToDate()) {
                    Toast.makeText(itemView.getContext(), R.string.firmware_up_to_date, Toast.LENGTH_SHORT).show();
                } else {
                    itemClick.onUpgradeClick(mItem);
                }
            }
        });
    }

    private Resources getResources() {
        return itemView.getResources();
    }
}
