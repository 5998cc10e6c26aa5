/*
 * Declares the two sides of the operation screen. The view's calls show or hide the pending
 * command list, the retry and cancel controls, the active device, the progress bar and the failed
 * count. The presenter exposes the cached-logs progress and the retry or clearing of failed
 * commands.
 */
package com.dortario.airqualityapp.generalhome.operation;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;

import java.util.List;

public interface OperationContract {

    interface View extends BaseView<OperationContract.Presenter> {
        void close();

        boolean isActive();

        void replaceList(List<CommandInput> list);

        void showList();

        void hideList();

        boolean isPendingSensorsEmpty();

        void setProgress(int progress);

        void updateActiveDevice(SensorDevice updated);

        void setProgressBarAsDeterminate();

        void setProgressBarAsIndeterminate();

        void showRetryButton();

        void setFailedConnectionCount(int count);

        void hideFailedConnectionCount();

        void showBtDisabledMessage();

        /**
         * Starts the view's once-per-second refresh, which reads its value from
         * getCurrentLogsCacheProgress.
         */
        void updateProgressWithHandler();

    }

    interface Presenter extends BasePresenter {
        int getCurrentLogsCacheProgress();

        void clearFailedCommands();

        void retryCommands();

    }
}
