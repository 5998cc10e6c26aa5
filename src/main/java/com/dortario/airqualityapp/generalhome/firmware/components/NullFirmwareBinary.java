/*
 * Stands for a missing firmware image: zone A, version 0.0.0, the given name as file path, and
 * empty header and block bytes.
 */
package com.dortario.airqualityapp.generalhome.firmware.components;

import com.dortario.airqualityapp.generalhome.firmware.Zone;

public class NullFirmwareBinary extends FirmwareBinary {
    public NullFirmwareBinary(String name) {
        super(
                new FirmwareVersion(Zone.A, name, 0, 0, 0),
                new FirmwareHeader(Zone.A, new byte[0]),
                new FirmwareBlocks(Zone.A, new byte[0])
        );
    }
}
