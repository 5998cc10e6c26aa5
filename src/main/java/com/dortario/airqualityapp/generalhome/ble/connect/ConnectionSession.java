/*
 * Queues BLE command inputs, tracks which one is running and tells registered listeners when the
 * session's state changes. A driver such as SensorConnection adds inputs with add, takes the next
 * one with assignActiveConnection, then reports each step through the activeConnection* methods.
 * Those methods update the shared ActiveConnection and mark the current entry of the
 * CommandInputCollection. The listener lists are static, so every instance shares them. The
 * mRunEnded flag links idle and assignActiveConnection: the done list is cleared when a new run
 * starts, not when the session goes idle.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.Interrogator;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.connect.state.CollectionListener;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionSession {


    /**
     * Copy-on-write lists let a listener unregister itself from inside a callback, because each
     * loop iterates over a snapshot of the list.
     */
    private final static List<OnSessionStateChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private final static List<OnConnectionFailedListener> mFailListeners = new CopyOnWriteArrayList<>();
    private static ConnectionSession mInstance = null;
    private ActiveConnection mActiveConnection;
    private CommandInputCollection mCollections;
    /** Set when the session goes idle: the done list then holds the last run's commands. */
    private boolean mRunEnded = true;


    /**
     * Lazily creates one instance. Once it exists, later calls return that instance and ignore
     * their arguments.
     */
    public static ConnectionSession getInstance(ActiveConnection connection, CommandInputCollection collection) {
        if (mInstance == null) {
            mInstance = new ConnectionSession(connection, collection);
        }
        return mInstance;
    }

    /**
     * A null connection or collection makes checkNotNull throw NullPointerException before any
     * field is set.
     */
    ConnectionSession(ActiveConnection connection, CommandInputCollection collection) {
        mActiveConnection = Preconditions.checkNotNull(connection);
        mCollections = Preconditions.checkNotNull(collection);
        AirComfortApplication.logDiffSinceStart("ConnectionSession");
    }

    /**
     * addIfAbsent keeps one entry per listener even if the listener is registered twice. The cast
     * holds because the field is created as a CopyOnWriteArrayList.
     */
    public void addSessionStateListener(OnSessionStateChangeListener listener) {
        Preconditions.checkNotNull(listener);
        ((CopyOnWriteArrayList<OnSessionStateChangeListener>) mListeners).addIfAbsent(listener);
    }

    public void removeSessionListener(OnSessionStateChangeListener listener) {
        Preconditions.checkNotNull(listener);
        mListeners.remove(listener);
    }

    public void addConnectionFailedListener(OnConnectionFailedListener listener) {
        Preconditions.checkNotNull(listener);
        ((CopyOnWriteArrayList<OnConnectionFailedListener>) mFailListeners).addIfAbsent(listener);
    }

    public void removeConnectionFailedListener(OnConnectionFailedListener listener) {
        Preconditions.checkNotNull(listener);
        mFailListeners.remove(listener);
    }

    /**
     * Pending and done listeners both go to the collection's addListListener, which picks its
     * overload by the listener type.
     */
    public void addOnPendingListListener(CollectionListener.PendingList listener) {
        mCollections.addListListener(listener);
    }

    public void removePendingListListener(CollectionListener.PendingList listener) {
        mCollections.removeListener(listener);
    }

    public void addOnFailedListListener(CollectionListener.DoneList listener) {
        mCollections.addListListener(listener);
    }

    public void removeFailedListListener(CollectionListener.DoneList listener) {
        mCollections.removeListener(listener);
    }

    /**
     * Listeners are told only after the inputs are queued, so they see the new pending list.
     */
    synchronized void add(List<CommandInput> commandInputs) {
        mCollections.add(commandInputs);
        notifySessionStateListeners();
    }

    public List<CommandInput> getPendingConnections() {
        return mCollections.getPendingConnections();
    }

    public List<CommandInput> getFailedConnections() {
        return mCollections.getFailedConnections();
    }

    /**
     * Busy means the collection holds a current entry. Queued entries alone do not count.
     */
    public synchronized boolean isBusy() {
        return mCollections.hasCurrentConnection();
    }

    /**
     * Pick the first connection in the current list
     * and assign that to the ActiveConnection.
     */
    CommandInput assignActiveConnection() throws IllegalStateException, BleConnectionException {

        // With nothing queued, the session goes idle (listeners notified) before throwing.
        // Callers that catch the exception have nothing left to reset.
        if (!mCollections.hasPending()) {
            idle();
            throw new BleConnectionException("No pending connections.");
        }
        CommandInput conn = mCollections.acquireNextConnection();

        if (conn == null) {
            idle();
            throw new BleConnectionException("Failed to assign an active connection.");
        }
        // When the previous run has ended (not between two commands of a run), its done list is
        // cleared before this one starts.
        if (mRunEnded) {
            mCollections.clearDone();
            mRunEnded = false;
        }
        // Listeners are notified before setActiveCommand runs, so during that callback the
        // ActiveConnection still holds the previous command.
        busy();
        mActiveConnection.setActiveCommand(conn);
        return conn;
    }

    private void busy() {
        notifySessionStateListeners();
    }

    private void idle() {
        // The done list stays for the operations page (Retry/Cancel) until the next run starts.
        mRunEnded = true;
        notifySessionStateListeners();
    }

    // =========. Helper ===========================================

    private void notifySessionStateListeners() {
        for (OnSessionStateChangeListener listener : mListeners)
            listener.onSessionStateChanged(this);
    }

    /**
     * Each listener gets the command and device held by the ActiveConnection. A command must
     * therefore have been set first by assignActiveConnection.
     */
    private void notifyConnectionStartedListeners() {
        for (OnSessionStateChangeListener listener : mListeners)
            listener.onConnectionStarted(
                    mActiveConnection.getActiveCommand().getCommandId(),
                    mActiveConnection.getActiveSensorDevice());
    }

    private void notifyConnectionEndedListeners(Status status) {
        for (OnSessionStateChangeListener listener : mListeners)
            listener.onConnectionEnded(
                    mActiveConnection.getActiveCommand().getCommandId(),
                    mActiveConnection.getActiveSensorDevice(),
                    status);
    }

    private void notifyOnProgress() {
        for (OnSessionStateChangeListener listener: mListeners) {
        }
    }

    void updateActiveConnectionState(ConnectionState state) {
        mActiveConnection.updateConnectionState(state);
    }

    /**
     * The status is stored first because activeConnectionEnded later passes the ActiveConnection's
     * status to onConnectionEnded listeners, so that report carries this failure.
     */
    void activeConnectionFailed(Status status) {
        Log.e("AirComfort DEBUGGER", "ConnectionSession.activeConnectionFailed - " + status.toString());
        mActiveConnection.setStatus(status);
        for (OnConnectionFailedListener listener : mFailListeners)
            listener.onConnectionFailed();
        mCollections.markCurrentConnectionAs(CommandInputCollection.Status.FAILED);
    }

    void activeConnectionInterrogator(Interrogator interrogator) {
        mActiveConnection.setAsActiveInterrogator(interrogator);
    }

    void activeConnectionFinalizing(BleCommand bleCommand, CommandResult result) {
        mActiveConnection.markAsCommandFinalizing();
        bleCommand.saveResult(result);
    }

    /**
     * Marks the current entry, then notifies ended listeners with whatever status the
     * ActiveConnection holds, including one stored earlier by activeConnectionFailed.
     */
    void activeConnectionEnded() {
        Log.d("AirComfort DEBUGGER", "ConnectionSession.activeConnectionEnded");
        mActiveConnection.markAsCommandEnded();
        mCollections.markCurrentConnectionAs(CommandInputCollection.Status.SUCCESS);
        notifyConnectionEndedListeners(mActiveConnection.getStatus());
    }

    void activeConnectionStarted() {
        mActiveConnection.markAsNewCommandStarted();
        notifyConnectionStartedListeners();
    }

    /**
     * Returns false whenever nothing is current, even if a matching input is queued. With a
     * current entry, it returns true when a queued input or the active one matches both the
     * address and the command.
     */
    public boolean isBusyWith(String address, BleCommand.Command commandId) {
        return isBusy()
                && (mCollections.hasPending(address, commandId)
                || mActiveConnection.isWorkingWith(address, commandId));
    }

    public boolean isBusyWith(String address) {
        return isBusy() && (mCollections.hasPending(address)
                || mActiveConnection.isWorkingWith(address));
    }

    /**
     * Clears the done list right away and notifies listeners. mRunEnded is left unchanged.
     */
    public void clearFailedList() {
        mCollections.clearDone();
        notifySessionStateListeners();
    }

    /**
     * onConnectionStarted fires on every activeConnectionStarted call. SensorConnection makes that
     * call once for the cloud step and again when connecting, so one command can report two
     * starts.
     */
    public interface OnSessionStateChangeListener {

        void onSessionStateChanged(ConnectionSession conns);

        void onConnectionStarted(BleCommand.Command currentCommand, SensorDevice activeDevice);

        void onProgress(SensorDevice byDevice, float progress);

        void onConnectionEnded(BleCommand.Command endedCommand, SensorDevice byDevice, Status status);


    }

    /**
     * Fired from activeConnectionFailed after the status is stored and before the entry is marked
     * as failed.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed();
    }
}
