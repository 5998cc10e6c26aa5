/*
 * Pairs a sensor's stored data with an up-to-date flag that is fixed when the item is created.
 * Every getter reads through to the held SensorData reference on each call, so the values shown
 * reflect that object's current state, while the flag never changes.
 */
package com.dortario.airqualityapp.generalhome.upgrade.model;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.info.dialog.RoomType;

import static com.google.common.base.Preconditions.checkNotNull;

public class UpgradeItem {

    private SensorData mSensorData;
    private boolean mUpToDate;

    /**
     * Package-private, so code outside this package creates items through UpgradeItemFactory.
     */
    static UpgradeItem create(SensorData data, boolean upToDate) {
        return new UpgradeItem(data, upToDate);
    }

    private UpgradeItem(SensorData device, boolean upToDate) {
        // A null sensor is rejected at once with a NullPointerException; the flag has no check.
        mSensorData = checkNotNull(device);
        mUpToDate = upToDate;
    }

    public String getName() {
        return mSensorData.getName();
    }

    public String getAddress() {
        return mSensorData.getAddress();
    }

    public String getVersion() {
        return mSensorData.getFirmwareVersion();
    }

    public String getIconPath() {
        return mSensorData.getIcon();
    }

    public DeviceType getDeviceType() {
        return mSensorData.getDeviceType();
    }

    public int getRoomIcon() {
        // The room id is passed together with the device type's default icon resource, and
        // RoomType picks the drawable.
        return RoomType.getIcon(mSensorData.getRoomId(), getDeviceType().getDefaultIconResId());
    }

    public SensorData getSensorData() {
        return mSensorData;
    }

    public boolean isUpToDate() {
        return mUpToDate;
    }
}
