/*
 * Drives the unsubscribe counterpart of LoggerControlTHSubscribeInterrogator. It passes
 * AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL with false to SubscribeInterrogator, keeps the
 * downloading_logs message, and returns 1 from the descriptor write.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.SubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

public class LoggerControlTHUnSubscribeInterrogator extends SubscribeInterrogator {

    public LoggerControlTHUnSubscribeInterrogator() {
        super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_LOGGER_CTRL, false); //Unsubscribe
    }

    @Override
    public int getResourceIdMessage() {
        // Same downloading_logs text as the subscribe side, so both steps show one message.
        return R.string.downloading_logs;
    }

    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Always 1; nothing in result or value is read, null included.
        return 1;
    }
}
