/*
 * Runs Bluetooth LE scanning in alternating scan and pause periods on an Android Handler, and
 * passes valid sensors to one registered callback as ScanItems. startScan stores the callback,
 * cancels any earlier cycle with stopScan and posts resumeScan. resumeScan starts the LE scan and
 * schedules pauseScan, which stops it and schedules resumeScan again, until stopScan removes both.
 * Each scan result is checked by device name and advertisement packet before it is reported.
 */
package com.dortario.airqualityapp.generalhome.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItemFactory;

import java.util.ArrayList;

/**
 * Initiates Android's Bluetooth LE scanning and waits for each BLE SensorState to be found. It will go through
 * cycles of scanning for {@link android.bluetooth.le.ScanSettings#SCAN_MODE_LOW_LATENCY} 10 seconds and then pausing for 2 seconds continuously until API
 * call to stop method is made. This enables to run Scan for longer period of time.
 */
public class SensorScannerForLollipop extends ScanCallback implements SensorScanner {

    private static SensorScannerForLollipop mInstance;
    /* Member variables */
    private final String TAG = "ScannerLollipop";
    /* -- Runnables for scan pause/resume implementation-- */
    private static Handler mScanHandler;
    /**
     * Replaced on every startScan, so only the latest callback receives results.
     */
    private SensorScanCallback mSensorScanCallback;
    private final Object foundSensorLock = new Object();
    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mLeScanner;

    private SensorScannerForLollipop(final BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = Preconditions.checkNotNull(bluetoothAdapter);
        // May be null here; startScan repeats the lookup before scanning.
        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        AirComfortApplication.logDiffSinceStart("SensorScannerForLollipop");
    }

    /**
     * Creates the instance on the first call only; the adapter given to any later call is ignored.
     */
    public static SensorScannerForLollipop getInstance(final BluetoothAdapter sBluetoothAdapter) {
        if (mInstance == null) {
            mInstance = new SensorScannerForLollipop(sBluetoothAdapter);
        }
        return mInstance;
    }

    @Override
    public void startScan(final SensorScanCallback sensorScanCallback) throws
            IllegalStateException {
        // Stored before the Bluetooth check, so the callback is kept even when the call throws.
        mSensorScanCallback = Preconditions.checkNotNull(sensorScanCallback);
        if (!mBluetoothAdapter.isEnabled()) {
            // Scanning can't be started without bluetooth being ON. There is no point in starting
            // the scanning thread.
            throw new IllegalStateException("BT Adapter is not turned ON");
        }
        if (mLeScanner == null) {
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        // Start scanning
        stopScan();
        // stopScan above has already cancelled any cycle on the old handler. The new Handler is
        // bound to the calling thread's Looper, so both runnables and their scan calls run on that
        // thread.
        mScanHandler = new Handler();
        mScanHandler.post(resumeScan);
    }

    @Override
    public void stopScan() throws IllegalStateException {
        // A null handler means no cycle was ever started, so there is nothing to stop.
        if (mScanHandler == null) {
            return;
        }
        try {
            // Any failure while stopping is printed and swallowed, so the pending runnables below
            // are still removed.
            mLeScanner.stopScan(SensorScannerForLollipop.this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ensure you remove all callback calls
            mScanHandler.removeCallbacks(resumeScan);
            mScanHandler.removeCallbacks(pauseScan);
        }
    }

    /**
     * Given Android BLE scanner's strict requirements of scan call interval, we limit scanning to
     * run for {@link SensorScanner#SCAN_INTERVAL} then pause for {@link SensorScanner#STOP_INTERVAL}.
     */
    private final Runnable resumeScan = new Runnable() {
        // An empty filter list lets the platform report every advertiser; filtering happens in
        // onScanResult instead.
        final ArrayList<ScanFilter> emptyFilter = new ArrayList<>();
        final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        @Override
        public void run() {
            try {
                mLeScanner.startScan(emptyFilter, settings, SensorScannerForLollipop.this);
                // Timing example: resumeScan at 0 ms schedules pauseScan at 10000 ms, which
                // schedules resumeScan at 12000 ms, giving 10 s of scanning in each 12 s cycle.
                mScanHandler.postDelayed(pauseScan, SensorScanner.SCAN_INTERVAL);
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.getMessage());
                if(mScanHandler == null) {
                    return;
                }
                // Cancelling both runnables ends the cycle after a failed start.
                mScanHandler.removeCallbacks(resumeScan);
                mScanHandler.removeCallbacks(pauseScan);
            }

        }
    };

    private final Runnable pauseScan = new Runnable() {
        @Override
        public void run() {
            try {
                mLeScanner.stopScan(SensorScannerForLollipop.this);
                mScanHandler.postDelayed(resumeScan, SensorScanner.STOP_INTERVAL);
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.getMessage());
                // A failed stop falls back to stopScan, which also removes any queued runnables.
                stopScan();
            }
        }
    };

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        final BluetoothDevice device = result.getDevice();
        final ScanRecord scanRecord = result.getScanRecord();
        // Results with a name outside SensorValidity's list (a missing name included) or with no
        // scan record are logged and dropped.
        if (!SensorValidity.isValid(device.getName()) || null == scanRecord) {
            Logger.e(TAG, "Invalid sensor - " +
                    device.getAddress());
            return;
        }
        try {
            final AdvertisementPacket advertisementPacket = AdvertisementPacket
                    .verifyThenCreate(result.getScanRecord().getBytes());
            // Any exception from parsing the packet or building the ScanItem is logged below, and
            // only this result is skipped.
            onSensorFound(ScanItemFactory.createConcreteSensor(device, advertisementPacket));
        } catch (Exception e){
            Logger.e(TAG, "Invalid sensor - " +
                    device.getAddress()+ " "+ e.getMessage());
        }

    }

    @Override
    public void onScanFailed(final int errorCode) {
        super.onScanFailed(errorCode);
    }

    private void onSensorFound(final ScanItem scanItem) {
        // The lock stops callback invocations from overlapping when results arrive close together.
        synchronized (foundSensorLock) {
            mSensorScanCallback.onSensorFound(scanItem);
        }
    }

}
