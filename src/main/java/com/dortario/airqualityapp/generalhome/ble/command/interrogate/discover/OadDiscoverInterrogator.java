package com.dortario.airqualityapp.generalhome.ble.command.interrogate.discover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dortario.airqualityapp.generalhome.ble.command.interrogate.DiscoverInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Service;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.ServiceNotFoundException;

/**
 * Checks whether the OAD Service exists on the bluetooth device - if it does it set Upgradeable to true
 */
public class OadDiscoverInterrogator extends DiscoverInterrogator {

    @Override
    public float processCharacteristic(final CommandResult result, final BluetoothGatt gatt) throws CharacteristicInterrogationRuntimeException {
        BluetoothGattService oadService = null;

        // A missing service is an expected outcome and simply means the device is not upgradeable.
        try {
            oadService = Service.AIR_COMFORT_SERVICE_OAD_SERVICE.getBluetoothGattService(gatt);
        } catch (final ServiceNotFoundException sNFE) {
            // ignore
        }

        /*
         * Doesn't matter how it fails/succeeds, either a device is upgradeable or not.
         */
        result.setUpgradeable(oadService != null);
        // Always 1, because the check needs no GATT round trip and finishes in one step.
        return 1f;
    }
}
