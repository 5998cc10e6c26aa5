/*
 * Provisions a BLE gateway with Wi-Fi settings and user credentials by running one long chain of
 * asynchronous BleManager callbacks. Each callback finishes one step (scan, connect, service
 * discovery, characteristic discovery, subscribe, write) and starts the next, so the order is set
 * by which characteristic UUID completes: notifications on 2009, then writes to 2001, 2003 and
 * 2002, notifications on 2012, then writes to 2010 and 2011. Every step records mPrevState and
 * mCurrentState and reports the change to the one OnGatewayStateChangeListener. That listener also
 * gets onFail for errors and onSuccess when the user notification reports 10. Callers must call
 * start, then connect after DISCOVERED, with provideCredentials called before the writes begin.
 */
package com.dortario.airqualityapp.generalhome.gatewayconnection;

import android.bluetooth.BluetoothGattCharacteristic;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.BleManager;
import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.util.UUID;

/**
 * Works as a process-wide singleton through getInstance; the BleManager it drives is held in a
 * static field, so even instances built with the public constructor share it.
 */
public class GatewayBleConnectionManager {



    /**
     * States passed to the listener. Their declared order roughly follows the provisioning
     * sequence, but the code sets them directly, so ordinal comparisons mean nothing.
     */
    public enum GatewayStatus {
        BLUETOOTH_OFF, SCANNING, DISCOVERED, REQUESTING_WIFI_CREDENTIALS,
        CONNECTING, CONNECTION_TIMED_OUT, DISCOVERING_SERVICES, DISCOVERING_CHARACTERISTICS, SERVICE_DISCOVERY_FAILED,
        SUBSCRIBING_TO_GATEWAY_WIFI_NOTIFICATION, SUBSCRIBING_TO_GATEWAY_USER_NOTIFICATION,
        WRITING_SSID, WRITING_ADDITIONAL_INFO, WRITING_PASSWORD, WRITE_WIFI_TIMEOUT,
        GATEWAY_CONNECTING_TO_NETWORK, GATEWAY_FAILED_TO_CONNECT_TO_NETWORK,
        WRITING_USER_CREDENTIALS, WRITE_USER_TIMEOUT,
        CHECKING_CREDENTIALS,
        SUCCESS, FAILED
    }

    /**
     * Both start as null, so the first transition (the SCANNING report from the first scanGateway)
     * reaches the listener with a null previous state.
     */
    private GatewayStatus mPrevState;
    private GatewayStatus mCurrentState;

    /**
     * Assigned only on the first getInstance call; a later call with a different BleManager is
     * ignored.
     */
    private static BleManager mBleManager;
    private static GatewayBleConnectionManager mInstance;

    /**
     * Single receiver of every state, success and failure callback; most paths call it without a
     * null check, so it must be set through start before any BLE activity begins.
     */
    private OnGatewayStateChangeListener mGatewayListener = null;

    private ScanResult mScanResult;
    private RxBleConnection mRxBleConnection;
    private RxBleDeviceServices mRxBleDeviceServices;
    /**
     * Set only by provideCredentials and read with getBytes() when the matching characteristic is
     * found; if one is still null at that moment, that callback throws a NullPointerException.
     */
    private String username;
    private String password;
    private String wifiSSID;
    private String wifiPassword;
    private String countryCode;

    /**
     * Status passed to onFail when the failure comes from the transport rather than from a gateway
     * notification value.
     */
    private int no_status = -1;
    /**
     * Lazy, unsynchronized creation: the bleManager argument matters only on the call that builds
     * the instance.
     */
    public static GatewayBleConnectionManager getInstance(BleManager bleManager) {
        if(mInstance == null) {
            mInstance = new GatewayBleConnectionManager();
            mBleManager = bleManager;
        }
        return mInstance;
    }

    public GatewayBleConnectionManager() {
    }

    /**
     * Drives the provisioning state machine. It is registered in start and unregistered in stop,
     * and each callback moves to the next BLE operation for the UUID it was given.
     */
    BleManager.BleManagerListener mBleManagerListener = new BleManager.BleManagerListener() {
        @Override
        public void onStateChange(RxBleClient.State bluetoothState) {
            // Any Bluetooth state other than READY is reported as BLUETOOTH_OFF; returning to
            // READY starts a fresh scan, not a resume of the earlier step.
            if(bluetoothState != RxBleClient.State.READY ) {
                mPrevState = mCurrentState;
                mCurrentState = GatewayStatus.BLUETOOTH_OFF;
                mGatewayListener.onStateChanged(mPrevState, mCurrentState);
            } else {
                scanGateway();
            }
        }

        @Override
        public void onStateChangeError(Throwable error) {
            Logger.e("gateBle", "state error");

        }

        @Override
        public void onScanStop() {

        }

        @Override
        public void onScanDiscovery(ScanResult scanResult) {
            // The state is reported before the scan result is stored, so a listener that calls
            // connect() from inside onStateChanged runs before mScanResult is set.
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.DISCOVERED;
            mGatewayListener.onStateChanged(mPrevState, mCurrentState);
            // Stores the result and stops scanning, so a later discovery replaces the earlier one
            // only if the scan is still running.
            setScanresult(scanResult);
        }

        @Override
        public void onScanError(Throwable error) {
            Logger.e("gateBle", "scan error");
        }

        @Override
        public void onConnected(RxBleConnection rxBleConnection) {
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.DISCOVERING_SERVICES;
            mGatewayListener.onStateChanged(mPrevState, mCurrentState);
            // After connecting, looks for service 2000 with a 15000L timeout; the result arrives
            // in onServiceDiscovery or onServiceDiscoveryError.
            mBleManager.discoverServiceForConnection(rxBleConnection, UUID.fromString("00002000-0000-1000-8000-00805f9b34fb"),15000L);
        }

        @Override
        public void onConnectError(Throwable error, String device) {
            Logger.e("gateBle", "connect error");
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.CONNECTION_TIMED_OUT;
            // Connect errors are reported as CONNECTION_TIMED_OUT whatever their cause, with the
            // error text, or a fixed message when the Throwable is null.
            mGatewayListener.onFail(mCurrentState, no_status, error != null ? error.toString() : "Failed to connect.");
        }

        @Override
        public void onDisconnect(String device) {
            // Any disconnect reaching this listener is reported as a failure with an empty
            // message, whatever state the flow was in.
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.CONNECTION_TIMED_OUT;
            mGatewayListener.onFail(mCurrentState, no_status, "");
        }

        @Override
        public void onServiceDiscovery(RxBleDeviceServices rx_serv, RxBleConnection rxBleConnection) {
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
            mGatewayListener.onStateChanged(mPrevState, mCurrentState);
            // The first characteristic looked up is 2009, which the flow subscribes to before any
            // write.
            mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002009-0000-1000-8000-00805f9b34fb"));

        }

        @Override
        public void onServiceDiscoveryError(Throwable error, UUID serviceUUID) {
            Logger.e("gateBle", "service error");
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.SERVICE_DISCOVERY_FAILED;
            mGatewayListener.onFail(mCurrentState, no_status, error.toString());
        }

        @Override
        public void onCharacteristicDiscovery(BluetoothGattCharacteristic bluetoothGattCharacteristic, RxBleDeviceServices rx_serv, RxBleConnection rxBleConnection) {
            // Each known UUID maps to one action: 2009 and 2012 are subscribed to, the rest are
            // written with one stored string. Unknown UUIDs are ignored and the chain stops there.
            switch (bluetoothGattCharacteristic.getUuid().toString()) {
                case "00002009-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.SUBSCRIBING_TO_GATEWAY_WIFI_NOTIFICATION;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.subscribeToCharacteristic(bluetoothGattCharacteristic, rx_serv, rxBleConnection);
                    break;
                case "00002001-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITING_SSID;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    // Writes the SSID as bytes in the platform default charset; the next step
                    // starts in onCharacteristicWrite for 2001.
                    mBleManager.writeValueForCharacteristic(wifiSSID.getBytes(),bluetoothGattCharacteristic,rx_serv,rxBleConnection);
                    break;
                case "00002003-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITING_ADDITIONAL_INFO;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    // The country code is written between the SSID and the Wi-Fi password, and is
                    // reported as WRITING_ADDITIONAL_INFO.
                    mBleManager.writeValueForCharacteristic(countryCode.getBytes(),bluetoothGattCharacteristic,rx_serv,rxBleConnection);
                    break;
                case "00002002-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITING_PASSWORD;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.writeValueForCharacteristic(wifiPassword.getBytes(),bluetoothGattCharacteristic,rx_serv,rxBleConnection);
                    break;
                case "00002012-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.SUBSCRIBING_TO_GATEWAY_USER_NOTIFICATION;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.subscribeToCharacteristic(bluetoothGattCharacteristic, rx_serv, rxBleConnection);
                    break;
                case "00002010-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITING_USER_CREDENTIALS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    // The username and password writes both report WRITING_USER_CREDENTIALS, so
                    // the listener sees a WRITING_USER_CREDENTIALS to WRITING_USER_CREDENTIALS
                    // transition between them.
                    mBleManager.writeValueForCharacteristic(username.getBytes(),bluetoothGattCharacteristic,rx_serv,rxBleConnection);
                    break;
                case "00002011-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITING_USER_CREDENTIALS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.writeValueForCharacteristic(password.getBytes(),bluetoothGattCharacteristic,rx_serv,rxBleConnection);
                    break;
            }

        }

        @Override
        public void onCharacteristicDiscoveryError(Throwable error, UUID characteristicUUID) {
            Logger.e("gateBle", "discovery error");
            // Reports FAILED without updating mPrevState or mCurrentState, so both fields keep the
            // state of the step that was running.
            mGatewayListener.onFail(GatewayStatus.FAILED, no_status, error.toString());
        }

        @Override
        public void onCharacteristicRead(byte[] value, BluetoothGattCharacteristic bluetoothGattCharacteristic, RxBleDeviceServices rx_serv, RxBleConnection rxBleConnection) {
        }

        @Override
        public void onCharacteristicReadError(Throwable error, UUID characteristicUUID) {
            Logger.e("gateBle", "charRead error");
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.FAILED;
            mGatewayListener.onFail(mCurrentState, no_status, error.toString());

        }

        @Override
        public void onCharacteristicWrite(byte[] value, BluetoothGattCharacteristic bluetoothGattCharacteristic, RxBleDeviceServices rx_serv, RxBleConnection rxBleConnection) {
            // Each completed write starts discovery of the next characteristic in the chain: 2001
            // leads to 2003, 2003 to 2002, 2002 to 2012 and 2010 to 2011. Writes to other UUIDs
            // move nothing forward.
            switch (bluetoothGattCharacteristic.getUuid().toString()) {
                case "00002001-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002003-0000-1000-8000-00805f9b34fb"));
                    break;
                case "00002003-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002002-0000-1000-8000-00805f9b34fb"));
                    break;
                case "00002002-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    // After the Wi-Fi password, the next characteristic is the 2012 notification
                    // rather than another write.
                    mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002012-0000-1000-8000-00805f9b34fb"));
                    break;
                case "00002010-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002011-0000-1000-8000-00805f9b34fb"));
                    // falls through: the credentials check state is reported after the username write too
                case "00002011-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.CHECKING_CREDENTIALS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    break;
            }
        }

        @Override
        public void onCharacteristicWriteError(Throwable error, UUID characteristicUUID) {
            Logger.e("gateBle", "charWrite error");
            // Wi-Fi writes (2001, 2003, 2002) fail as WRITE_WIFI_TIMEOUT, the username write as
            // WRITE_USER_TIMEOUT and the password write as FAILED; errors for any other UUID are
            // only logged.
            switch (characteristicUUID.toString()) {
                case "00002001-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                    mGatewayListener.onFail(mCurrentState, no_status, error.toString());
                    break;
                case "00002003-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                    mGatewayListener.onFail(mCurrentState, no_status, error.toString());
                    break;
                case "00002002-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                    mGatewayListener.onFail(mCurrentState, no_status, error.toString());
                    break;
                case "00002010-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.WRITE_USER_TIMEOUT;
                    mGatewayListener.onFail(mCurrentState, no_status, error.toString());
                    break;
                case "00002011-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.FAILED;
                    mGatewayListener.onFail(mCurrentState, no_status, error.toString());
                    break;
            }
        }

        @Override
        public void onSubscribe(UUID uuid, RxBleDeviceServices rx_serv, RxBleConnection rxBleConnection) {
            // A subscription on 2009 leads to the SSID write; a subscription on 2012 leads to the
            // username write. The listener is told GATEWAY_CONNECTING_TO_NETWORK at that point.
            switch (uuid.toString()) {
                case "00002009-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002001-0000-1000-8000-00805f9b34fb"));
                    break;
                case "00002012-0000-1000-8000-00805f9b34fb":
                    mPrevState = mCurrentState;
                    mCurrentState = GatewayStatus.GATEWAY_CONNECTING_TO_NETWORK;
                    mGatewayListener.onStateChanged(mPrevState, mCurrentState);
                    mBleManager.discoverCharacteristicForService(rxBleConnection, rx_serv, UUID.fromString("00002010-0000-1000-8000-00805f9b34fb"));
                    break;
            }
        }

        @Override
        public void onReceiveNotification(byte[] value, UUID characteristicUUID, RxBleDeviceServices rx_serv, RxBleConnection rxBleConnection) {
            switch (characteristicUUID.toString()) {
                case "00002009-0000-1000-8000-00805f9b34fb":
                    // Builds an int from the first one or two bytes with ByteArray.toUnsignedInt,
                    // passing 0 as the first argument when only one byte arrived; an empty array
                    // makes value[0] throw.
                    int wifiNotifValue = ByteArray.toUnsignedInt(value.length > 1 ?value[1] : 0, value[0]);
                    // On the Wi-Fi channel, 10, 0 and 2 change nothing. Every other value,
                    // including ones not listed, ends the flow as WRITE_WIFI_TIMEOUT with the
                    // received value passed as the status.
                    switch(wifiNotifValue) {
                        case 10:
                            break;
                        case 1:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, wifiNotifValue, "");
                            break;
                        case 3:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, wifiNotifValue, "");
                            break;
                        case 4:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, wifiNotifValue, "");
                            break;
                        case 5:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, wifiNotifValue, "");
                            break;
                        case 6:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, wifiNotifValue, "");
                            break;
                        case 2:
                        case 0:
                            break;
                        default:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_WIFI_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, wifiNotifValue, "");
                            break;
                    }
                    break;
                case "00002012-0000-1000-8000-00805f9b34fb":
                    int userNotifValue = ByteArray.toUnsignedInt(value.length > 1 ?value[1] : 0, value[0]);
                    // On the user channel, only 10 leads to onSuccess. 0 and 2 are ignored, and
                    // any other value fails as WRITE_USER_TIMEOUT.
                    switch (userNotifValue) {
                        case 10:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.SUCCESS;
                            mGatewayListener.onSuccess(mCurrentState);
                            break;
                        case 1:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_USER_TIMEOUT;
                            // User-channel failures pass the fixed status 9 for value 1 and 8 for
                            // any other value, not the received number.
                            mGatewayListener.onFail(mCurrentState, 9, "");
                            break;
                        case 0:
                        case 2:
                            break;
                        default:
                            mPrevState = mCurrentState;
                            mCurrentState = GatewayStatus.WRITE_USER_TIMEOUT;
                            mGatewayListener.onFail(mCurrentState, 8, "");
                            break;
                    }
                    break;
                default:
            }
        }

        @Override
        public void onReceiveNotificationError(Throwable error, UUID characteristicUUID) {
            // Notification stream errors on either channel are reported as CONNECTION_TIMED_OUT.
            mPrevState = mCurrentState;
            mCurrentState = GatewayStatus.CONNECTION_TIMED_OUT;
            mGatewayListener.onFail(mCurrentState, no_status, error.toString());
            Logger.e("gateBle", "Notif error");
        }
    };


    /**
     * Starting again while a listener is set first tells the old listener BLUETOOTH_OFF to FAILED,
     * then replaces it. The new listener must be set before scanGateway, which calls it without a
     * null check.
     */
    public void start(OnGatewayStateChangeListener l) {

        if(mGatewayListener != null) {
            mGatewayListener.onStateChanged(GatewayStatus.BLUETOOTH_OFF, GatewayStatus.FAILED);
        }
        mGatewayListener = l;
        // Registering before scanning ensures the discovery callback has a receiver; registering
        // twice depends on BleManager's handling of duplicates.
        mBleManager.registerListener(mBleManagerListener);
        scanGateway();
    }

    /**
     * Unregisters before disconnecting, so callbacks raised by this disconnect are not handled
     * here.
     */
    public void stop() {
        mBleManager.unregisterListener(mBleManagerListener);
        mBleManager.disconnect();
    }

    /**
     * Keeps the listener registered, unlike stop, so onDisconnect can still run and report a
     * failure.
     */
    public void disconnect() {
        mBleManager.disconnect();
    }

    /**
     * Only stores the values; they are read later as each matching characteristic is discovered,
     * so they must be set before connect starts the chain.
     */
    public void provideCredentials(String username, String password, String wifiSSID, String wifiPassword, String countryCode) {
        this.username = username;
        this.password = password;
        this.wifiSSID = wifiSSID;
        this.wifiPassword = wifiPassword;
        this.countryCode = countryCode;
    }

    /**
     * Stores the connection and services that continueWriteSSID reads.
     */
    private void provideRxBle(RxBleConnection rxBleConnection, RxBleDeviceServices rx_serv) {
        mRxBleConnection = rxBleConnection;
        mRxBleDeviceServices = rx_serv;
    }

    /**
     * Starts the chain at the SSID characteristic using the stored connection; without
     * provideRxBle beforehand, both arguments are null.
     */
    private void continueWriteSSID() {
        mPrevState = mCurrentState;
        mCurrentState = GatewayStatus.DISCOVERING_CHARACTERISTICS;
        mGatewayListener.onStateChanged(mPrevState, mCurrentState);
        mBleManager.discoverCharacteristicForService(mRxBleConnection, mRxBleDeviceServices, UUID.fromString("00002001-0000-1000-8000-00805f9b34fb"));
    }

    /**
     * Reports SCANNING and scans only for devices whose advertised name matches the filter;
     * matches arrive in onScanDiscovery.
     */
    public void scanGateway() {
        mPrevState = mCurrentState;
        mCurrentState = GatewayStatus.SCANNING;
        mGatewayListener.onStateChanged(mPrevState, mCurrentState);
        mBleManager.startScanning(new ScanFilter.Builder().setDeviceName("ibebotGateway").build());
    }

    /**
     * Unlike the other transitions, this one checks the listener for null, and it starts no BLE
     * operation.
     */
    public void requestWifiCredentials() {
        mPrevState = mCurrentState;
        mCurrentState = GatewayStatus.REQUESTING_WIFI_CREDENTIALS;
        if(mGatewayListener != null) {
            mGatewayListener.onStateChanged(mPrevState, mCurrentState);
        }
    }

    /**
     * Public, so a caller can also inject a result; either way the running scan is stopped.
     */
    public void setScanresult(ScanResult scanresult) {
        mScanResult = scanresult;
        mBleManager.stopScanning();
    }

    /**
     * Requires a stored scan result, since the MAC address comes from mScanResult; calling it
     * before DISCOVERED throws a NullPointerException. The 15000L value is passed to BleManager as
     * the connect timeout.
     */
    public void connect() {
        mPrevState = mCurrentState;
        mCurrentState = GatewayStatus.CONNECTING;
        mGatewayListener.onStateChanged(mPrevState, mCurrentState);
        mBleManager.connect(mScanResult.getBleDevice().getMacAddress(), 15000L);
    }

    /**
     * onFail's status is no_status (-1) for transport errors, the decoded value for Wi-Fi
     * notifications, and 8 or 9 for user notifications.
     */
    public interface OnGatewayStateChangeListener {
        void onStateChanged(GatewayStatus previousState, GatewayStatus currentState);
        void onSuccess(GatewayStatus currentState);
        void onFail(GatewayStatus currentState, int status, String error);
    }

}
