package com.dortario.airqualityapp.generalhome.ble.scanner;

import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;

/**
 * Custom implementations need to:
 * <ul>
 * <li>Ensure that repeated calls to startScan don't cause any adverse scenarios.</li>
 * </ul>
 */
public interface SensorScanner {

    /**
     * Both intervals are in milliseconds, as passed to Handler.postDelayed; one full cycle is 10 s
     * of scanning plus 2 s paused.
     */
    int STOP_INTERVAL = 2 * 1000; // 2 sec

    int SCAN_INTERVAL = 10 * 1000;// 10 sec

    void startScan(SensorScanCallback sensorScanCallback) throws IllegalStateException;

    void stopScan() throws IllegalStateException;

    /**
     * Event callback for when a SensorState has been found during scanning
     */
    interface SensorScanCallback {
        void onSensorFound(ScanItem item);
    }
}
