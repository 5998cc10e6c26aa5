/*
 * Builds a zone B firmware binary for a chosen major.minor.revision version, using zone B's file
 * name as its path, an empty header and three zero bytes of block data in place of a real image.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBlocks;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareHeader;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareVersion;

public class MockFirmwareBinaryZoneB extends FirmwareBinary {

    public MockFirmwareBinaryZoneB(int major, int minor, int revision) {
        super(
                new FirmwareVersion(Zone.B, Zone.B.getFileName(), major,minor, revision),
                new FirmwareHeader(Zone.B, new byte[0]),
                new FirmwareBlocks(Zone.B, new byte[3])
        );
    }

}
