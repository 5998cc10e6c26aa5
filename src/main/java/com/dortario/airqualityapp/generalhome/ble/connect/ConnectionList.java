/*
 * Keeps an ordered, duplicate-free list of command inputs and tells registered listeners after
 * changes. Copy-on-write lists let reads and iteration run without locking. Listeners and getList
 * receive the live list itself rather than a copy.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConnectionList {
    private final CopyOnWriteArrayList<OnListChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<CommandInput> mCommandInputs = new CopyOnWriteArrayList<>();

    public interface OnListChangedListener {
        void onListChanged(List<CommandInput> commandInputs);
    }

    void addOnListChangedListener(OnListChangedListener l) {
        Preconditions.checkNotNull(l);
        // addIfAbsent keeps a listener from being registered, and so notified, twice.
        mListeners.addIfAbsent(l);
    }

    void removeListener(OnListChangedListener l) {
        Preconditions.checkNotNull(l);
        mListeners.remove(l);
    }

    private void notifyListeners() {
        for (OnListChangedListener listener : mListeners)
            listener.onListChanged(mCommandInputs);
    }

    boolean has(String deviceAddress, BleCommand.Command command) {
        for (CommandInput input : mCommandInputs) {
            if (deviceAddress.equals(input.getDeviceAddress()) && command.equals(input.getCommandId()))
                return true;
        }

        return false;
    }

    boolean has(String deviceAddress) {
        for (CommandInput input : mCommandInputs) {
            if (deviceAddress.equals(input.getDeviceAddress()))
                return true;
        }

        return false;
    }

    /**
     * Listeners hear of it only when an element was actually removed.
     */
    void remove(CommandInput commandInput) {
        if (mCommandInputs.remove(commandInput))
            notifyListeners();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so callers check isEmpty first.
     */
    CommandInput popFirstItem() {
        CommandInput removed = mCommandInputs.remove(0);
        notifyListeners();
        return removed;
    }

    /**
     * Listeners are notified even when the input was already present and nothing was added.
     */
    void add(CommandInput commandInput) {
        mCommandInputs.addIfAbsent(commandInput);
        notifyListeners();
    }

    boolean isEmpty() {
        return mCommandInputs.size() == 0;
    }

    int size() {
        return mCommandInputs.size();
    }

    List<CommandInput> getList() {
        return mCommandInputs;
    }

    void clear() {
        mCommandInputs.clear();
        notifyListeners();
    }
}
