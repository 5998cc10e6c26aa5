/*
 * Pairs the firmware upgrade list view with its presenter. The view receives item lists, the
 * Bluetooth prompt, a busy message and the command list that opens the transmit screen. The
 * presenter takes the user's choices and reports the current firmware version for the app bar
 * header.
 */
package com.dortario.airqualityapp.generalhome.upgrade;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.upgrade.model.UpgradeItem;

import java.util.List;

public interface FirmwareUpgradeContract {
    interface View extends BaseView<Presenter> {
        void showList(List<UpgradeItem> sensorDataList);
        void showEmptyList(List<UpgradeItem> emptyList);
        void openTransmissionPage(List<CommandInput> commandInputs);
        void showEnableBluetoothDialog();
        void showUnableToUpgradeMessage();
    }
    interface Presenter extends BasePresenter {
        void upgrade(UpgradeItem selectedItem);
        /**
         * Called by the fragment when the user taps an item's upgrade control.
         */
        void prepareForFirmwareUpgrade(UpgradeItem sensor);
        void enableBluetooth();
        String getCurrentVersion();
    }
}
