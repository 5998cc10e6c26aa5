/*
 * Holds a copy-on-write set of collection listeners and, on notifyListeners, hands each one to the
 * subclass's notify hook. Adding the same listener twice keeps one entry, and listeners can be
 * removed while a notification loop is running.
 */
package com.dortario.airqualityapp.generalhome.ble.connect;

import com.dortario.airqualityapp.generalhome.ble.connect.state.CollectionListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener for List changes
 */
abstract class ListListener<T extends CollectionListener> {

    private final CopyOnWriteArrayList<T> mListeners = new CopyOnWriteArrayList<>();


    void notifyListeners() {
        for (T listener : mListeners) {
            notify(listener);
        }
    }

    protected abstract void notify(T listener);

    void addListener(T listener) {
        mListeners.addIfAbsent(listener);
    }

    void removeListener(T listener) {
        mListeners.remove(listener);
    }

    void clearListeners() {
        mListeners.clear();
    }
}
