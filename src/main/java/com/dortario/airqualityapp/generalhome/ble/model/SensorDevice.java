/*
 * A Parcelable model of one Bluetooth sensor, identified by its address, that carries a
 * DeviceType, an optional name and BluetoothDevice, and a mutable connection state starting as
 * IdleState. connectGatt resolves the BluetoothDevice from the adapter on first use and opens a
 * GATT connection with the template as its callback. Equality and hashing use the address alone.
 * The parcel round trip carries device, type, address and name but not the connection state, so an
 * unparcelled copy starts idle again.
 */
package com.dortario.airqualityapp.generalhome.ble.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.template.CommandTemplate;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.IdleState;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.util.DeviceUtils;

public class SensorDevice implements Parcelable {

  private ConnectionState mConnectionState = new IdleState();

  private final DeviceType mType;

  private final String mAddress;

  private String mName;

  private BluetoothDevice mDevice;

  /**
   * Reads fields in exactly the order writeToParcel writes them; the two methods must change
   * together.
   */
  protected SensorDevice(final Parcel in) {
    mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
    mType = (DeviceType) in.readSerializable();
    mAddress = in.readString();
    mName = in.readString();
  }

  /**
   * Type and address are required and throw NullPointerException when null; name and device stay
   * null unless another constructor sets them.
   */
  protected SensorDevice(String address, DeviceType type) {
    mType = Preconditions.checkNotNull(type);
    mAddress = Preconditions.checkNotNull(address);
  }

  public static SensorDevice create(final String address, final String name,
      final DeviceType type) {
    return new SensorDevice(address, name, type);
  }

  protected SensorDevice(String address, String name,
      DeviceType type) {
    this(address, type);
    mName = name;
  }

  /**
   * The name is read from the BluetoothDevice once here, so a later change of the device's name is
   * not picked up.
   */
  protected SensorDevice(String address, DeviceType type,
      BluetoothDevice device) {
    this(address, type);
    mDevice = Preconditions.checkNotNull(device);
    mName = device.getName();
  }

  public BluetoothGatt connectGatt(Context context, CommandTemplate template)
      throws IllegalStateException {
    BluetoothManager manager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager.getAdapter();
    // On an emulator the enabled check is skipped; otherwise a disabled adapter throws
    // IllegalStateException before any device lookup.
    if (!DeviceUtils.isEmulator() && !adapter.isEnabled()) {
      throw new IllegalStateException("BT Adapter is not turned ON");
    }
    // A device built without a BluetoothDevice, such as one from create, looks it up by address
    // once and then reuses the cached object.
    if (mDevice == null) {
      mDevice = adapter.getRemoteDevice(mAddress);
    }
    // autoConnect is false, so this makes a direct connection attempt rather than waiting for the
    // device to come into range.
    return mDevice.connectGatt(context, false, template);
  }
  //===================================================//
  // Getters and Setters
  //===================================================//
  public int getDefaultIconResId() {
    return mType.getDefaultIconResId();
  }

  public int getDefaultRoomType() {
    return mType.getDefaultRoomType();
  }

  public DeviceType getDeviceType() {
    return mType;
  }

  public String getDeviceTypeName() {
    return mType.getDeviceTypeName();
  }

  public String getAddress() {
    return mAddress;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setConnectionState(ConnectionState connectionState) {
    mConnectionState = connectionState;
  }

  public ConnectionState getConnectionState() {
    return mConnectionState;
  }

  public boolean hasAddress(String address) {
    // This comparison ignores case while equals does not, so "aa:bb" matches "AA:BB" here even
    // though devices with those addresses are not equal.
    return (address != null && mAddress.equalsIgnoreCase(address));
  }

  //===================================================//
  // Parcelable and Equality Contract
  //===================================================//

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(mDevice, flags);
    dest.writeSerializable(mType);
    dest.writeString(mAddress);
    dest.writeString(mName);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SensorDevice that = (SensorDevice) o;

    // Only the address counts, so two devices with the same address but different names or states
    // are equal; hashCode agrees.
    return mAddress.equals(that.mAddress);
  }

  @Override
  public int hashCode() {
    return mAddress.hashCode();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
   */
  public static final Creator<SensorDevice> CREATOR = new Creator<SensorDevice>() {
    @Override
    public SensorDevice createFromParcel(final Parcel source) {
      return new SensorDevice(source);
    }

    @Override
    public SensorDevice[] newArray(final int size) {
      return new SensorDevice[size];
    }
  };
}
