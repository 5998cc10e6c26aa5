/*
 * Represents one sensor row in the scan list, either freshly scanned or loaded from storage. It
 * extends SensorDevice with a checked flag, a room id and an icon path. Only checked and roomId
 * are written to a Parcel, after the parent's fields, so an unparcelled item gets the default icon
 * path again.
 */
package com.dortario.airqualityapp.generalhome.scan.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;

public class ScanItem extends SensorDevice {

  public static final Parcelable.Creator<ScanItem> CREATOR = new Parcelable.Creator<ScanItem>() {
    @Override public ScanItem createFromParcel(Parcel in) {
      return new ScanItem(in);
    }

    @Override public ScanItem[] newArray(int size) {
      return new ScanItem[size];
    }
  };
  private boolean checked;
  private int roomId;
  private String iconPath = "";

  protected ScanItem(Parcel in) {
    super(in);
    // Reads back in the same order writeToParcel writes: parent fields, then one byte where any
    // nonzero value means checked, then roomId.
    this.checked = in.readByte() != 0;
    roomId = in.readInt();
  }

  public ScanItem(BluetoothDevice device, DeviceType deviceType) {
    super(device.getAddress(), deviceType, device);
  }

  public ScanItem(String address, DeviceType deviceType) {
    super(address, deviceType);
  }

  public ScanItem(String deviceAddress, String deviceName, DeviceType deviceType) {
    super(deviceAddress, deviceName, deviceType);
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public void setRoomId(int id) {
    this.roomId = id;
  }

  @Override public String toString() {
    return "DetectedSensor{" + ", address='" + getAddress() + '\'' + ", sensorType="
        + getDeviceTypeName() + ", roomId=" + roomId + '}';
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (this.checked ? 1 : 0));
    dest.writeInt(roomId);
  }

  /**
   * Passes the room id and this device's default icon resource to RoomType.getIcon, which picks
   * the icon.
   */
  public int getRoomIcon() {
    return RoomType.getIcon(roomId, getDefaultIconResId());
  }

  public String getIconPath() {
    return iconPath;
  }

  public void setIconPath(String iconPath) {
    this.iconPath = iconPath;
  }
}
