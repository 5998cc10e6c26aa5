/*
 * Maps a numeric device type id to a DeviceType through one of two static lookups, one for current
 * models and one for old models, throwing UnknownDeviceTypeRuntimeException when nothing matches;
 * the private constructor keeps the class from being instantiated.
 */
package com.dortario.airqualityapp.generalhome.ble.model.type;

import com.dortario.airqualityapp.generalhome.exceptions.UnknownDeviceTypeRuntimeException;

public class DeviceTypeFactory {

    private DeviceTypeFactory(){
    }

    public static DeviceType createDeviceType(int deviceTypeId) {

        DeviceType deviceType;

        // Id 3 resolves to AIR_QUALITY here but to OLD_AIR_COMFORT_TI in createOldDeviceType, so
        // the caller must pick the lookup that fits the device.
        if (deviceTypeId == DeviceType.AIR_COMFORT_TI.getDeviceTypeId()) {
            deviceType = DeviceType.AIR_COMFORT_TI;
        } else if (deviceTypeId == DeviceType.AIR_QUALITY.getDeviceTypeId()) {
            deviceType = DeviceType.AIR_QUALITY;
        } else if (deviceTypeId == DeviceType.SOIL_QUALITY.getDeviceTypeId()) {
            deviceType = DeviceType.SOIL_QUALITY;
        } else {
            throw new UnknownDeviceTypeRuntimeException(deviceTypeId);
        }

        return deviceType;
    }

   /**
    * Only ids 3 and 4 are accepted here; 2 or 6 throw even though the current lookup accepts them.
    */
   public static DeviceType createOldDeviceType(int deviceTypeId) {

        DeviceType deviceType;

        if (deviceTypeId == DeviceType.OLD_AIR_COMFORT_TI.getDeviceTypeId()) {
            deviceType = DeviceType.OLD_AIR_COMFORT_TI;
        } else if (deviceTypeId == DeviceType.OLD_AIR_QUALITY.getDeviceTypeId()) {
            deviceType = DeviceType.OLD_AIR_QUALITY;
        } else {
            throw new UnknownDeviceTypeRuntimeException(deviceTypeId);
        }

        return deviceType;
    }

}
