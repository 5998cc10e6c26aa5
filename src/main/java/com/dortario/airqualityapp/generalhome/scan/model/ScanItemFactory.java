/*
 * Builds ScanItems from a Bluetooth device with an advertisement packet, a raw type id, an
 * address, or stored SensorData. Stored sensors come out checked, with room, name and icon copied
 * over, which the scan presenter relies on to spot deselected ones. Advertised type ids are
 * remapped before the DeviceType is created.
 */
package com.dortario.airqualityapp.generalhome.scan.model;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType.AIR_COMFORT_TI;
import static com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType.AIR_QUALITY;
import static com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType.OLD_AIR_COMFORT_TI;
import static com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType.OLD_AIR_QUALITY;
import static com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType.SOIL_QUALITY;

import android.bluetooth.BluetoothDevice;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.scanner.AdvertisementPacket;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.UnknownDeviceTypeRuntimeException;
import com.dortario.airqualityapp.generalhome.model.AbstractSensorDeviceFactory;

import java.util.ArrayList;
import java.util.List;

public class ScanItemFactory extends AbstractSensorDeviceFactory {

  public static ScanItem createConcreteSensor(BluetoothDevice device,
      AdvertisementPacket advertisementPacket) throws UnknownDeviceTypeRuntimeException {
    checkNotNull(advertisementPacket);
    checkNotNull(device);

    // For example, a packet carrying OLD_AIR_QUALITY's id becomes AIR_QUALITY's id, and
    // createDeviceType then turns that id into a DeviceType.
    return createConcreteSensor(device,
        changeOriginalDeviceTypeId(advertisementPacket.getDeviceTypeId()));
  }

  public static ScanItem createConcreteSensor(BluetoothDevice device, int deviceType)
      throws UnknownDeviceTypeRuntimeException {
    checkNotNull(device);

    return new ScanItem(device, createDeviceType(deviceType));
  }

  public static ScanItem createConcreteSensor(String address,
      DeviceType deviceType) throws UnknownDeviceTypeRuntimeException {
    checkNotNull(address);

    return new ScanItem(address, deviceType);
  }

  public static ScanItem createConcreteSensor(String deviceAddress,
      String deviceName, DeviceType deviceType)
      throws UnknownDeviceTypeRuntimeException {
    checkNotNull(deviceAddress);
    checkNotNull(deviceName);

    return new ScanItem(deviceAddress, deviceName, deviceType);
  }

  public static ScanItem createConcreteSensor(SensorData sensorData)
      throws UnknownDeviceTypeRuntimeException {
    checkNotNull(sensorData);

    //create a detected sensor and set its roomId to create a UI sensor.
    ScanItem detectedSensor =
        createConcreteSensor(sensorData.getAddress(), sensorData.getDeviceType());
    detectedSensor.setRoomId(sensorData.getRoomId());
    detectedSensor.setName(sensorData.getName());
    detectedSensor.setIconPath(sensorData.getIcon());
    // Starting checked makes a stored sensor count as kept; if the user unchecks it, the presenter
    // deletes it on done.
    detectedSensor.setChecked(true);

    return detectedSensor;
  }

  /**
   * An empty input gives an empty list; an exception from any single element stops the whole
   * conversion.
   */
  public static ArrayList<ScanItem> createConcreteSensors(List<SensorData> sensorData)
      throws UnknownDeviceTypeRuntimeException {
    checkNotNull(sensorData);

    ArrayList<ScanItem> sensors = new ArrayList<>();

    for (SensorData data : sensorData) {
      sensors.add(createConcreteSensor(data));
    }

    return sensors;
  }

  /**
   * Maps OLD_AIR_COMFORT_TI's id to AIR_COMFORT_TI's id and OLD_AIR_QUALITY's id to AIR_QUALITY's
   * id. Every other id, including those two current ids, yields SOIL_QUALITY's id.
   */
  private static int changeOriginalDeviceTypeId(int deviceTypeDeviceTypeId) {
    if (deviceTypeDeviceTypeId == OLD_AIR_COMFORT_TI.getDeviceTypeId()) {
      return AIR_COMFORT_TI.getDeviceTypeId();
    } else if (deviceTypeDeviceTypeId == OLD_AIR_QUALITY.getDeviceTypeId()) {
      return AIR_QUALITY.getDeviceTypeId();
    } else {
      return SOIL_QUALITY.getDeviceTypeId();
    }
  }
}
