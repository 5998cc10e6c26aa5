/*
 * Subscribes to the AIR_COMFORT_CHAR_TH_SENSOR_DATA characteristic with the flag true. Unlike the
 * logger subscriptions, its progress text is doing_imm_read; the descriptor-write callback returns
 * 1 without reading result or value.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe;

import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.SubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.profile.Characteristic;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Subscribe Interrogator for TH_DATA notification
 */

public class THDataSubscribeInterrogator extends SubscribeInterrogator {

    public THDataSubscribeInterrogator() {
        super(Characteristic.AIR_COMFORT_CHAR_TH_SENSOR_DATA, true);
    }

    @Override
    public int getResourceIdMessage() {
        // Uses doing_imm_read, not the downloading_logs text shown by the logger subscriptions.
        return R.string.doing_imm_read;
    }

    @Override
    public float onDescriptorWrite(CommandResult result, byte[] value) throws CharacteristicInterrogationRuntimeException {
        // Fixed return of 1; a null value raises nothing here.
        return 1;
    }
}
