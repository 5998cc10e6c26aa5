/*
 * Holds the firmware binary for each zone of one device type. Version queries use only the zone A
 * entry, so getVersion and isVersionNewerThan throw NullPointerException when zone A is absent.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;

import java.util.HashMap;
import java.util.Map;

public class FirmwareBinaryMap {
  private final Map<Zone, FirmwareBinary> mZoneMap;

  /**
   * The given map is stored as is, without copying, so later changes to it show here; null is
   * rejected.
   */
  public FirmwareBinaryMap(Map<Zone, FirmwareBinary> zoneMap) {
    mZoneMap = Preconditions.checkNotNull(zoneMap);
  }

  public FirmwareBinaryMap() {
    mZoneMap = new HashMap<Zone, FirmwareBinary>();
  }

  public void put(Zone zone, FirmwareBinary binary) {
    mZoneMap.put(zone, binary);
  }

  public String getVersion() {
    return getZoneA().versionName();
  }

  private FirmwareBinary getZoneA() {
    return mZoneMap.get(Zone.A);
  }

  public FirmwareBinary getBinary(Zone zone) {
    return mZoneMap.get(zone);
  }

  public boolean isVersionNewerThan(String version) {
    return getZoneA().isVersionNewerThan(version);
  }

  public boolean isEmpty(){
    return mZoneMap.isEmpty();
  }

  @Override
  public String toString() {
    return mZoneMap.toString();
  }
}
