/*
 * Subscribes to the AIR_COMFORT_CHAR_OAD_IMAGE_IDENTIFY characteristic with the flag true. It
 * mirrors OadImageBlockSubscribeInterrogator: the same checking_firmware message, the same
 * FirmwareUpgrade tag, and a descriptor-write callback fixed at 1.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.SubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Subscribe Interrogator for FW upgrade
 */

public class OadImageIdentifySubscribeInterrogator extends SubscribeInterrogator {

    /**
     * Shares the FirmwareUpgrade label with OadImageBlockSubscribeInterrogator.
     */
    @SuppressWarnings("unused")
    private static final String TAG = "FirmwareUpgrade";

    public OadImageIdentifySubscribeInterrogator() {
        super(Characteristic.AIR_COMFORT_CHAR_OAD_IMAGE_IDENTIFY, true);
    }

    @Override
    public int getResourceIdMessage() {
        return R.string.checking_firmware;
    }

    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Always 1, with result and value left unread, so null is not rejected here.
        return 1;
    }
}
