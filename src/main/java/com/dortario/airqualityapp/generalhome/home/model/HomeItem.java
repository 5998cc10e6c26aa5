/*
 * Holds one device entry for the home screen, on top of SensorDevice's address, name and type. A
 * complete entry copies room, timestamp, icon path, five thresholds, two display toggles and plant
 * id out of a SensorData and keeps climate data supplied by the caller. An incomplete entry has
 * only address, name and type, and every other field stays at its default. Only SensorDevice's
 * state and the SensorData go into a Parcel, so the CREATOR rebuilds every derived field from that
 * data.
 */
package com.dortario.airqualityapp.generalhome.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SparseArrayCompat;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;

public final class HomeItem extends SensorDevice {

  /**
   * Reading goes through the private Parcel constructor first, which sets only SensorDevice state
   * and sensorData.
   */
  public static final Parcelable.Creator<HomeItem> CREATOR = new Parcelable.Creator<HomeItem>() {
    @Override
    public HomeItem createFromParcel(final Parcel in) {
      HomeItem item = new HomeItem(in);
      // A complete item is built again from its sensor data, as HomeItemFactory built it. An
      // incomplete one carries no sensor data and keeps only what SensorDevice reads.
      return item.sensorData == null ? item : HomeItemFactory.createHomeItem(item.sensorData);
    }

    @Override
    public HomeItem[] newArray(final int size) {
      return new HomeItem[size];
    }
  };

  private int roomId;
  /**
   * Treated as seconds: getLastUpdatedInMillis multiplies it by 1000, so 1700 becomes 1700000, and
   * the long arithmetic keeps that from overflowing.
   */
  private long lastUpdated;
  /**
   * Set only by the SensorData constructor and null on incomplete items, so callers should check
   * isComplete before using it.
   */
  private SparseArrayCompat<ClimateData> climateData;
  /**
   * True only after the SensorData constructor; the address-only and Parcel constructors leave it
   * false.
   */
  private boolean isComplete;

  private String iconPath;
  private Threshold humidityThreshold;
  private Threshold temperatureThreshold;

  private Threshold moistureThreshold;
  private Threshold nutrientThreshold;
  private Threshold luxThreshold;

  private boolean isThiEnabled;
  private boolean isHorticultureEnabled;

  private int plantId;
  /**
   * The only HomeItem field written to a Parcel, because every other field derives from it on
   * rebuild.
   */
  private SensorData sensorData;

  public HomeItem(SensorData data, DeviceType deviceType, SparseArrayCompat<ClimateData> climateDataArray) {
    // data is dereferenced here for the address before the null checks below run, so a null data
    // fails on this call.
    super(data.getAddress(), deviceType);
    Preconditions.checkNotNull(data);
    Preconditions.checkNotNull(climateDataArray);
    setName(data.getName());
    roomId = data.getRoomId();
    lastUpdated = data.getLastUpdated();
    // Keeps the caller's array itself, so later changes to it show through getClimateData.
    climateData = Preconditions.checkNotNull(climateDataArray);
    iconPath = data.getIcon();
    isComplete = true;
    humidityThreshold = data.getHumidityThreshold();
    temperatureThreshold = data.getTemperatureThreshold();

    moistureThreshold = data.getMoistureThreshold();
    nutrientThreshold = data.getNutrientThreshold();
    luxThreshold = data.getLuxThreshold();

    isThiEnabled = data.isShowThi();
    isHorticultureEnabled = data.isShowHorticulture();

    plantId = data.getPlantId();

    sensorData = data;
  }

  public HomeItem(final String address, final String name, final DeviceType deviceType) {
    super(address, name, deviceType);
    isComplete = false;
  }

  private HomeItem(final Parcel parcel) {
    super(parcel);
    // Must read in the same order writeToParcel writes: SensorDevice fields first, then this
    // value, which may be null.
    sensorData = parcel.readParcelable(SensorData.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent's fields go first so the Parcel constructor's super(parcel) reads them back
    // before sensorData.
    super.writeToParcel(dest, flags);
    dest.writeParcelable(sensorData, flags);
  }

  public long getLastUpdated() {
    return lastUpdated;
  }

  public long getLastUpdatedInMillis() {
    return lastUpdated * 1000;
  }

  public SparseArrayCompat<ClimateData> getClimateData() {
    return climateData;
  }

  public boolean isComplete() {
    return isComplete;
  }

  private void setComplete(final boolean complete) {
    isComplete = complete;
  }

  public int getRoomIcon() {
    return RoomType.getIcon(roomId, getDefaultIconResId());
  }

  public String getIconPath() {
    return iconPath;
  }

  public Threshold getHumidityThreshold() {
    return humidityThreshold;
  }

  public Threshold getTemperatureThreshold() {
    return temperatureThreshold;
  }

  public Threshold getMoistureThreshold() {
    return moistureThreshold;
  }

  public Threshold getNutrientThreshold() {
    return nutrientThreshold;
  }

  public Threshold getLuxThreshold() {
    return luxThreshold;
  }

  public boolean isShowThi() {
    return isThiEnabled;
  }

  public boolean isHorticultureEnabled() {
    return isHorticultureEnabled;
  }

  public int getPlantId() {
    return plantId;
  }

  public SensorData getSensorData() {
    return sensorData;
  }
}
