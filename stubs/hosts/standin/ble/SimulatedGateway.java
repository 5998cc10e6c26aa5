// Stands in for the "ibebotGateway" Wi-Fi gateway while the app installs it over BLE: it advertises
// its name, serves service 0x2000, takes the Wi-Fi SSID (0x2001), country code (0x2003) and Wi-Fi
// password (0x2002), then the cloud user name (0x2010) and password (0x2011), and reports progress
// as 16-bit little-endian status codes on the Wi-Fi (0x2009) and user (0x2012) notifications:
// 2 while working, 10 when done.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The Wi-Fi join succeeds once the Wi-Fi password is written, and the cloud login once the user
 * password is written.
 */
public final class SimulatedGateway extends SimulatedDevice {

    public static final String NAME = "ibebotGateway";

    private static final UUID SERVICE = sigUuid(0x2000);
    private static final UUID WIFI_SSID = sigUuid(0x2001);
    private static final UUID WIFI_PASSWORD = sigUuid(0x2002);
    private static final UUID COUNTRY = sigUuid(0x2003);
    private static final UUID WIFI_STATUS = sigUuid(0x2009);
    private static final UUID USER_NAME = sigUuid(0x2010);
    private static final UUID USER_PASSWORD = sigUuid(0x2011);
    private static final UUID USER_STATUS = sigUuid(0x2012);

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_WORKING = 2;
    private static final int STATUS_DONE = 10;

    private String mSsid;
    private String mCountry;
    private String mWifiPassword;
    private String mUserName;
    private String mUserPassword;
    private int mWifiStatus = STATUS_IDLE;
    private int mUserStatus = STATUS_IDLE;

    public SimulatedGateway(String address) {
        super(address, NAME);
    }

    public synchronized String getSsid() {
        return mSsid;
    }

    public synchronized String getCountry() {
        return mCountry;
    }

    public synchronized String getWifiPassword() {
        return mWifiPassword;
    }

    public synchronized String getUserName() {
        return mUserName;
    }

    public synchronized String getUserPassword() {
        return mUserPassword;
    }

    @Override
    byte[] advertisement() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[3 + 2 + name.length + 4];
        // Flags: LE general discoverable, BR/EDR not supported.
        data[0] = 0x02;
        data[1] = 0x01;
        data[2] = 0x06;
        // Complete local name.
        data[3] = (byte) (name.length + 1);
        data[4] = 0x09;
        System.arraycopy(name, 0, data, 5, name.length);
        // Complete list of 16-bit service UUIDs: 0x2000.
        int at = 5 + name.length;
        data[at] = 0x03;
        data[at + 1] = 0x03;
        data[at + 2] = 0x00;
        data[at + 3] = 0x20;
        return data;
    }

    @Override
    synchronized List<BluetoothGattService> buildServices() {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int readNotify = BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService service =
                new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        addCharacteristic(service, WIFI_SSID, write);
        addCharacteristic(service, WIFI_PASSWORD, write);
        addCharacteristic(service, COUNTRY, write);
        addCharacteristic(service, WIFI_STATUS, readNotify).setValue(status(mWifiStatus));
        addCharacteristic(service, USER_NAME, write);
        addCharacteristic(service, USER_PASSWORD, write);
        addCharacteristic(service, USER_STATUS, readNotify).setValue(status(mUserStatus));
        return Collections.singletonList(service);
    }

    @Override
    synchronized byte[] onRead(UUID characteristic) {
        if (WIFI_STATUS.equals(characteristic)) {
            return status(mWifiStatus);
        } else if (USER_STATUS.equals(characteristic)) {
            return status(mUserStatus);
        }
        return new byte[1];
    }

    @Override
    synchronized void onWrite(GattLink link, UUID characteristic, byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        if (WIFI_SSID.equals(characteristic)) {
            mSsid = text;
        } else if (COUNTRY.equals(characteristic)) {
            mCountry = text;
        } else if (WIFI_PASSWORD.equals(characteristic)) {
            mWifiPassword = text;
            link.notify(WIFI_STATUS, status(STATUS_WORKING));
            mWifiStatus = STATUS_DONE;
            link.notify(WIFI_STATUS, status(mWifiStatus));
        } else if (USER_NAME.equals(characteristic)) {
            mUserName = text;
        } else if (USER_PASSWORD.equals(characteristic)) {
            mUserPassword = text;
            link.notify(USER_STATUS, status(STATUS_WORKING));
            mUserStatus = STATUS_DONE;
            link.notify(USER_STATUS, status(mUserStatus));
        }
    }

    private static byte[] status(int code) {
        return new byte[]{(byte) code, (byte) (code >> 8)};
    }
}
