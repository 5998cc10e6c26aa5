/*
 * Scans for Bluetooth LE sensors through BluetoothAdapter.startLeScan in alternating scan and
 * pause periods driven by a Handler, and reports valid sensors as ScanItems to one registered
 * callback. startScan stores the callback, cancels any earlier cycle with stopScan and posts
 * resumeScan. resumeScan and pauseScan then schedule each other until stopScan removes both.
 * onLeScan filters by device name, parses the raw scan record into an AdvertisementPacket and
 * passes the result on under a lock.
 */
package com.dortario.airqualityapp.generalhome.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItemFactory;

public class SensorScannerForPreLollipop implements SensorScanner, BluetoothAdapter.LeScanCallback {

    private static SensorScannerForPreLollipop mInstance;
    /* Member variables */
    private final String TAG = "SensorScannerForKitKat";
    /* -- Runnables for scan pause/resume implementation-- */
    private static Handler mScanHandler;
    private SensorScanCallback mSensorScanCallback;
    private final Object foundSensorLock = new Object();
    private final BluetoothAdapter mBluetoothAdapter;

    private SensorScannerForPreLollipop(final BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = Preconditions.checkNotNull(bluetoothAdapter);
        AirComfortApplication.logDiffSinceStart("SensorScannerForPreLollipop");
    }

    /**
     * Creates the instance on the first call only; the adapter given to any later call is ignored.
     */
    public static SensorScannerForPreLollipop getInstance(final BluetoothAdapter sBluetoothAdapter) {
        if (mInstance == null) {
            mInstance = new SensorScannerForPreLollipop(sBluetoothAdapter);
        }
        return mInstance;
    }

    @Override
    public void startScan(final SensorScanCallback sensorScanCallback) throws
            IllegalStateException {
        // Stored before the Bluetooth check, so the callback is kept even if the call throws.
        mSensorScanCallback = Preconditions.checkNotNull(sensorScanCallback);
        if (!mBluetoothAdapter.isEnabled()) {
            // Scanning can't be started without bluetooth being ON. There is no point in starting
            // the scanning thread.
            throw new IllegalStateException("BT Adapter is not turned ON");
        }
        // Start scanning
        stopScan();
        // Bound to the calling thread's Looper, so the whole scan cycle runs on that thread.
        mScanHandler = new Handler();
        mScanHandler.post(resumeScan);
    }

    @Override
    public void stopScan() throws IllegalStateException {
        if (mScanHandler == null) {
            return;
        }
        // Stops the current scan period, then cancels both pending runnables so no further period
        // begins.
        mBluetoothAdapter.stopLeScan(this);
        // Ensure you remove all callback calls
        mScanHandler.removeCallbacks(resumeScan);
        mScanHandler.removeCallbacks(pauseScan);
    }

    /**
     * Given Android BLE scanner's strict requirements of scan call interval, we limit scanning to
     * run for {@link SensorScanner#SCAN_INTERVAL} then pause for {@link SensorScanner#STOP_INTERVAL}.
     */
    private final Runnable resumeScan = new Runnable() {
        @Override
        public void run() {
            try {
                mBluetoothAdapter.startLeScan(SensorScannerForPreLollipop.this);
                // pauseScan fires 10000 ms after the scan starts, and the next resume follows 2000
                // ms after that.
                mScanHandler.postDelayed(pauseScan, SensorScanner.SCAN_INTERVAL);
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.getMessage());
                // On failure, stopScan cancels any queued runnable, which ends the cycle.
                stopScan();
            }

        }
    };

    private final Runnable pauseScan = new Runnable() {
        @Override
        public void run() {
            try {
                mBluetoothAdapter.stopLeScan(SensorScannerForPreLollipop.this);
                mScanHandler.postDelayed(resumeScan, SensorScanner.STOP_INTERVAL);
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.getMessage());
                stopScan();
            }
        }
    };

    @Override
    public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[]
            scanRecord) {
        // A name outside SensorValidity's list, or a null name, is dropped before any parsing.
        if (!SensorValidity.isValid(bluetoothDevice.getName())) {
            Log.e(TAG, "Invalid sensor - " +
                    bluetoothDevice.getAddress());
            return;
        }
        try {
            final AdvertisementPacket advertisementPacket = AdvertisementPacket
                    .verifyThenCreate(scanRecord);
            // Errors from parsing or from ScanItem creation are logged below, and only this
            // advertisement is skipped.
            onSensorFound(ScanItemFactory.createConcreteSensor(bluetoothDevice, advertisementPacket));
        } catch (Exception e){
            Log.e(TAG, "Invalid sensor - " +
                    bluetoothDevice.getAddress()+ " "+ e.getMessage());
        }
    }

    private void onSensorFound(final ScanItem scanItem) {
        // The lock keeps callback invocations from separate scan events from overlapping.
        synchronized (foundSensorLock) {
            mSensorScanCallback.onSensorFound(scanItem);
        }
    }

}
