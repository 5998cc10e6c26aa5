/*
 * Builds a zone A firmware binary from version numbers alone, with a fixed file name, an empty
 * header byte array and a three-byte block array, so no asset file is needed to create one.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBlocks;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareHeader;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareVersion;

public class MockFirmwareBinaryZoneA extends FirmwareBinary {
  public MockFirmwareBinaryZoneA(int majorVersion, int minorVersion, int revision) {
    super(new FirmwareVersion(Zone.A, "TKT40207_OAD_A.bin", majorVersion, minorVersion, revision),
        new FirmwareHeader(Zone.A, new byte[0]), new FirmwareBlocks(Zone.A, new byte[3]));
  }
}
