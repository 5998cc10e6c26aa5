/*
 * Splits a firmware string of the form name:version into a matching device type and a version
 * string.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;

import java.security.InvalidParameterException;

/**
 * Responsible for wrapping device type and firmware version for the sensor
 */
public class FirmwareDeviceVersion {
  private DeviceType mDeviceType;
  private String mVersion;

  public FirmwareDeviceVersion(String firmware) {
    if (!firmware.contains(":")) {
      // Firmware strings without a device type name are assumed to be AirComfort Ti
      mDeviceType = DeviceType.AIR_COMFORT_TI;
      mVersion = "0";
    } else {
      // Only the first two colon-separated parts are used, so "X:1:2" gives name X and version
      // "1". "X:" throws ArrayIndexOutOfBoundsException because split drops the trailing empty
      // part.
      String deviceType = firmware.split(":")[0];
      String version = firmware.split(":")[1];

      this.mDeviceType = calculateDeviceType(deviceType);
      this.mVersion = version;
    }
  }

  /**
   * Compares names exactly and case-sensitively against every DeviceType; no match throws
   * InvalidParameterException.
   */
  private DeviceType calculateDeviceType(String deviceTypeName) {
    for (DeviceType type : DeviceType.values()) {
      if (type.getDeviceTypeName().equals(deviceTypeName)) {
        return type;
      }
    }
    throw new InvalidParameterException("Invalid device type: " + deviceTypeName);
  }

  public DeviceType getDeviceType() {
    return mDeviceType;
  }

  public String getVersion() {
    return mVersion;
  }

  public boolean isDeviceType(DeviceType deviceType) {
    return mDeviceType == deviceType;
  }
}
