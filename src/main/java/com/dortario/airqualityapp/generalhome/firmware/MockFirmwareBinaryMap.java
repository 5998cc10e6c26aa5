/*
 * Builds a firmware map whose zone A and zone B binaries share the given major, minor and revision
 * numbers.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;

import java.util.HashMap;
import java.util.Map;

public class MockFirmwareBinaryMap extends FirmwareBinaryMap {
  public static MockFirmwareBinaryMap createMock(int majorVersion, int minorVersion, int revision) {

    MockFirmwareBinaryZoneA binaryA;
    MockFirmwareBinaryZoneB binaryB;
    binaryA = new MockFirmwareBinaryZoneA(majorVersion, minorVersion, revision);
    binaryB = new MockFirmwareBinaryZoneB(majorVersion, minorVersion, revision);

    Map<Zone, FirmwareBinary> zoneFwMap = new HashMap<Zone, FirmwareBinary>();
    // Each binary is keyed by its own zone() value.
    zoneFwMap.put(binaryA.zone(), binaryA);
    zoneFwMap.put(binaryB.zone(), binaryB);

    return new MockFirmwareBinaryMap(zoneFwMap);
  }

  /**
   * Private, so createMock is the only way to obtain an instance.
   */
  private MockFirmwareBinaryMap(Map<Zone, FirmwareBinary> zoneFwMap) {
    super(zoneFwMap);
  }
}
