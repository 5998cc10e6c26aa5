/*
 * Connects the operation screen to the BLE connection session and the active-connection
 * observable. start registers as observer and listener, then pushes a snapshot of the pending
 * commands, failed count, active device and progress into the view; stop removes those
 * registrations. Session callbacks then keep the list and the failed count current, and once the
 * session is no longer busy the screen either offers retry or closes. Progress below 98 percent is
 * left to the view's one-second polling, which the first progress update starts.
 */
package com.dortario.airqualityapp.generalhome.operation;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.ActiveConnection;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.connect.state.CollectionListener;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.DisconnectedState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.FailedConnectionState;
import com.dortario.airqualityapp.generalhome.ble.connect.state.InterrogationState;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OperationPresenter implements Observer,OperationContract.Presenter {
    private static final String TAG = OperationPresenter.class.getSimpleName();

    private OperationContract.View mView;
    private ConnectionSession mSession;
    private ServiceInvoker mServiceInvoker;
    private ActiveConnection mConnectionUpdater;
    /**
     * Set when a Float update starts the view's polling and cleared when the active device reports
     * a disconnected or failed state, so polling is requested only once per run.
     */
    private boolean isHandlerAlreadyRunning = false;

    private final CollectionListener.PendingList mPendingListListener =
            new CollectionListener.PendingList() {
        @Override
        public void onCollectionChanged(List<CommandInput> list) {
            // Ignored while the view is detached, since the view could not apply the list.
            if (!mView.isActive()) {
                return;
            }
            // Hands the view a copy, so later changes to the session's list do not reach the
            // adapter, which applies the list later on the UI thread.
            mView.replaceList(new ArrayList<>(list));
            // An empty pending list hides the list but leaves the buttons to
            // onSessionStateChanged, which sets them once the session is idle.
            if (list.size() == 0) {
                mView.hideList();
            } else {
                mView.showList();
            }
        }
    };

    private final CollectionListener.DoneList mFailedListListener =
            new CollectionListener.DoneList() {
        @Override
        public void onCollectionChanged(List<CommandInput> failedList, List<CommandInput> successfulList) {
            // Only the failed list matters here; the successful list is ignored.
            int size = failedList.size();
            if (size == 0) {
                mView.hideFailedConnectionCount();
            } else {
                mView.setFailedConnectionCount(size);
            }
        }
    };

    private ConnectionSession.OnSessionStateChangeListener mSessionStateListener = new ConnectionSession.OnSessionStateChangeListener() {
        // Per-connection callbacks are left empty; progress reaches the presenter through update
        // instead.
        @Override
        public void onConnectionStarted(BleCommand.Command command, SensorDevice device) {

        }

        @Override
        public void onProgress(SensorDevice device, float value) {

        }

        @Override
        public void onConnectionEnded(BleCommand.Command command, SensorDevice device, Status status) {

        }

        @Override
        public void onSessionStateChanged(ConnectionSession session) {
            // Nothing changes while the session is busy. Once it is idle, any failed connection
            // keeps the screen open with retry and cancel; 0 failures finishes the activity.
            if (!session.isBusy()) {
                if (session.getFailedConnections().size() > 0) {
                    mView.showRetryButton();
                } else {
                    mView.close();
                }
            }
        }
    };

    public OperationPresenter(OperationContract.View operationView,
                              ConnectionSession connectionSession,
                              ActiveConnection connectionUpdater,
                              ServiceInvoker serviceInvoker) {
        mServiceInvoker = Preconditions.checkNotNull(serviceInvoker);
        mSession = Preconditions.checkNotNull(connectionSession);
        mConnectionUpdater = Preconditions.checkNotNull(connectionUpdater);
        mView = Preconditions.checkNotNull(operationView);

        // Registration comes last, so the view only receives a presenter whose collaborators are
        // all set.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Listeners are registered before the snapshot below is read, so a change that lands in
        // between still reaches the view.
        mConnectionUpdater.addObserver(this);
        mSession.addSessionStateListener(mSessionStateListener);

        setConnectionListListener();
        setConnectionList();
        setFailedConnectionCount();
        setActiveConnectionStatus();
        setProgress();
    }

    @Override
    public void stop() {
        mConnectionUpdater.deleteObserver(this);
        mSession.removePendingListListener(mPendingListListener);
        mSession.removeFailedListListener(mFailedListListener);
        mSession.removeSessionListener(mSessionStateListener);
    }

    /**
     * These pair with the removals in stop. start runs on every resume, so each resume adds them
     * again after the previous stop removed them.
     */
    private void setConnectionListListener() {
        mSession.addOnPendingListListener(mPendingListListener);
        mSession.addOnFailedListListener(mFailedListListener);
    }

    private void setConnectionList() {
        List<CommandInput> pendingLogsCacheInputs = mSession.getPendingConnections();
        // When called from start on the UI thread, replaceList applies at once, so the emptiness
        // check below sees the new list.
        mView.replaceList(pendingLogsCacheInputs);
        Logger.d("CloudSync","OperationPresenter -> isPendingSensorsEmpty: " + mView.isPendingSensorsEmpty());
        if (mView.isPendingSensorsEmpty()) {
            Logger.d("CloudSync", "OperationPresenter -> hide pending list");
            mView.hideList();
            // Retry is offered only if the session is idle and failures exist; while the session
            // is busy, onSessionStateChanged decides later.
            if(!mSession.isBusy() && mSession.getFailedConnections().size() > 0) {
                Logger.d("CloudSync", "OperationPresenter -> show retry button");
                mView.showRetryButton();
            }
        } else {
            Logger.d("CloudSync", "OperationPresenter -> show pending list");
            mView.showList();
        }
    }

    private void setFailedConnectionCount() {
        int size = mSession.getFailedConnections().size();
        if (size == 0) {
            mView.hideFailedConnectionCount();
        } else {
            mView.setFailedConnectionCount(size);
        }
    }

    private void setActiveConnectionStatus() {
        SensorDevice active = mConnectionUpdater.getActiveSensorDevice();
        // With no device yet, or a detached view, the device card is left as it is.
        if ((active == null) || !mView.isActive()) {
            return;
        }
        mView.updateActiveDevice(active);
    }

    private void setProgress() {
        int progress = getCurrentLogsCacheProgress();
        mView.setProgress(progress);
    }

    @Override
    public int getCurrentLogsCacheProgress(){
        // Rounds the float percentage to the nearest int, so 49.5 becomes 50 and 97.3 becomes 97.
        return Math.round(mConnectionUpdater.getLogsCacheProgress());
    }

    @Override
    public void update(Observable observable, Object o) {
        // Updates for a detached view are dropped.
        if (!mView.isActive()) {
            return;
        }
        if (observable instanceof ActiveConnection) {
            if (o instanceof SensorDevice) {
                SensorDevice device = (SensorDevice) o;
                mView.updateActiveDevice(device);
                ConnectionState state = device.getConnectionState();
                // A disconnected or failed device makes the bar determinate and clears the flag,
                // so the next Float update starts polling again.
                if ((state instanceof DisconnectedState)
                        || (state instanceof FailedConnectionState)) {
                    mView.setProgressBarAsDeterminate();
                    disableHandler();
                } else if (state instanceof InterrogationState) {
                    if (((InterrogationState) state).isDeterminate()) {
                        mView.setProgressBarAsDeterminate();
                    } else {
                        mView.setProgressBarAsIndeterminate();
                    }
                } else {
                    mView.setProgressBarAsIndeterminate();
                }
            } else if (o instanceof Float) {
                float progress = (float) o;
                // Only values of 98 and above are pushed directly: 98.4 shows as 98 at once, while
                // 60.0 is left for the polling to pick up.
                if(progress>=98.0f) {
                    mView.setProgress(Math.round(progress));
                }
                // The first Float update after the flag is cleared starts the view's polling;
                // later ones are skipped while the flag stays set.
                if(isHandlerAlreadyRunning == false) {
                    mView.updateProgressWithHandler();
                    enableHandler();
                }
            }
        }
    }

    private void enableHandler() {
        isHandlerAlreadyRunning = true;
    }

    private void disableHandler() {
        isHandlerAlreadyRunning = false;
    }


    @Override
    public void clearFailedCommands() {
        // Cancelling discards the failed commands and closes the screen without retrying.
        mSession.clearFailedList();
        mView.close();
    }

    @Override
    public void retryCommands() {
        // A copy: the session's live list is cleared below, before the retry runs.
        List<CommandInput> connections = new ArrayList<>(mSession.getFailedConnections());
        // With nothing to retry, the screen is left unchanged.
        if (connections.size() == 0) {
            return;
        }
        // The failed list is cleared only after the service start succeeds. On
        // BleConnectionException the list is kept and a message is shown, so retry can be pressed
        // again.
        try {
            mServiceInvoker.startRetryFailedCommandService(connections);
            mSession.clearFailedList();
        } catch (BleConnectionException bce) {
            mView.showBtDisabledMessage();
        }
    }
}
