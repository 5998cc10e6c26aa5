/*
 * Subscribes to the AIR_COMFORT_CHAR_OAD_IMAGE_BLOCK characteristic with the flag true. While it
 * runs, getResourceIdMessage supplies the checking_firmware text, and the descriptor-write
 * callback returns 1 without looking at what was written.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.SubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Subscribe Interrogator for OAD_IMAGE_BLOCK notification
 */

public class OadImageBlockSubscribeInterrogator extends SubscribeInterrogator {

    /**
     * Same tag string as OadImageIdentifySubscribeInterrogator, so log lines from both classes
     * share one label.
     */
    @SuppressWarnings("unused")
    private static final String TAG = "FirmwareUpgrade";

    public OadImageBlockSubscribeInterrogator() {
        super(Characteristic.AIR_COMFORT_CHAR_OAD_IMAGE_BLOCK, true);
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.checking_firmware;
    }

    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Returns the constant 1; result and value are ignored, so a null value is accepted.
        return 1;
    }
}
