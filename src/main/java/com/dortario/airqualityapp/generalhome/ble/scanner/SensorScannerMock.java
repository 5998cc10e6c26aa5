/*
 * Stands in for a real scanner. startScan reports two fixed ScanItems to the callback on the
 * calling thread before it returns, and stopScan does nothing.
 */
package com.dortario.airqualityapp.generalhome.ble.scanner;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItemFactory;

/**
 * Reports mock discovered scan items through the callback when scanning starts. Used to test out various
 * UI implementations and interactions without requiring actual discovery.
 */
public class SensorScannerMock implements SensorScanner {

    private static SensorScannerMock mInstance;

    private SensorScanCallback mSensorScanCallback;


    /**
     * Lazily created shared instance, returned as the SensorScanner interface.
     */
    public static SensorScanner getInstance() {
        if (mInstance == null) {
            mInstance = new SensorScannerMock();
        }
        return mInstance;
    }

    @Override
    public void startScan(final SensorScanCallback sensorScanCallback) throws IllegalStateException {
        // Each call replaces the callback and reports the same two items again, so repeated calls
        // produce duplicates.
        mSensorScanCallback = Preconditions.checkNotNull(sensorScanCallback);
        showTestScanItems();
    }

    private void showTestScanItems() {
        final ScanItem concreteSensor1 = ScanItemFactory.createConcreteSensor("11:22:33:44:55:66",
                "Air Comfort Test Sensor", DeviceType.AIR_COMFORT_TI);
        final ScanItem concreteSensor2 = ScanItemFactory.createConcreteSensor("66:55:44:33:22:11",
                "Air Quality Test Sensor", DeviceType.AIR_QUALITY);
        // Items are reported in a fixed order, with the Air Comfort item first.
        mSensorScanCallback.onSensorFound(concreteSensor1);
        mSensorScanCallback.onSensorFound(concreteSensor2);
    }

    @Override
    public void stopScan() throws IllegalStateException {
        // Nothing to do here!
    }
}
