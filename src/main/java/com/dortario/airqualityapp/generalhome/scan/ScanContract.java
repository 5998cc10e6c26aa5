/*
 * Pairs the scan screen's View, which the presenter drives to show the list, empty state,
 * progress, scanning status, busy and Bluetooth-off messages, with its Presenter, which the view
 * calls to scan, enable or disable items, finish and turn Bluetooth on. ScanFragment implements
 * View and ScanActivity builds the ScanPresenter.
 */
package com.dortario.airqualityapp.generalhome.scan;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;

import java.util.List;

/**
 * The contract between the scan view and its presenter.
 */

public interface ScanContract {

    interface View extends BaseView<Presenter> {

        boolean isActive();

        void hideRefresh();

        void showEmptyListView();

        void showList(List<ScanItem> scanItems);

        void showHome();

        void setResult(boolean resultOK);

        void showScanningStatus();

        void showProgressIndicator();

        void showBluetoothDisabledMessage();

        void showIsBusy();
    }

    interface Presenter extends BasePresenter {

        /**
         * ScanFragment treats the IllegalStateException as Bluetooth being off.
         */
        void refreshScan() throws IllegalStateException;

        void startScan() throws IllegalStateException;

        void stopScan() throws IllegalStateException;

        void done();

        void enable(ScanItem item);

        void disable(ScanItem item);

        void enableBluetooth();

        boolean isBluetoothEnabled();
    }
}
