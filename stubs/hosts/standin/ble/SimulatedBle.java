// Stands in for the phone's Bluetooth radio and the BLE devices around it, on Robolectric's stock
// Bluetooth shadows: it turns the adapter on, gives each simulated sensor or gateway its
// BluetoothDevice (name, scan result, and a connection interceptor that lets the device answer the
// app's BluetoothGatt), and delivers advertisements to scans in progress.
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Call install() first in each test, then add the devices. A device answers connections made
 * through the BluetoothDevice the adapter gives for its address (getRemoteDevice returns the same
 * object for the same address, and so do scan results); a BluetoothDevice rebuilt from a Parcel is
 * a new object that never connects.
 */
public final class SimulatedBle {

    private static final List<SimulatedDevice> sDevices = new CopyOnWriteArrayList<>();

    private SimulatedBle() {
    }

    /** Turns the adapter on with no bonded devices and forgets devices added before. */
    public static void install() {
        sDevices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
    }

    public static void addSensor(SimulatedSensor sensor) {
        add(sensor);
    }

    public static void addGateway(SimulatedGateway gateway) {
        add(gateway);
    }

    /**
     * Delivers one advertisement of every added device to every scan in progress whose filters
     * let it through (an empty filter list lets everything through), on the calling thread. Scans
     * with filters also get the devices when they start; the app's sensor scan, which has none,
     * gets them only from here.
     */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        for (ShadowBluetoothLeScanner.ScanParams scan :
                new ArrayList<>(Shadows.shadowOf(scanner).getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback == null) {
                continue;
            }
            for (SimulatedDevice device : sDevices) {
                ScanResult result = device.scanResult(adapter.getRemoteDevice(device.getAddress()));
                if (passes(scan.scanFilters(), result)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }

    private static void add(SimulatedDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device.getAddress());
        ShadowBluetoothDevice shadow = Shadows.shadowOf(bluetoothDevice);
        shadow.setName(device.getAdvertisedName());
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(device::attach);
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(device.scanResult(bluetoothDevice));
        sDevices.add(device);
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }
}
