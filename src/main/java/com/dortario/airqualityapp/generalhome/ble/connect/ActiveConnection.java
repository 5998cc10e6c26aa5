/*
 * Holds the state of the one command in progress, through a lazily created shared instance: the
 * command input, its device, its status and a progress percentage. As an Observer it listens to
 * the active interrogator's ProgressObservable updates, and as an Observable it rebroadcasts them.
 * Observers therefore receive either a Float progress value or the active SensorDevice and must
 * tell them apart by type.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.Interrogator;
import com.dortario.airqualityapp.generalhome.ble.connect.state.ConnectionState;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.components.ProgressObservable;

import java.util.Observable;
import java.util.Observer;

public class ActiveConnection extends Observable implements Observer {
    private static final String TAG = "ActiveConnection";
    private static ActiveConnection mInstance;
    private float mProgressPercentage;

    private SensorDevice mActiveDevice;
    private Interrogator mActiveInterrogator;
    private CommandInput mActiveCommand;
    private Status mStatus = Status.SUCCESS;

    public static ActiveConnection getInstance() {
        if (mInstance == null)
            mInstance = new ActiveConnection();

        return mInstance;
    }

    // The ActiveInterrogator is observed and updated with the caching percentage.
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof ProgressObservable) {
            updateCommandProgress((float)o);
        }
    }

    /**
     * 0 at the start and 100 at finalizing bracket the percentages the interrogator pushes in
     * between.
     */
    void markAsNewCommandStarted() {
        updateCommandProgress(0f);
    }

    void markAsCommandFinalizing() {
        updateCommandProgress(100f);
    }

    private void updateCommandProgress(float progressPercentage) {
        mProgressPercentage = progressPercentage;
        setChanged();
        notifyObservers(progressPercentage);
    }

    /**
     * Resets the percentage without notifying observers, and detaches from the interrogator so its
     * later progress is no longer forwarded.
     */
    void markAsCommandEnded() {
        mProgressPercentage = 0;

        if (mActiveInterrogator == null)
            return;

        try {
            // Interrogators that do not support observing throw UnsupportedOperationException,
            // which is ignored here and in setAsActiveInterrogator.
            mActiveInterrogator.removeObserver(this);
        } catch (UnsupportedOperationException ignored){}
        // the interrogator is not observable
    }

    void setAsActiveInterrogator(Interrogator interrogator) {
        mActiveInterrogator = interrogator;

        try {
            mActiveInterrogator.addObserver(this);
        } catch (UnsupportedOperationException ignored){}
        // the interrogator is not observable
    }

    /**
     * Every new command starts as SUCCESS, so the previous command's failure status does not carry
     * over.
     */
    void setActiveCommand(CommandInput commandInput) {
        Preconditions.checkNotNull(commandInput);
        mStatus = Status.SUCCESS;
        mActiveCommand = Preconditions.checkNotNull(commandInput);
        mActiveDevice = commandInput.getSensorDevice();

        setChanged();
        notifyObservers(mActiveDevice);
    }

    /**
     * Must follow setActiveCommand, since it writes into the device taken from that command.
     */
    void updateConnectionState(ConnectionState connectionState) {
        mActiveDevice.setConnectionState(connectionState);

        setChanged();
        notifyObservers(mActiveDevice);
    }

    public SensorDevice getActiveSensorDevice() {
        return mActiveDevice;
    }

    public float getLogsCacheProgress() {
        return mProgressPercentage;
    }

    CommandInput getActiveCommand() {
        return mActiveCommand;
    }

    /**
     * Both overloads require an active command and device; this one also matches the command id
     * with equals.
     */
    boolean isWorkingWith(String deviceAddress, BleCommand.Command command) {
        return (mActiveDevice != null &&
                mActiveCommand != null &&
                mActiveDevice.hasAddress(deviceAddress) &&
                mActiveCommand.getCommandId().equals(command));
    }

    boolean isWorkingWith(String deviceAddress) {
        return (mActiveDevice != null &&
                mActiveCommand != null &&
                mActiveDevice.hasAddress(deviceAddress));
    }

    void setStatus(Status status) {
        mStatus = status;
    }

    Status getStatus() {
        return mStatus;
    }
    boolean isSuccess(){
        return mStatus == Status.SUCCESS;
    }
}
