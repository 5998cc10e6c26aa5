/*
 * Holds the four views of a pending-command row, looked up once in the constructor, and fills them
 * from a SensorDevice and a command title. setProperties also records the sensor address, which
 * getAddress returns so a caller can tell which sensor a row shows.
 */
package com.dortario.airqualityapp.generalhome.operation.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

/**
 * A view holder showing a sensor (icon, name, address) and the title of its pending command.
 */

public class PendingListViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView tvName;
    private AppCompatTextView tvAddress;
    private AppCompatTextView tvStatus;
    private AppCompatImageView ivIcon;

    /**
     * Null until setProperties is first called.
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public PendingListViewHolder(View itemView) {
        super(itemView);
        ivIcon = itemView.findViewById(R.id.icon);
        tvName = itemView.findViewById(R.id.name);
        tvAddress = itemView.findViewById(R.id.address);
        tvStatus = itemView.findViewById(R.id.state);
        // Note: this is required to update the state of the item.
        setIsRecyclable(false);
    }

    public void setProperties(Context context, SensorDevice sensorDevice) {
        address = sensorDevice.getAddress();
        tvAddress.setText(sensorDevice.getAddress());
        tvName.setText(sensorDevice.getName());
        // The drawable comes from the sensor's default icon resource, resolved against the given
        // context.
        ivIcon.setImageDrawable(ContextCompat.getDrawable(context, sensorDevice.getDefaultIconResId()));
    }

    public void setCommandTitle(String message) {
        tvStatus.setText(message);
    }
}
