/*
 * Reads the firmware version as its parent does, then compares it with the version of the supplied
 * firmware, returning 5 on a match and 1 otherwise.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate.read;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;
import com.dortario.airqualityapp.generalhome.exceptions.CharacteristicInterrogationRuntimeException;

/**
 * Confirms whether the version received from the BLE device matches the expected version
 */
public class FirmwareVersionVerificationReadInterrogator extends FirmwareVersionReadInterrogator {

    private TktFirmware appFirmware;

    public FirmwareVersionVerificationReadInterrogator(final TktFirmware firmware) {
        super();
        // A null firmware fails at construction rather than at the first read.
        this.appFirmware = Preconditions.checkNotNull(firmware);
    }

    @Override
    public float onCharacteristicRead(final CommandResult result, final byte[] value) throws CharacteristicInterrogationRuntimeException {

        // Throws on a null value before any comparison, and stores the version that
        // getFirmwareVersion returns next.
        super.onCharacteristicRead(result, value);

        // Exact, case-sensitive string equality; "1.0" and "1.0 " do not match.
        if (this.appFirmware.getVersion().equals(result.getFirmwareVersion())) {
            return 5f;
        }

        return 1f;
    }


    @Override
    public int getResourceIdMessage() {
        return R.string.checking_firmware;
    }

}
