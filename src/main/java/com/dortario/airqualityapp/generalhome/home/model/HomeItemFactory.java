/*
 * Builds HomeItems: complete ones from stored SensorData, with climate data from the inherited
 * getClimateData chosen by the data's device type, and incomplete ones from scan results that
 * carry only address, name and type. All methods are static and the constructor is private.
 */
package com.dortario.airqualityapp.generalhome.home.model;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.model.AbstractSensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

public class HomeItemFactory extends AbstractSensorDeviceFactory {

  private HomeItemFactory() {
  }

  /**
   * Keeps input order, one item per entry; an empty list gives an empty list, and a null element
   * fails in createHomeItem's check.
   */
  public static List<HomeItem> createHomeItems(final List<SensorData> sensorDataList) {
    Preconditions.checkNotNull(sensorDataList);
    List<HomeItem> homeItems = new ArrayList<>();
    for (SensorData data : sensorDataList) {
      homeItems.add(createHomeItem(data));
    }
    return homeItems;
  }

  public static HomeItem createHomeItem(final SensorData data) {
    Preconditions.checkNotNull(data);
    DeviceType deviceType = data.getDeviceType();
    // The device type read once here is passed both to the item and to the climate lookup, so the
    // two always agree.
    return new HomeItem(data, deviceType, getClimateData(deviceType, data));
  }

  /**
   * Each result has isComplete false and no climate data or thresholds.
   */
  public static ArrayList<HomeItem> createIncompleteHomeItems(final List<ScanItem> items) {
    Preconditions.checkNotNull(items);
    ArrayList<HomeItem> homeItems = new ArrayList<>();
    for (ScanItem item : items) {
      homeItems.add(new HomeItem(item.getAddress(), item.getName(), item.getDeviceType()));
    }
    return homeItems;
  }
}
