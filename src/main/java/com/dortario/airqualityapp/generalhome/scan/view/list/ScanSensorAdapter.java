/*
 * Feeds the scan screen's RecyclerView with one row per detected sensor, followed by a single
 * status row at the end. Positions 0 to size-1 map to mSensors and position size is the status
 * row; getItemViewType, onBindViewHolder and isLast all rely on that same index. The status text
 * lives in mScanState and is pushed to the last row through updateScanningState. Sensor rows
 * receive the shared IconUtil and touch listener on each bind.
 */
package com.dortario.airqualityapp.generalhome.scan.view.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanSensorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SCAN_STATE_ITEM = 0;
    private static final int TYPE_DETECTED_ITEM = 1;

    private String mScanState;
    /**
     * Replaced as a whole by replaceList, each time with a fresh copy of the caller's list.
     */
    List<ScanItem> mSensors;
    private IconUtil mIconUtil;
    private ScanSensorTouchListener mTouchListener;

    public ScanSensorAdapter(List<ScanItem> sensors, IconUtil iconUtil, ScanSensorTouchListener listener) {
        mSensors = new CopyOnWriteArrayList<>();
        // The caller's list is copied, so later changes to it do not reach the adapter.
        replaceList(Preconditions.checkNotNull(sensors));
        mIconUtil = Preconditions.checkNotNull(iconUtil);
        mTouchListener = Preconditions.checkNotNull(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return provideHolder(inflater, parent, viewType);
    }

    private RecyclerView.ViewHolder provideHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == TYPE_SCAN_STATE_ITEM) {
            return new ScanStateViewHolder(
                    inflater.inflate(R.layout.row_scan_state_layout, parent, false)
            );
        }
        return new ScanItemViewHolder(
                inflater.inflate(R.layout.row_scan_layout, parent, false)
        );
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 sensors, positions 0 to 2 are sensor rows and position 3 is the status
        // row.
        if (isLast(position)) {
            return TYPE_SCAN_STATE_ITEM;
        }
        return TYPE_DETECTED_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The status row binds only its text and skips the sensor lookup, since mSensors.get(size)
        // would be out of range.
        if (isLast(position)) {
            ((ScanStateViewHolder) holder).setState(mScanState);
            return;
        }
        ScanItem scanItem = mSensors.get(position);
        ScanItemViewHolder scanItemViewHolder = (ScanItemViewHolder) holder;
        scanItemViewHolder.setProperties(scanItem);
        scanItemViewHolder.setImage(scanItem, mIconUtil);
        scanItemViewHolder.setOnClickListener(scanItem, mTouchListener);
    }

    @Override
    public int getItemCount() {
        if (mSensors == null) return 0;
        // The extra one is the status row, so an empty sensor list still shows one row.
        return mSensors.size() + 1;
    }

    public void replaceList(List<ScanItem> sensors) {
        // Sends no change notification itself, so rows already shown keep their old content until
        // the adapter is notified.
        mSensors = new CopyOnWriteArrayList<>(sensors);
    }

    private boolean isLast(int position) {
        return position == mSensors.size();
    }

    public void updateScanningState(String sensorName) {
        mScanState = sensorName;
        // Redraws only the status row, whose index equals the sensor count.
        notifyItemChanged(mSensors.size());
    }
}
