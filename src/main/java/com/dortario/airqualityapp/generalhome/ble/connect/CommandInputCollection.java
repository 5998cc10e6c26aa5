/*
 * Tracks command inputs through three stages: pending, current and done. add queues new inputs,
 * acquireNextConnection moves the head of the pending queue into a one-slot current holder, and
 * markCurrentConnectionAs drains that slot into the failed or successful list. Changes to the
 * pending queue and to the done lists are reported to two listener groups. A lock guards adding
 * to, checking and taking from the pending queue.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.state.CollectionListener;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandInputCollection {

    public static CommandInputCollection getInstance() {
        if (mInstance == null)
            mInstance = new CommandInputCollection();

        return mInstance;
    }

    enum Status {SUCCESS, FAILED}

    private static CommandInputCollection mInstance;

    private final PendingListListener mPendingListListener = new PendingListListener();
    private final DoneListListener mDoneListListener = new DoneListListener();
    final AbstractQueue<CommandInput> mPendingConnections = new ConcurrentLinkedQueue<>();
    final List<CommandInput> mFailedConnections = new ArrayList<>();
    final List<CommandInput> mSuccessfulConnections = new ArrayList<>();
    /**
     * Capacity 1 is how only one input can be current at a time.
     */
    final BlockingQueue<CommandInput> mCurrentConnection = new ArrayBlockingQueue<>(1);

    private final Object mPendingLock = new Object();

    CommandInputCollection() {
    }

    List<CommandInput> getPendingConnections() {
        return Collections.unmodifiableList(new ArrayList<>(mPendingConnections));
    }

    List<CommandInput> getFailedConnections() {
        return Collections.unmodifiableList(mFailedConnections);
    }

    List<CommandInput> getSuccessfulConnections() {
        return Collections.unmodifiableList(mSuccessfulConnections);
    }

    /**
     * Skips inputs already pending or equal to the current one. A re-added input that had finished
     * is taken out of the done lists, so it is not listed as both done and pending. Both listener
     * groups are notified once per call, even when nothing changed.
     */
    void add(List<CommandInput> inputs) {
        synchronized (mPendingLock) {
            for (CommandInput input : inputs) {
                if (!mPendingConnections.contains(input) && !(input.equals(mCurrentConnection.peek()))) {
                    mFailedConnections.remove(input);
                    mSuccessfulConnections.remove(input);
                    mPendingConnections.offer(input);
                }
            }
            mPendingListListener.notifyListeners();
            mDoneListListener.notifyListeners();
        }
    }

    boolean hasPending() {
        synchronized (mPendingLock) {
            return !mPendingConnections.isEmpty();
        }
    }

    /**
     * Callers must check hasPending first: on an empty queue poll gives null, and
     * ArrayBlockingQueue.offer rejects null with a NullPointerException.
     */
    CommandInput acquireNextConnection() throws IllegalStateException {
        synchronized (mPendingLock) {
            if (hasCurrentConnection())
                throw new IllegalStateException("Has current connection. Can't acquire a new one.");

            mCurrentConnection.offer(mPendingConnections.poll());
            mPendingListListener.notifyListeners();
            return mCurrentConnection.peek();
        }
    }

    boolean hasCurrentConnection() {
        return mCurrentConnection.size() > 0;
    }

    /**
     * Draining moves the single current input into the chosen list and empties the slot, so
     * acquireNextConnection can take the next one.
     */
    void markCurrentConnectionAs(Status status) {
        if (status == Status.SUCCESS)
            mCurrentConnection.drainTo(mSuccessfulConnections);
        else if (status == Status.FAILED)
            mCurrentConnection.drainTo(mFailedConnections);

        mDoneListListener.notifyListeners();
    }

    void clearDone() {
        mFailedConnections.clear();
        mSuccessfulConnections.clear();
    }

    void clearPending() {
        synchronized (mPendingLock) {
            mPendingConnections.clear();
        }
    }

    /**
     * Searches without the lock; the concurrent queue's iterator tolerates changes made while it
     * runs.
     */
    boolean hasPending(String deviceAddress, BleCommand.Command command) {
        for (CommandInput input : mPendingConnections) {
            if (deviceAddress.equals(input.getDeviceAddress()) && command == input.getCommandId())
                return true;
        }

        return false;
    }

    boolean hasPending(String deviceAddress) {
        for (CommandInput input : mPendingConnections) {
            if (deviceAddress.equals(input.getDeviceAddress()))
                return true;
        }

        return false;
    }

    /**
     * A listener implementing both interfaces is registered only as a pending-list listener, since
     * that check comes first.
     */
    void addListListener(CollectionListener listener) {
        if (listener instanceof CollectionListener.PendingList)
            mPendingListListener.addListener((CollectionListener.PendingList) listener);
        else if (listener instanceof CollectionListener.DoneList)
            mDoneListListener.addListener((CollectionListener.DoneList) listener);
    }

    void removeListener(CollectionListener listener) {
        if (listener instanceof CollectionListener.PendingList)
            mPendingListListener.removeListener((CollectionListener.PendingList) listener);
        else if (listener instanceof CollectionListener.DoneList)
            mDoneListListener.removeListener((CollectionListener.DoneList) listener);
    }

    void clearListeners() {
        mPendingListListener.clearListeners();
        mDoneListListener.clearListeners();
    }

    private class PendingListListener extends ListListener<CollectionListener.PendingList> {
        @Override
        protected void notify(CollectionListener.PendingList pendingList) {
            // Pending listeners get a fresh copy of the queue, while done listeners get read-only
            // views of the live lists that reflect later changes.
            pendingList.onCollectionChanged(Collections.unmodifiableList(new ArrayList<>(mPendingConnections)));
        }
    }

    private class DoneListListener extends ListListener<CollectionListener.DoneList> {
        @Override
        protected void notify(CollectionListener.DoneList doneList) {
            doneList.onCollectionChanged(Collections.unmodifiableList(mFailedConnections), Collections.unmodifiableList(mSuccessfulConnections));
        }
    }
}
