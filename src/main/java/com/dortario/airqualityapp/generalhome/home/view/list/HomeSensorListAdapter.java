/*
 * Supplies the home screen's device rows to a RecyclerView in either list or thumbnail mode.
 * getItemViewType turns each HomeItem's device type, its THI and horticulture flags and the
 * current mode into a view-type code. onCreateViewHolder maps that code to a layout and a
 * HomeItemViewHolder subclass, and onBindViewHolder casts the holder back by the same code and
 * calls setProperties. The item list is the caller's own list, changed in place by the insert,
 * remove, change and move methods, which return positions for the caller's notify calls; only
 * onItemMove and setListViewType notify the RecyclerView themselves.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchHelperAdapter;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.util.iconutils.GlideUtilForAdapter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HomeSensorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Mode offsets added to a base code from 1 to 8 in getItemViewType. List mode yields 1–8 and
     * thumbnail mode yields 9–12, because horticulture codes are only produced in list mode.
     */
    public static final int VIEW_LIST = 0;
    public static final int VIEW_THUMBNAIL = VIEW_LIST + 8;

    /**
     * The view-type codes below must equal the mode offset plus the base values used in
     * getItemViewType, or onCreateViewHolder and onBindViewHolder pick the wrong case.
     */
    private final int LIST_AIRCOMFORT = 1;
    private final int LIST_AIRQUALITY = 2;
    private final int LIST_AIRCOMFORT_THI = 3;
    private final int LIST_AIRQUALITY_THI = 4;
    private final int LIST_AIRCOMFORT_HORTICULTURE = 5;
    private final int LIST_AIRQUALITY_HORTICULTURE = 6;
    private final int LIST_AIRCOMFORT_THI_HORTICULTURE = 7;
    private final int LIST_AIRQUALITY_THI_HORTICULTURE = 8;

    private final int THUMBNAIL_AIRCOMFORT = 9;
    private final int THUMBNAIL_AIRQUALITY = 10;
    private final int THUMBNAIL_AIRCOMFORT_THI = 11;
    private final int THUMBNAIL_AIRQUALITY_THI = 12;

    /**
     * Returned for soil sensors in both modes, so they always use the list-style soil row.
     */
    private final int LIST_SOILQUALITY = 13;

    /**
     * Held by reference and not copied, so the changes made here are seen by whoever passed the
     * list in.
     */
    private List<HomeItem> mSensors;
    private Temperature.Unit mUnit;
    private Context mContext;
    private ItemTouchListener mListener;

    private int mViewType;

    public HomeSensorListAdapter(Context context, Temperature.Unit unit, List<HomeItem> list, ItemTouchListener listener) {
        mContext = Preconditions.checkNotNull(context);
        mUnit = Preconditions.checkNotNull(unit);
        mSensors = Preconditions.checkNotNull(list);
        mListener = Preconditions.checkNotNull(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        HomeItemViewHolder airComfortHolder = null;

        switch (viewType) {
            // Horticulture variants reuse the layout of their base code; whether the stage appears
            // is decided in HomeItemViewHolder.
            case LIST_AIRCOMFORT:
            case LIST_AIRCOMFORT_HORTICULTURE:
                airComfortHolder = new AirComfortListViewHolder(inflater.inflate(R.layout.row_list_two_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_normal));
                break;
            case LIST_AIRQUALITY:
            case LIST_AIRQUALITY_HORTICULTURE:
                airComfortHolder = new AirQualityListViewHolder(inflater.inflate(R.layout.row_list_four_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_normal));
                break;
            case LIST_AIRCOMFORT_THI:
            case LIST_AIRCOMFORT_THI_HORTICULTURE:
                airComfortHolder = new AirComfortListViewHolder(inflater.inflate(R.layout.row_list_with_thi_two_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_normal));
                break;
            case LIST_AIRQUALITY_THI:
            case LIST_AIRQUALITY_THI_HORTICULTURE:
                airComfortHolder = new AirQualityListViewHolder(inflater.inflate(R.layout.row_list_with_thi_four_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_normal));
                break;
            // Thumbnail rows load the icon at the huge circle diameter, and list rows at the
            // normal one.
            case THUMBNAIL_AIRCOMFORT:
                airComfortHolder = new AirComfortThumbnailHolder(inflater.inflate(R.layout.row_thumbnail_two_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_huge));
                break;
            case THUMBNAIL_AIRQUALITY:
                airComfortHolder = new AirQualityThumbnailHolder(inflater.inflate(R.layout.row_thumbnail_four_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_huge));
                break;
            case THUMBNAIL_AIRCOMFORT_THI:
                airComfortHolder = new AirComfortThumbnailHolder(inflater.inflate(R.layout.row_thumbnail_with_thi_two_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_huge));
                break;
            case THUMBNAIL_AIRQUALITY_THI:
                airComfortHolder = new AirQualityThumbnailHolder(inflater.inflate(R.layout.row_thumbnail_with_thi_four_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_huge));
                break;
            case LIST_SOILQUALITY:
                airComfortHolder = new SoilQualityListViewHolder(inflater.inflate(R.layout.row_soil_quality, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_normal));
                break;
            // Reached for the code -1 that unknown device types get; such a row gets a four-data
            // list layout but is left unbound in onBindViewHolder.
            default:
                airComfortHolder = new AirQualityListViewHolder(inflater.inflate(R.layout.row_list_four_data, parent, false),
                        new GlideUtilForAdapter(parent.getContext(), R.dimen.circle_diameter_normal));
        }

        return airComfortHolder;
    }

    /**
     * Does not refresh rows already shown; the new unit applies from the next bind.
     */
    public void setTemperatureUnit(Temperature.Unit unit) {
        this.mUnit = Preconditions.checkNotNull(unit);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomeItem item = mSensors.get(position);
        HomeItemViewHolder viewHolder = null;
        // Casts by the same codes that onCreateViewHolder used, so each cast matches the holder
        // class created there. Any other code leaves viewHolder null and the row unbound.
        switch (holder.getItemViewType()) {
            case LIST_AIRCOMFORT:
            case LIST_AIRCOMFORT_HORTICULTURE:
            case LIST_AIRCOMFORT_THI:
            case LIST_AIRCOMFORT_THI_HORTICULTURE:
                viewHolder = (AirComfortListViewHolder) holder;
                break;
            case LIST_AIRQUALITY:
            case LIST_AIRQUALITY_HORTICULTURE:
            case LIST_AIRQUALITY_THI:
            case LIST_AIRQUALITY_THI_HORTICULTURE:
                viewHolder = (AirQualityListViewHolder) holder;
                break;
            case THUMBNAIL_AIRCOMFORT:
            case THUMBNAIL_AIRCOMFORT_THI:
                viewHolder = (AirComfortThumbnailHolder) holder;
                break;
            case THUMBNAIL_AIRQUALITY:
            case THUMBNAIL_AIRQUALITY_THI:
                viewHolder = (AirQualityThumbnailHolder) holder;
                break;
            case LIST_SOILQUALITY:
                viewHolder = (SoilQualityListViewHolder) holder;
                break;
        }

        if (viewHolder != null) {
            viewHolder.setProperties(item, mUnit);
            // A new listener is set on every bind. It forwards only clicks, because reordering
            // reaches mListener through onItemMove.
            viewHolder.setOnActionClickListener(new ItemTouchListener() {
                @Override
                public void onClick(String address, int position) {
                    mListener.onClick(address, position);
                }

                @Override
                public void onMove(List<HomeItem> sensors) {

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        HomeItem item = mSensors.get(position);
        DeviceType deviceType = item.getDeviceType();

        // Worked example: an AIR_QUALITY item with THI shown and horticulture enabled gives 0 + 8
        // = 8 in list mode. In thumbnail mode horticulture counts as off, so the same item gives 8
        // + 4 = 12, which is THUMBNAIL_AIRQUALITY_THI.
        if (deviceType == DeviceType.AIR_COMFORT_TI) {
            if (isThiEnable(item) && isHorticultureEnable(item)) {
                return mViewType + 7;
            } else if (isThiEnable(item)) {
                return mViewType + 3;
            } else if (isHorticultureEnable(item)) {
                return mViewType + 5;
            } else {
                return mViewType + 1;
            }
        } else if (deviceType == DeviceType.AIR_QUALITY) {
            if (isThiEnable(item) && isHorticultureEnable(item)) {
                return mViewType + 8;
            } else if (isThiEnable(item)) {
                return mViewType + 4;
            } else if (isHorticultureEnable(item)) {
                return mViewType + 6;
            } else {
                return mViewType + 2;
            }
        } else if(deviceType == DeviceType.SOIL_QUALITY) {
            return LIST_SOILQUALITY;
        }

        // Any other device type gets -1, which has no matching holder case.
        return -1;
    }

    private boolean isHorticultureEnable(HomeItem item) {
        // Horticulture counts only in list mode, which keeps thumbnail codes within 9–12.
        return mViewType == VIEW_LIST && item.isHorticultureEnabled();
    }

    private boolean isThiEnable(HomeItem item) {
        return item.isShowThi();
    }

    public void setListViewType(int type) {
        this.mViewType = type;
        // Every view-type code shifts with the mode, so all rows must be rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mSensors.size();
    }

    /**
     * Matches by address. If the device is already listed, its current index is returned and
     * nothing is added; otherwise the item goes to the front and 0 is returned.
     */
    public int insertNewHomeItem(HomeItem homeItem) {
        List<HomeItem> items = mSensors;
        for(HomeItem item : items) {
            if(item.getAddress().equals(homeItem.getAddress())) {
                return items.indexOf(item);
            }
        }
        items.add(0, homeItem);
        return items.indexOf(homeItem);
    }

    public void replaceList(List<HomeItem> sensors) {
        // Swaps the reference without notifying, so the caller must refresh the RecyclerView.
        mSensors = sensors;
    }

    /**
     * Returns the index the item had before removal, which suits a following notifyItemRemoved, or
     * -1 when no item has the address.
     */
    public int removeHomeItem(String address) {
        int index = -1;
        HomeItem holder = null;
        for(HomeItem item: mSensors) {
            if(item.hasAddress(address)) {
                index = mSensors.indexOf(item);
                holder = item;
                break;
            }
        }
        if(holder != null) {
            mSensors.remove(holder);
        }
        return index;
    }

    public boolean isExistingInList(HomeItem item) {
        // Checks equals first, then falls back to comparing addresses, so an item whose address is
        // already listed counts as existing even when it is a different object.
        if(mSensors.contains(item)) {
            return true;
        } else {
            for(HomeItem homeItem : mSensors) {
                if(homeItem.getAddress().equals(item.getAddress())) {
                   return true;
                }
            }
            return false;
        }
    }

    public int changeHomeItem(HomeItem item) {
        // Finds the entry with equals, so the item must already be in the list; when indexOf
        // returns -1, List.set throws IndexOutOfBoundsException.
        int index = mSensors.indexOf(item);
        mSensors.set(index, item);
        return index;
    }

    public int changeHomeItem(SensorDevice device) {
        // Updates only the connection state of the first item with the device's address, in place,
        // and returns its index, or -1 when none matches.
        String address = device.getAddress();
        for(int i = 0; i < mSensors.size(); ++i) {
            HomeItem item = mSensors.get(i);
            if(address.equals(item.getAddress())) {
                item.setConnectionState(device.getConnectionState());
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries, reports the new order to the listener, then notifies the
        // RecyclerView; returning true accepts the move.
        Collections.swap(mSensors, fromPosition, toPosition);
        mListener.onMove(mSensors);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
