/*
 * Reads the AIR_COMFORT_TI firmware entry through the injected reader and checks
 * isVersionNewerThan against reported versions, which compare each dot-separated part as a number.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule behind the Upgrade page's flags and the Menu's red Upgrade card: the firmware bundled
 * in the assets against the version a sensor reported.
 */
@RunWith(AppTestRunner.class)
public class FirmwareVersionCompareTest {

    private FirmwareBinaryMap airComfort;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        airComfort = Injection.provideFirmwareVersionReader(RuntimeEnvironment.getApplication())
                .read(DeviceType.AIR_COMFORT_TI);
    }

    @Test
    public void bundledVersionIsComparedPartByPartAsNumbers() {
        // Every comparison below is made against this bundled version.
        assertEquals("0.7.2", airComfort.getVersion());
        assertTrue(airComfort.isVersionNewerThan("0.7.1"));
        assertTrue(airComfort.isVersionNewerThan("0.6.9"));
        assertFalse(airComfort.isVersionNewerThan("0.7.2"));
        // 10 is greater than 2 as a number, so 0.7.10 counts as newer than the bundled 0.7.2; a
        // text comparison would give the opposite.
        assertFalse(airComfort.isVersionNewerThan("0.7.10"));
        assertFalse(airComfort.isVersionNewerThan("1.0.0"));
    }

    @Test
    public void missingOrShortReportedVersionsCountAsOlderOrArePadded() {
        // A sensor with no reported version always counts as older.
        assertTrue(airComfort.isVersionNewerThan(null));
        assertTrue(airComfort.isVersionNewerThan(""));
        // Padded to 0.7.0, which is older than 0.7.2, while "1" becomes 1.0.0, which is newer.
        assertTrue(airComfort.isVersionNewerThan("0.7"));
        assertFalse(airComfort.isVersionNewerThan("1"));
    }
}
