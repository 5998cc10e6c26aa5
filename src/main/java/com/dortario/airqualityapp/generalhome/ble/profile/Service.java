/*
 * Lists the GATT services the sensors expose by UUID and resolves each against a connected
 * BluetoothGatt, throwing ServiceNotFoundException when the device does not offer it;
 * Characteristic goes through here before looking up its own UUID.
 */
package com.dortario.airqualityapp.generalhome.ble.profile;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.ServiceNotFoundException;

import java.util.UUID;

public enum Service {

  /**
   * The first two use the standard 16-bit numbers 0x180a and 0x180f on the Bluetooth base UUID;
   * the rest are vendor numbers, with OAD on a separate base.
   */
  AIR_COMFORT_SERVICE_DEVICE_INFORMATION("0000180a-0000-1000-8000-00805f9b34fb"),
  AIR_COMFORT_SERVICE_BATTERY_SERVICE("0000180f-0000-1000-8000-00805f9b34fb"),
  AIR_COMFORT_SERVICE_TH_SENSOR("0000aa00-0000-1000-8000-00805f9b34fb"),
  AIR_COMFORT_SERVICE_CO2_SENSOR("0000ab00-0000-1000-8000-00805f9b34fb"),
  AIR_COMFORT_SERVICE_TEKTOS_SERVICE("0000af00-0000-1000-8000-00805f9b34fb"),
  AIR_COMFORT_SERVICE_OAD_SERVICE("f000ffc0-0451-4000-b000-000000000000");


  private UUID uuid;
  private String uuidString;

   private Service(String uuidStr) {
    this.uuidString = uuidStr;
    this.uuid = UUID.fromString(uuidStr);
  }

  String getUuidString() {
    return this.uuidString;
  }

  UUID getUuid() {
    return this.uuid;
  }

  /**
   * BluetoothGatt.getService returns null when the discovered services do not include this UUID,
   * so calling before service discovery has finished also ends in the throw.
   */
  public BluetoothGattService getBluetoothGattService(BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
    BluetoothGattService service = gatt.getService(getUuid());
    if (service == null) {
      throw new ServiceNotFoundException(this);
    }
    return service;
  }

}
