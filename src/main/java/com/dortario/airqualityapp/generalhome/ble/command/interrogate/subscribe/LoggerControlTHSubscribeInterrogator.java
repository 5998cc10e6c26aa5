/*
 * Subscribes to the AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL characteristic with the flag true.
 * LoggerControlTHUnSubscribeInterrogator uses the same characteristic with false, so the two form
 * an on/off pair; both show downloading_logs and return 1 from the descriptor write.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.SubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Subscribe Interrogator for TH_LOGGER_CTRL notification
 */

public class LoggerControlTHSubscribeInterrogator extends SubscribeInterrogator {

    public LoggerControlTHSubscribeInterrogator(){
        // True here; the unsubscribe class differs only in passing false for this same
        // characteristic.
        super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL, true);
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.downloading_logs;
    }
    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Returns 1 without checking result or value, so a null value causes no error in this
        // method.
        return 1;
    }
}
