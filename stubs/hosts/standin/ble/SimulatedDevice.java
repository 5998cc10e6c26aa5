// Stands in for the radio side of one BLE peripheral (a sensor or the Wi-Fi gateway): its address,
// advertised name and advertisement bytes, and the GATT table it builds for every connection. The
// subclasses hold what the device itself knows and answers.
package standin.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Every callback the app gets from this device runs on the device's own radio thread, one at a
 * time and in order. The thread ends after a second without work and is started again when needed.
 */
public abstract class SimulatedDevice {

    static final UUID CLIENT_CHARACTERISTIC_CONFIG = sigUuid(0x2902);
    private static final int RSSI = -55;

    private final String mAddress;
    private final String mName;
    private final ScheduledThreadPoolExecutor mRadio;

    SimulatedDevice(String address, String name) {
        mAddress = address;
        mName = name;
        mRadio = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "sim-radio " + address);
            thread.setDaemon(true);
            return thread;
        });
        mRadio.setKeepAliveTime(1, TimeUnit.SECONDS);
        mRadio.allowCoreThreadTimeOut(true);
    }

    public String getAddress() {
        return mAddress;
    }

    String getAdvertisedName() {
        return mName;
    }

    /** Raw advertisement data, at most 31 bytes. */
    abstract byte[] advertisement();

    /** A fresh GATT table for one connection, with a value on every readable characteristic. */
    abstract List<BluetoothGattService> buildServices();

    /** Current value of a readable characteristic. Called on the radio thread. */
    abstract byte[] onRead(UUID characteristic);

    /** Takes a value the app wrote. Called on the radio thread before the write is acknowledged. */
    abstract void onWrite(GattLink link, UUID characteristic, byte[] value);

    /** The link went down. Called on the radio thread. */
    void onDisconnected() {
    }

    ScanResult scanResult(BluetoothDevice device) {
        return new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), RSSI,
                SystemClock.elapsedRealtimeNanos());
    }

    /** Runs inside connectGatt, before the app gets the BluetoothGatt back. */
    void attach(BluetoothGatt gatt) {
        new GattLink(this, gatt, mRadio).open(mAddress);
    }

    static UUID sigUuid(int assignedNumber) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", assignedNumber));
    }

    /**
     * Adds a characteristic to the service. One that notifies gets its client characteristic
     * configuration descriptor.
     */
    static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID uuid,
                                                         int properties) {
        int permissions = 0;
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            permissions |= BluetoothGattCharacteristic.PERMISSION_READ;
        }
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
            permissions |= BluetoothGattCharacteristic.PERMISSION_WRITE;
        }
        BluetoothGattCharacteristic characteristic =
                new BluetoothGattCharacteristic(uuid, properties, permissions);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(
                    CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            characteristic.addDescriptor(descriptor);
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }
}
