/*
 * Fills a RecyclerView with one row per CommandInput. onCreateViewHolder inflates the pending-row
 * layout into a PendingListViewHolder, and onBindViewHolder takes the input at that position,
 * hands its sensor to the holder and sets the row title from the command's message string
 * resource. Item count and row data are read from whichever list the adapter currently holds, the
 * one from the constructor or the last one passed to replaceList.
 */
package com.dortario.airqualityapp.generalhome.operation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

import java.util.List;

/**
 * An adapter used to populate the table with pending sensor commands
 */

public class OperationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve each command's message string and, through the holder, each sensor's icon
     * drawable.
     */
    private Context mContext;
    /**
     * The list is held by reference, so changes the caller makes to it show up at the next bind or
     * count.
     */
    private List<CommandInput> mCommandInputs;

    public OperationListAdapter(Context context, List<CommandInput> commandInputs) {
        mContext = Preconditions.checkNotNull(context);
        mCommandInputs = Preconditions.checkNotNull(commandInputs);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pending_layout, parent, false);
        // Every row uses the same holder type; viewType is not consulted.
        PendingListViewHolder viewHolder = new PendingListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Get the data model based on position
        CommandInput commandInput = mCommandInputs.get(position);
        SensorDevice sensorDevice = commandInput.getSensorDevice();

        // The command's getMessageResourceId supplies the string resource shown as the row title.
        BleCommand.Command commandId = commandInput.getCommandId();

        // Set item views based on the data model
        PendingListViewHolder holder = (PendingListViewHolder) viewHolder;

        // The cast throws ClassCastException for a holder of another type, so this check only
        // skips a null holder.
        if (holder != null) {
            holder.setProperties(mContext, sensorDevice);
            holder.setCommandTitle(mContext.getString(commandId.getMessageResourceId()));
        }
    }

    @Override
    public int getItemCount() {
        return mCommandInputs.size();
    }

    /**
     * Only swaps the reference; the RecyclerView is not notified, so rows redraw only after the
     * caller calls a notify method.
     */
    public void replaceList(List<CommandInput> list) {
        mCommandInputs = list;
    }
}
