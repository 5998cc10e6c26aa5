// Stands in for the air link and the phone's Bluetooth stack between the app's BluetoothGatt and one
// simulated peripheral. Robolectric's ShadowBluetoothGatt answers every call at once, on the
// caller's thread, and never connects or notifies by itself; this link connects, hands each answer
// to the app later from the peripheral's radio thread (as a real stack does from its binder
// thread), lets the peripheral see what was written, and delivers its notifications.
package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One connection. Nothing reaches the app once the gatt is disconnected or closed, except the
 * disconnection itself.
 */
final class GattLink extends BluetoothGattCallback {

    /**
     * Time from connectGatt to the connected callback. The app keeps the BluetoothGatt that
     * connectGatt returns only after the call, so the callback must not come sooner.
     */
    private static final long CONNECT_DELAY_MS = 50;

    private final SimulatedDevice mDevice;
    private final BluetoothGatt mGatt;
    private final ShadowBluetoothGatt mShadow;
    private final ScheduledExecutorService mRadio;
    private final Map<UUID, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
    // Touched on the radio thread only.
    private final Set<UUID> mNotifying = new HashSet<>();
    private BluetoothGattCallback mApp;

    GattLink(SimulatedDevice device, BluetoothGatt gatt, ScheduledExecutorService radio) {
        mDevice = device;
        mGatt = gatt;
        mShadow = Shadows.shadowOf(gatt);
        mRadio = radio;
    }

    void open(final String address) {
        mApp = mShadow.getGattCallback();
        mShadow.setGattCallback(this);
        for (BluetoothGattService service : mDevice.buildServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                mCharacteristics.put(characteristic.getUuid(), characteristic);
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    mShadow.allowCharacteristicNotification(characteristic);
                }
            }
            mShadow.addDiscoverableService(service);
        }
        mRadio.schedule(() -> run(() -> {
            if (!mShadow.isClosed()) {
                mShadow.notifyConnection(address);
            }
        }), CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** Whether the app has turned on notifications of this characteristic on this connection. */
    boolean isNotifying(UUID characteristic) {
        return mNotifying.contains(characteristic);
    }

    /** Sends a notification after everything already queued on the radio. */
    void notify(final UUID uuid, byte[] value) {
        final byte[] sent = value.clone();
        post(() -> {
            BluetoothGattCharacteristic characteristic = mCharacteristics.get(uuid);
            if (!isLive() || characteristic == null || !mNotifying.contains(uuid)) {
                return;
            }
            characteristic.setValue(sent);
            if (Build.VERSION.SDK_INT >= 33) {
                mApp.onCharacteristicChanged(mGatt, characteristic, sent);
            } else {
                mApp.onCharacteristicChanged(mGatt, characteristic);
            }
        });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
        post(() -> {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mNotifying.clear();
                mDevice.onDisconnected();
            }
            if (!mShadow.isClosed()) {
                mApp.onConnectionStateChange(mGatt, status, newState);
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
        post(() -> {
            if (isLive()) {
                mApp.onServicesDiscovered(mGatt, status);
            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     byte[] value, int status) {
        read(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     int status) {
        read(characteristic);
    }

    private void read(final BluetoothGattCharacteristic characteristic) {
        post(() -> {
            if (!isLive()) {
                return;
            }
            byte[] value = mDevice.onRead(characteristic.getUuid());
            characteristic.setValue(value);
            if (Build.VERSION.SDK_INT >= 33) {
                mApp.onCharacteristicRead(mGatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
            } else {
                mApp.onCharacteristicRead(mGatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic, final int status) {
        // Taken now: the app may set another value on the same object before the radio runs.
        final byte[] written = copy(characteristic.getValue());
        post(() -> {
            if (!isLive()) {
                return;
            }
            mDevice.onWrite(GattLink.this, characteristic.getUuid(), written);
            characteristic.setValue(written);
            mApp.onCharacteristicWrite(mGatt, characteristic, status);
        });
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                                  final int status) {
        final byte[] written = copy(descriptor.getValue());
        post(() -> {
            if (!isLive()) {
                return;
            }
            if (SimulatedDevice.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                UUID characteristic = descriptor.getCharacteristic().getUuid();
                if (written.length > 0 && written[0] != 0) {
                    mNotifying.add(characteristic);
                } else {
                    mNotifying.remove(characteristic);
                }
            }
            mApp.onDescriptorWrite(mGatt, descriptor, status);
        });
    }

    private boolean isLive() {
        return mShadow.isConnected() && !mShadow.isClosed();
    }

    private void post(Runnable task) {
        mRadio.execute(() -> run(task));
    }

    /** An exception thrown by the app on the radio thread is printed rather than lost. */
    private static void run(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static byte[] copy(byte[] value) {
        return value == null ? new byte[0] : value.clone();
    }
}
