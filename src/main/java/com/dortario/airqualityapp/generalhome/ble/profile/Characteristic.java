/*
 * Lists the GATT characteristics the app reads or writes on the sensors, each tied to the Service
 * that holds it and to its UUID. Resolving one against a connected BluetoothGatt goes in two
 * steps: Service finds the GATT service on the gatt, then the characteristic is looked up in it by
 * UUID, and either miss throws. Notifications are reached through the Descriptor enum's
 * configuration descriptor on an already resolved characteristic.
 */
package com.dortario.airqualityapp.generalhome.ble.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicNotFoundException;

import java.util.UUID;

public enum Characteristic {

    /**
     * These device information and battery entries use the Bluetooth base UUID with the standard
     * 16-bit assigned numbers 0x2a26, 0x2a27, 0x2a29 and 0x2a19.
     */
    AIR_COMFORT_CHAR_DEVICE_INFORMATION_FIRMWARE_REV(Service.AIR_COMFORT_SERVICE_DEVICE_INFORMATION, "00002a26-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_DEVICE_INFORMATION_HARDWARE_REV(Service.AIR_COMFORT_SERVICE_DEVICE_INFORMATION, "00002a27-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_DEVICE_INFORMATION_MANUFACTURER_NAME(Service.AIR_COMFORT_SERVICE_DEVICE_INFORMATION, "00002a29-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_BATTERY_LEVEL(Service.AIR_COMFORT_SERVICE_BATTERY_SERVICE, "00002a19-0000-1000-8000-00805f9b34fb"),
    /**
     * The soil sensor's battery level sits in the TEKTOS service under 0xaf09, not in the standard
     * battery service used by AIR_COMFORT_CHAR_BATTERY_LEVEL.
     */
    SOIL_QUALITY_CHAR_BATTERY_LEVEL(Service.AIR_COMFORT_SERVICE_TEKTOS_SERVICE, "0000af09-0000-1000-8000-00805f9b34fb"),

    /**
     * Sensor characteristics share the 16-bit prefix of their service: 0xaa0n belongs to service
     * 0xaa00, and likewise 0xab0n and 0xaf0n below.
     */
    AIR_COMFORT_CHAR_TH_SENSOR_DATA(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa01-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_ON_OFF(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa02-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_PERIOD(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa03-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_CALB(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa04-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_LOGGER0(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa05-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_LOGGER1(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa06-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_LOGGER2(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa07-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa08-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TH_SENSOR_IM_READ(Service.AIR_COMFORT_SERVICE_TH_SENSOR, "0000aa09-0000-1000-8000-00805f9b34fb"),

    /**
     * The CO2 group has no calibration entry, so its numbers run from 0xab03 straight to 0xab05.
     */
    AIR_COMFORT_CHAR_CO2_SENSOR_DATA(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab01-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_CO2_SENSOR_ON_OFF(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab02-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_CO2_SENSOR_PERIOD(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab03-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_CO2_SENSOR_LOGGER0(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab05-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_CO2_SENSOR_LOGGER1(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab06-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_CO2_SENSOR_LOGGER2(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab07-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_CO2_SENSOR_LOGGER_CTRL(Service.AIR_COMFORT_SERVICE_CO2_SENSOR, "0000ab08-0000-1000-8000-00805f9b34fb"),

    AIR_COMFORT_CHAR_TEKTOS_BTADDR(Service.AIR_COMFORT_SERVICE_TEKTOS_SERVICE, "0000af01-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TEKTOS_NAMEH(Service.AIR_COMFORT_SERVICE_TEKTOS_SERVICE, "0000af02-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TEKTOS_NAMEL(Service.AIR_COMFORT_SERVICE_TEKTOS_SERVICE, "0000af03-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_TIMESTAMP(Service.AIR_COMFORT_SERVICE_TEKTOS_SERVICE, "0000af07-0000-1000-8000-00805f9b34fb"),
    AIR_COMFORT_CHAR_COMMAND(Service.AIR_COMFORT_SERVICE_TEKTOS_SERVICE, "0000af08-0000-1000-8000-00805f9b34fb"),

  /**
   * The OAD entries use their own 128-bit base rather than the Bluetooth base; the upper case
   * letters are fine because UUID.fromString accepts either case.
   */
  AIR_COMFORT_CHAR_OAD_IMAGE_IDENTIFY(Service.AIR_COMFORT_SERVICE_OAD_SERVICE, "F000FFC1-0451-4000-B000-000000000000"),
  AIR_COMFORT_CHAR_OAD_IMAGE_BLOCK(Service.AIR_COMFORT_SERVICE_OAD_SERVICE, "F000FFC2-0451-4000-B000-000000000000");


    private Service service;
    private UUID uuid;
    private String uuidString;

    /**
     * The string is parsed once when the enum initialises; a malformed one would throw
     * IllegalArgumentException and make the whole enum fail to load.
     */
    Characteristic(Service service, String uuidStr) {
        this.service = service;
        this.uuidString = uuidStr;
        this.uuid = UUID.fromString(uuidStr);
    }

    String getUuidString() {
        return this.uuidString;
    }

    UUID getUuid() {
        return this.uuid;
    }

    Service getService(){
        return this.service;
    }

    /**
     * A missing service throws ServiceNotFoundException from Service.getBluetoothGattService
     * before the characteristic lookup runs, and a missing characteristic throws
     * CharacteristicNotFoundException carrying this constant, so the result is never null.
     */
    public BluetoothGattCharacteristic getBluetoothGattCharacteristic(BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        BluetoothGattCharacteristic characteristic = getService().getBluetoothGattService(gatt).getCharacteristic(getUuid());
        if (characteristic == null) {
            throw new CharacteristicNotFoundException(this);
        }
        return characteristic;
    }

    /**
     * Ignores which constant it is called on and looks up the 0x2902 client characteristic
     * configuration descriptor on the given characteristic, returning null when that
     * characteristic has none.
     */
    public BluetoothGattDescriptor getNotificationDescriptor(BluetoothGattCharacteristic characteristic) {
        return characteristic.getDescriptor(Descriptor.NOTIFICATION_DESCRIPTOR.getUuid());
    }

}
