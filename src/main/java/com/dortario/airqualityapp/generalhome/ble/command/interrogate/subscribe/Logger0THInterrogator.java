/*
 * Subscribes to the AIR_COMFORT_CHAR_TH_SENSOR_LOGGER0 characteristic. The constructor hands that
 * characteristic and the flag true to SubscribeInterrogator, getResourceIdMessage supplies the
 * downloading_logs text, and the descriptor-write callback always reports 1.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.SubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

public final class Logger0THInterrogator extends SubscribeInterrogator {

    public Logger0THInterrogator() {
        super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER0, true);
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.downloading_logs;
    }

    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Returns the constant 1 without reading result or value, so even a null value passes
        // through this method without error.
        return 1;
    }
}
