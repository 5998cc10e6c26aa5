/*
 * Shows one detected sensor in the scan list: its name, address, type text, icon and a connect
 * checkbox. ButterKnife fills the view fields in the constructor, and the adapter then calls
 * setProperties, setImage and setOnClickListener on each bind. A tap anywhere on the card flips
 * the checkbox. Every checkbox change, whether from the card or the box itself, goes to the touch
 * listener together with the item bound last.
 */
package com.dortario.airqualityapp.generalhome.scan.view.list;

import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

class ScanItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.name)
    AppCompatTextView tvName;
    @BindView(R.id.address)
    AppCompatTextView tvAddress;
    @BindView(R.id.type)
    AppCompatTextView tvSensorType;
    @BindView(R.id.checkBox)
    CheckBox cbConnect;
    @BindView(R.id.icon)
    AppCompatImageView ivIcon;
    @BindView(R.id.list_item)
    CardView cvContainer;

    ScanItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        // The card tap toggles the box rather than calling the touch listener directly. The change
        // therefore reaches the listener through the checked-change callback installed in
        // setOnClickListener.
        cvContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbConnect.isChecked()) {
                    cbConnect.setChecked(false);
                } else cbConnect.setChecked(true);
            }
        });
        // Keeps RecyclerView from putting this holder back in its pool, so it is never reused for
        // another position.
        setIsRecyclable(false);

    }

    void setProperties(ScanItem scanItem) {
        tvName.setText(scanItem.getName());
        tvAddress.setText(scanItem.getAddress());
        tvSensorType.setText(String.valueOf(scanItem.getDeviceTypeName()));

    }

    void setImage(ScanItem scanItem, IconUtil iconUtil) {
        iconUtil.decodeUri(ivIcon, Uri.parse(scanItem.getIconPath()), scanItem.getRoomIcon());
    }

    void setOnClickListener(final ScanItem scanItem, final ScanSensorTouchListener touchListener) {
        // The old listener is removed first so that restoring the saved checked state below does
        // not report a change to the touch listener, possibly for the item this holder showed
        // before.
        cbConnect.setOnCheckedChangeListener(null);
        cbConnect.setChecked(scanItem.isChecked());

        // From here on, each toggle passes this item and its new checked state b to the listener.
        cbConnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                touchListener.onClick(scanItem, b);
            }
        });
    }

}
