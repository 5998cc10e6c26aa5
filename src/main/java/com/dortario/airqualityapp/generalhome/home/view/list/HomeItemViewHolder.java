/*
 * Binds one HomeItem into a row view: subclasses supply the layout-specific views and click
 * handling, while this base fills the name, icon, optional timestamp, THI reading and horticulture
 * stage. setProperties is the entry point, and it records the item's address first so subclasses
 * can ask, through boundItemChanged, whether the row now shows a different device than at the
 * previous bind. A view that a layout lacks is found as null. The THI part runs only when the item
 * enables it, and the horticulture part runs only when the item enables it and the layout has the
 * label.
 */
package com.dortario.airqualityapp.generalhome.home.view.list;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.format.DataViewFormat;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.home.view.TimeUpdateTextView;
import com.dortario.airqualityapp.generalhome.home.view.list.data.ThiAdapterViewFormat;
import com.dortario.airqualityapp.generalhome.home.view.list.mover.ItemTouchListener;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureViewFormatter;
import com.dortario.airqualityapp.generalhome.util.iconutils.IconUtil;

abstract class HomeItemViewHolder extends RecyclerView.ViewHolder {
    private AppCompatImageView ivIcon;
    private AppCompatTextView tvName;
    private TimeUpdateTextView tvTimestamp;
    private IconUtil mIconUtil;
    private AppCompatTextView tvThiValue;
    private AppCompatImageView ivThiIcon;
    @Nullable
    private AppCompatTextView tvHorticultureValue;
    /**
     * Instance field initializers run after super(itemView) returns, so getContext() already has
     * itemView to read from here.
     */
    private HorticultureManager horticultureManager = Injection.provideHorticultureManager(getContext());
    private String address;
    /**
     * Set on every setProperties call by comparing the new address with the address from the
     * previous call.
     */
    private boolean boundItemChanged;

    HomeItemViewHolder(View itemView, IconUtil mIconUtil) {
        super(itemView);
        tvName = itemView.findViewById(R.id.name);
        ivIcon = itemView.findViewById(R.id.icon);
        tvTimestamp = itemView.findViewById(R.id.last_updated);
        this.mIconUtil = mIconUtil;
        ivThiIcon = itemView.findViewById(R.id.thi_icon);
        tvThiValue = itemView.findViewById(R.id.thi_value);
        tvHorticultureValue = itemView.findViewById(R.id.current_horticulture_stage_label); //This can be null
        // Keeps the RecyclerView from putting this holder into its recycled pool, so the pool
        // never hands it to another row.
        setIsRecyclable(false);
    }

    /**
     * @param item homeItem that will contain all data needed to properly bind it to our view
     * @param temperatureUnit preferred temperature to display
     */
    public void setProperties(HomeItem item, Temperature.Unit temperatureUnit) {
        // On the first bind address is still null, so this is true for any item with a non-null
        // address, while rebinding the same device gives false. The comparison must come before
        // address is overwritten on the next line.
        boundItemChanged = !TextUtils.equals(address, item.getAddress());
        address = item.getAddress();

        tvName.setText(item.getName());
        if (isThiDisplayReady(item)) {
            loadThiDetail(item, temperatureUnit);
        }

        if(isHorticultureDisplayReady(item)) {
            loadHorticultureDetail(item);
        }

        // Not every row layout has the last_updated view, so findViewById may have left this null.
        if (tvTimestamp != null) {
            tvTimestamp.setReferenceTime(item.getLastUpdatedInMillis());
        }

        mIconUtil.decodeUri(ivIcon, Uri.parse(item.getIconPath()), item.getRoomIcon());
    }

    public abstract void setOnActionClickListener(ItemTouchListener listener);

    private boolean isThiDisplayReady(HomeItem item) {
        return item.isShowThi();
    }

    /**
     * Expects both a temperature and a humidity entry in the item's climate data; the casts and
     * getRawValue calls fail if either is absent. Temperature is read in the display unit, and
     * that same unit goes to THI and its formatter, so the value, colour and icon all follow it.
     */
    private void loadThiDetail(HomeItem item, Temperature.Unit mUnit) {
        SparseArrayCompat<ClimateData> climateData = item.getClimateData();
        // climate data keys: 1 = temperature, 0 = humidity
        Temperature temperature = (Temperature) climateData.get(ClimateData.TYPE_TEMPERATURE);
        Humidity humidity = (Humidity) climateData.get(ClimateData.TYPE_HUMIDITY);

        DataViewFormat thiViewFormat = new ThiAdapterViewFormat(new THI((float) temperature.getRawValue(mUnit), (float) humidity.getRawValue(), mUnit), mUnit);
        this.tvThiValue.setText(thiViewFormat.getFormattedValue());
        this.tvThiValue.setTextColor(ContextCompat.getColor(getContext(), thiViewFormat.getColor()));
        this.ivThiIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), thiViewFormat.getIcon()));
    }

    private boolean isHorticultureDisplayReady(HomeItem item) {
        // All three conditions are required: the layout has the stage label, the item has a plant
        // id other than 0, and horticulture is enabled for the item.
        return tvHorticultureValue != null && item.getPlantId() != 0 && item.isHorticultureEnabled();
    }

    private void loadHorticultureDetail(HomeItem item) {
        HorticultureViewFormatter horticultureViewFormatter = new HorticultureViewFormatter(horticultureManager, item.getSensorData());
        this.tvHorticultureValue.setText(horticultureViewFormatter.showHorticultureStage(getContext()));
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    /**
     * True when the last setProperties bound another item than the one before, so readings a
     * subclass kept belong to that other item.
     */
    boolean boundItemChanged() {
        return boundItemChanged;
    }

    /**
     * Plays the blink animation on the whole row; SoilQualityListViewHolder calls it when a
     * reading changes between binds of the same device.
     */
    void blink() {
        Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.blink_animation);
        itemView.startAnimation(animation);
    }
}
