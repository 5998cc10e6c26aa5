/*
 * Drives the firmware upgrade screen for a single device type, using the firmware binary that is
 * read once for that type at construction. On start it pauses the auto-sync timer (when
 * auto-download is on) and asks the repository for sensors. It keeps only sensors of the matching
 * type and marks each one up to date or not against the binary's version, then hands the list to
 * the view. An upgrade request first needs Bluetooth to be enabled and the connection session to
 * be idle. It then builds an upgrade command followed by a verify command for the chosen device
 * and passes them to the view. On stop the timer is restarted, so start and stop are meant to be
 * called as a pair.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.timer.AutoSyncIntervalTimer;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareReader;
import com.dortario.airqualityapp.generalhome.upgrade.model.UpgradeItem;
import com.dortario.airqualityapp.generalhome.upgrade.model.UpgradeItemFactory;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

class FirmwareUpgradePresenter implements FirmwareUpgradeContract.Presenter {
    private final AutoSyncIntervalTimer autoSyncTimer;
    private final BluetoothAdapter bluetoothAdapter;
    private final DeviceType mDeviceType;
    private final FirmwareUpgradeContract.View mView;
    private final SensorRepository mSensorRepository;
    private final ConnectionSession mSession;
    private final FirmwareBinaryMap mBinaryMap;
    private final AppSettings mAppSettings;

    FirmwareUpgradePresenter(DeviceType type, FirmwareReader reader, SensorRepository repository,
                             ConnectionSession session, AppSettings appSettings, AutoSyncIntervalTimer timer,
                             FirmwareUpgradeContract.View view) {
        mDeviceType = checkNotNull(type);
        // The binary map is read once here; getCurrentVersion and every up-to-date check in
        // loadOutdatedDevices use this same map.
        mBinaryMap = checkNotNull(reader).read(mDeviceType);
        mAppSettings = checkNotNull(appSettings);
        autoSyncTimer = checkNotNull(timer);
        mSensorRepository = checkNotNull(repository);
        mSession = checkNotNull(session);
        mView = checkNotNull(view);
        // Taken from the platform rather than injected; prepareForFirmwareUpgrade and
        // enableBluetooth both act on this instance.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registration comes last, so any call the view makes back into the presenter finds every
        // field already set.
        mView.setPresenter(this);
    }

    @Override
    public String getCurrentVersion() {
        return mBinaryMap.getVersion();
    }

    @Override
    public void start() {
        //cancel auto scanning if user opens this page
        if(mAppSettings.isAutoDownloadEnabled()) {
            autoSyncTimer.cancel();
        }
        // The list is delivered through the callback rather than returned, so the view is updated
        // from inside onSensorsLoaded or onDataNotAvailable.
        loadOutdatedDevices();
    }

    private void loadOutdatedDevices() {
        mSensorRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
                List<UpgradeItem> upgradeItems = new ArrayList<>();
                for(SensorData data : sensors) {
                    // Sensors of any other device type are skipped, because the loaded binary only
                    // fits this type.
                    if(mDeviceType == data.getDeviceType()) {
                        // An item counts as up to date unless the binary is newer. For example, a
                        // binary at a newer version than a device's version gives false, so the
                        // row shows Upgrade; an equal version gives true.
                        upgradeItems.add(UpgradeItemFactory.createUpgradeItem(data, !mBinaryMap.isVersionNewerThan(data.getFirmwareVersion())));
                    }
                }

                // When sensors load but none match the type, the view gets the same empty result
                // as when no data is available.
                if(upgradeItems.size() > 0) {
                    mView.showList(upgradeItems);
                } else {
                    mView.showEmptyList(new ArrayList<UpgradeItem>());
                }
            }

            @Override
            public void onDataNotAvailable() {
                mView.showEmptyList(new ArrayList<UpgradeItem>());
            }
        });
    }

    @Override
    public void stop() {
        //start auto scan again
        if(mAppSettings.isAutoDownloadEnabled()) {
            autoSyncTimer.start();
        }
    }

    @Override
    public void upgrade(UpgradeItem device) {

        // A busy session stops the flow before any command or Bundle is built, and the user only
        // sees a message.
        if(mSession.isBusy()) {
            mView.showUnableToUpgradeMessage();
            return;
        }

        TktFirmware tktFirmware = new TktFirmware(mBinaryMap);
        Bundle arg = new Bundle();
        // The upgrade command reads the firmware from the Bundle under the "firmware" key.
        arg.putParcelable("firmware", tktFirmware);

        // The order matters: upgrade comes first and verification second, and both target the same
        // device.
        List<CommandInput> inputs = new ArrayList<>();
        inputs.add(createFirmwareUpgradeCommand(device, arg));
        inputs.add(createFirmwareVerificationCommand(device));
        // The presenter does not run the commands itself; the transmission page receives them in
        // this order.
        mView.openTransmissionPage(inputs);
    }

    @Override
    public void prepareForFirmwareUpgrade(UpgradeItem item) {
        // The Bluetooth check happens only here, because upgrade itself checks only whether the
        // session is busy.
        if(bluetoothAdapter.isEnabled()) {
            upgrade(item);
        } else {
            mView.showEnableBluetoothDialog();
        }
    }

    @Override
    public void enableBluetooth() {
        // This only asks the adapter to turn on; it does not go on to start an upgrade.
        bluetoothAdapter.enable();
    }

    private CommandInput createFirmwareUpgradeCommand(UpgradeItem device, Bundle arg) {
        return new CommandInput(BleCommand.Command.FIRMWARE_UPGRADE,
                SensorDevice.create(device.getAddress(), device.getName(), device.getDeviceType()), arg);
    }

    private CommandInput createFirmwareVerificationCommand(UpgradeItem device) {
        // Verification carries no Bundle; only the upgrade command gets the firmware argument.
        return new CommandInput(BleCommand.Command.FIRMWARE_VERIFY,
                SensorDevice.create(device.getAddress(), device.getName(), device.getDeviceType()), null);
    }
}
