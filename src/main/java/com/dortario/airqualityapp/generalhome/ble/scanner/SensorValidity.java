package com.dortario.airqualityapp.generalhome.ble.scanner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SensorValidity {
    private static final Set<String> VALID_SENSSOR_NAMES =
            new HashSet<>(Arrays.asList("Air Comfort", "Air Quality", "Soil Quality"));

    /**
     * Checks the discovered device's name against the known sensor names
     *
     * @return true if this sensor is valid, false otherwise
     */
    public static boolean isValid(final String deviceName) {
        // The whole name must match exactly, with case; a null name returns false.
        return VALID_SENSSOR_NAMES.contains(deviceName);
    }
}
