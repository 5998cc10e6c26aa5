/*
 * Wraps an RxAndroidBle client in one shared instance and turns its reactive streams into calls on
 * a list of listeners. Callers drive a sequence: register a listener, scan, connect to one MAC
 * address, discover a service, look up a characteristic, then read, write or subscribe to it. Each
 * step's result reaches a listener method together with the objects the next step needs. The
 * state, scan and connection subscriptions are kept in their own fields. The per-connection
 * operations share one CompositeDisposable, which disconnect clears.
 */
package com.dortario.airqualityapp.generalhome.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.dortario.airqualityapp.generalhome.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleManager {

    private static final String TAG = "BleManager";
    /**
     * Plain ArrayList walked by for-each in every callback. A listener must not register or
     * unregister from inside a callback, because changing the list mid-iteration throws
     * ConcurrentModificationException.
     */
    private List<BleManagerListener> listeners = new ArrayList<>();
    /**
     * Holds service and characteristic discovery, reads, writes and notification streams. clear in
     * disconnect disposes them all but leaves the composite usable for later adds.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private RxBleClient rxBleClient;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Set as soon as connect starts, before the link is up, and reset to null only by disconnect,
     * which reports it to listeners first.
     */
    private String connectedMacAddress;

    /**
     * These three live outside compositeDisposable, so its clear does not touch them; each has its
     * own dispose point.
     */
    private Disposable rxBleStateDisposable;
    private Disposable scanDisposable;
    private Disposable connectionDisposable;



    private static BleManager sharedInstance;

    private BleManager(Context context) {
        rxBleClient  = RxBleClient.create(context);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * The first caller's Context builds the client; Contexts passed later are ignored.
     */
    public static BleManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new BleManager(context);
        }
        return sharedInstance;
    }

    /**
     * Registering a listener twice only logs a warning. The adapter-state stream starts on the
     * first registration and restarts whenever the previous one was disposed. One subscription
     * feeds all listeners: registering A then B creates one stream, not two.
     */
    public void registerListener (BleManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        } else {
            Logger.w(TAG, "registerListener warning. already registered.");
        }

        if (rxBleStateDisposable == null || rxBleStateDisposable.isDisposed()) {
            rxBleStateDisposable = rxBleClient.observeStateChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<RxBleClient.State>() {
                        @Override
                        public void accept(RxBleClient.State state) {
                            for (BleManagerListener listener : listeners) {
                                listener.onStateChange(state);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            if (compositeDisposable.isDisposed()) return;
                            for (BleManagerListener listener : listeners) {
                                listener.onStateChangeError(throwable);
                            }
                        }
                    });
        }
    }

    /**
     * With A and B registered, removing A keeps the state stream, and removing B empties the list
     * and disposes it. Registering C afterwards starts a fresh stream, because isDisposed is then
     * true. Removing an absent listener still runs the size check.
     */
    public void unregisterListener (BleManagerListener listener) {
        if (listeners.remove(listener)) {
            Logger.d(TAG, "unregisterListener success");
        } else {
            Logger.w(TAG, "unregisterListener failed. You don't belong to subscribers");
        }

        if (listeners.size() <= 0) {
            if (rxBleStateDisposable != null) {
                rxBleStateDisposable.dispose();
            }
        }
    }

    /**
     * Cancels classic discovery and disposes any earlier scan, so only one scan feeds listeners.
     * Each ScanResult arrives on its own through onScanDiscovery; which devices are found depends
     * on the ScanFilter passed in.
     */
    public void startScanning(ScanFilter scanFilter) {
        bluetoothAdapter.cancelDiscovery();
        rxBleClient.getBondedDevices().clear();

        // Balanced mode is the platform's middle setting between scan latency and power use.
        final ScanSettings scanSettings = new ScanSettings
                .Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .build();
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        scanDisposable = rxBleClient
                .scanBleDevices(scanSettings, scanFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ScanResult>() {
            @Override
            public void accept(ScanResult scanResult) throws Exception {
                for (BleManagerListener listener : listeners) {
                    listener.onScanDiscovery(scanResult);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (compositeDisposable.isDisposed()) return;
                for (BleManagerListener listener : listeners) {
                    listener.onScanError(throwable);
                }
            }
        });

    }

    /**
     * Listeners get onScanStop even when no scan is running. Both connect and disconnect call
     * this, so they emit onScanStop too. The field is not nulled; disposing an already disposed
     * Disposable does nothing.
     */
    public void stopScanning() {
        for (BleManagerListener listener : listeners) {
            listener.onScanStop();
        }
        if (scanDisposable != null) {
            scanDisposable.dispose();
        } else {
            Logger.d(TAG, "stopScanning. nothing to dispose");
        }
    }

    /**
     * Returns true without touching the adapter when it is already in the requested state, e.g. yn
     * true while Bluetooth is on. Otherwise it returns the adapter's enable or disable result,
     * which tells whether the change was started, not whether it finished.
     */
    public boolean setBluetooth(boolean yn) {
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (yn && !isEnabled) {
           return bluetoothAdapter.enable();
        } else if (!yn && isEnabled) {
            return bluetoothAdapter.disable();
        }
        return true;
    }

    /**
     * Scanning stops before connecting. A null device is reported as onConnectError with a null
     * throwable, so listeners must accept null there. Any earlier connection is disposed first, so
     * one link is held at a time. The timeout is in milliseconds (10000 gives 10 seconds). false
     * is the autoConnect flag, so a direct connection is attempted.
     */
    public void connect(final String macAddress, long timeout) {
        stopScanning();
        final RxBleDevice bleDevice = rxBleClient.getBleDevice(macAddress);

        if (bleDevice == null) {
            for (BleManagerListener listener : listeners) {
                listener.onConnectError(null, macAddress);
            }
            return;
        }
        if (connectionDisposable != null) {
            connectionDisposable.dispose();
        }
        // Recorded before the connection succeeds, so after a failed attempt disconnect still
        // reports this address.
        connectedMacAddress = macAddress;
        connectionDisposable = bleDevice.establishConnection(false, new Timeout(timeout, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBleConnection>() {
                    @Override
                    public void accept(RxBleConnection rxBleConnection) throws Exception {
                        for (BleManagerListener listener : listeners) {
                            listener.onConnected(rxBleConnection);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (compositeDisposable.isDisposed()) return;
                        for (BleManagerListener listener : listeners) {
                            listener.onConnectError(throwable, macAddress);
                        }
                    }
                });
    }

    /**
     * Listeners hear onDisconnect before the address is cleared. Then the connection and scan are
     * disposed, and stopping the scan also fires onScanStop. Clearing the composite cancels every
     * pending discovery, read, write and notification stream, while the adapter-state subscription
     * stays active.
     */
    public void disconnect() {
        for (BleManagerListener listener : listeners) {
            listener.onDisconnect(connectedMacAddress);
        }

        if (connectionDisposable != null) {
            connectionDisposable.dispose();
        } else {
            Logger.d(TAG, "disconnect. nothing to dispose");
        }
        stopScanning();
        connectedMacAddress = null;

        // An UndeliverableException raised while the composite disposes its members is printed
        // rather than thrown, so the adapter cleanup below still runs.
        try {
            if (!compositeDisposable.isDisposed()) {
                compositeDisposable.clear();
            }
        } catch (UndeliverableException undeliverableException) {
            undeliverableException.printStackTrace();
        }

        bluetoothAdapter.cancelDiscovery();
        rxBleClient.getBondedDevices().clear();
    }

    /**
     * Listeners hear onServiceDiscovery only when a service with serviceUUID is present, and then
     * receive the whole RxBleDeviceServices for the next lookup. If that service is absent, no
     * listener method is called at all. The timeout is in milliseconds.
     */
    public void discoverServiceForConnection(final RxBleConnection rxBleConnection, final UUID serviceUUID, long timeout) {
        Disposable disposable = rxBleConnection.discoverServices(timeout, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxBleDeviceServices>() {
                    @Override
                    public void accept(RxBleDeviceServices rxBleDeviceServices) throws Exception {
                        for (BluetoothGattService service : rxBleDeviceServices.getBluetoothGattServices()) {
                            if (service.getUuid().equals(serviceUUID)) {
                                for (BleManagerListener listener : listeners) {
                                    listener.onServiceDiscovery(rxBleDeviceServices, rxBleConnection);
                                }
                                // Stops at the first match, so listeners are told once even if the
                                // same UUID appears twice.
                                break;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (compositeDisposable.isDisposed()) return;
                        for (BleManagerListener listener : listeners) {
                            listener.onServiceDiscoveryError(throwable, serviceUUID);
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Looks up one characteristic in services already discovered. The result goes to
     * onCharacteristicDiscovery with the same services and connection, so a listener can go on to
     * read, write or subscribe; a failed lookup reaches the error consumer.
     */
    public void discoverCharacteristicForService(final RxBleConnection rxBleConnection, final RxBleDeviceServices rxBleDeviceServices, final UUID characteristicUUID) {
        Disposable disposable = rxBleDeviceServices.getCharacteristic(characteristicUUID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BluetoothGattCharacteristic>() {
                    @Override
                    public void accept(BluetoothGattCharacteristic bluetoothGattCharacteristic) throws Exception {
                        for (BleManagerListener listener : listeners) {
                            listener.onCharacteristicDiscovery(bluetoothGattCharacteristic, rxBleDeviceServices, rxBleConnection);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        for (BleManagerListener listener : listeners) {
                            if (compositeDisposable.isDisposed()) return;
                            listener.onCharacteristicDiscoveryError(throwable, characteristicUUID);
                        }
                    }
                });

        compositeDisposable.add(disposable);
    }

    /**
     * One read per call. Listeners get the raw bytes plus the characteristic, services and
     * connection, and errors are keyed by the characteristic's UUID. The subscription joins the
     * composite, so disconnect cancels a read that is still pending.
     */
    public void readValueForCharacteristic(final BluetoothGattCharacteristic bluetoothGattCharacteristic,
                                             final RxBleDeviceServices rxBleDeviceServices,
                                             final RxBleConnection rxBleConnection) {
        Disposable disposable = rxBleConnection.readCharacteristic(bluetoothGattCharacteristic)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] value) throws Exception {
                        for (BleManagerListener listener : listeners) {
                            listener.onCharacteristicRead(value,  bluetoothGattCharacteristic, rxBleDeviceServices, rxBleConnection);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        for (BleManagerListener listener : listeners) {
                            if (compositeDisposable.isDisposed()) return;
                            listener.onCharacteristicReadError(throwable, bluetoothGattCharacteristic.getUuid());
                        }
                    }
                });

        compositeDisposable.add(disposable);
    }

    /**
     * Listeners get the byte array the library emits for the finished write, along with the
     * context objects. A write still pending is cancelled by disconnect.
     */
    public void writeValueForCharacteristic(final byte[] value,
                                            final BluetoothGattCharacteristic bluetoothGattCharacteristic,
                                            final RxBleDeviceServices rxBleDeviceServices,
                                            final RxBleConnection rxBleConnection) {

        Disposable disposable = rxBleConnection.writeCharacteristic(bluetoothGattCharacteristic, value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) throws Exception {
                        for (BleManagerListener listener : listeners) {
                            listener.onCharacteristicWrite(bytes,  bluetoothGattCharacteristic, rxBleDeviceServices, rxBleConnection);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (compositeDisposable.isDisposed()) return;
                        for (BleManagerListener listener : listeners) {
                            listener.onCharacteristicWriteError(throwable, bluetoothGattCharacteristic.getUuid());
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Works on two levels: setupNotification emits an inner Observable once notifications are set
     * up. doOnNext calls onSubscribe before that inner stream is subscribed, and then each
     * notification's bytes go to onReceiveNotification. Both disposables join the composite, so
     * disconnect stops the flow. Errors from the setup and from the stream both end in
     * onReceiveNotificationError.
     */
    public void subscribeToCharacteristic(
            final BluetoothGattCharacteristic bluetoothGattCharacteristic,
            final RxBleDeviceServices rxBleDeviceServices,
            final RxBleConnection rxBleConnection) {

        Disposable disposable = rxBleConnection.setupNotification(bluetoothGattCharacteristic)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<Observable<byte[]>>() {
                @Override
                public void accept(Observable<byte[]> observable) throws Exception {
                    for (BleManagerListener listener : listeners) {
                        listener.onSubscribe(bluetoothGattCharacteristic.getUuid(), rxBleDeviceServices, rxBleConnection);
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Observable<byte[]>>() {
                @Override
                public void accept(final Observable<byte[]> observable) throws Exception {
                    Disposable disposable1 = observable
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<byte[]>() {
                                @Override
                                public void accept(byte[] bytes) throws Exception {
                                    for (BleManagerListener listener : listeners) {
                                        listener.onReceiveNotification(
                                                bytes,
                                                bluetoothGattCharacteristic.getUuid(),
                                                rxBleDeviceServices, rxBleConnection
                                        );
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (compositeDisposable.isDisposed()) return;
                                    for (BleManagerListener listener : listeners) {
                                        listener.onReceiveNotificationError(throwable, bluetoothGattCharacteristic.getUuid());
                                    }
                                }
                            });

                    compositeDisposable.add(disposable1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (compositeDisposable.isDisposed()) return;
                    for (BleManagerListener listener : listeners) {
                        listener.onReceiveNotificationError(throwable, bluetoothGattCharacteristic.getUuid());
                    }
                }
            });
        compositeDisposable.add(disposable);
    }


    /**
     * Calls driven by stream results and errors arrive on the main thread, in registration order.
     * onScanStop, onDisconnect and the null-device onConnectError run on whatever thread called
     * the manager.
     */
    public interface BleManagerListener {
        void onStateChange(RxBleClient.State state);
        void onStateChangeError(Throwable throwable);
        void onScanDiscovery(ScanResult scanResult);
        void onScanError(Throwable throwable);
        void onScanStop();
        void onConnected(RxBleConnection rxBleConnection);
        void onConnectError(Throwable throwable, String macAddress);
        void onDisconnect(String macAddress);
        void onServiceDiscovery(RxBleDeviceServices rxBleDeviceServices, RxBleConnection rxBleConnection);
        void onServiceDiscoveryError(Throwable throwable, UUID serviceUUID);
        void onCharacteristicDiscovery(BluetoothGattCharacteristic bluetoothGattCharacteristic, RxBleDeviceServices rxBleDeviceServices, RxBleConnection rxBleConnection);
        void onCharacteristicDiscoveryError(Throwable throwable, UUID characteristicUUID);
        void onCharacteristicRead(byte[] value, BluetoothGattCharacteristic bluetoothGattCharacteristic, RxBleDeviceServices rxBleDeviceServices, RxBleConnection rxBleConnection);
        void onCharacteristicReadError(Throwable throwable, UUID characteristicUUID);
        void onCharacteristicWrite(byte[] value, BluetoothGattCharacteristic bluetoothGattCharacteristic, RxBleDeviceServices rxBleDeviceServices, RxBleConnection rxBleConnection);
        void onCharacteristicWriteError(Throwable throwable, UUID characteristicUUID);
        void onSubscribe(UUID characteristicUUID, RxBleDeviceServices rxBleDeviceServices, RxBleConnection rxBleConnection);
        void onReceiveNotification(byte[] value, UUID characteristicUUID, RxBleDeviceServices rxBleDeviceServices, RxBleConnection rxBleConnection);
        void onReceiveNotificationError(Throwable throwable, UUID characteristicUUID);
    }
}
