/*
 * Turns a progress count into a percentage capped at 100 and sends it to observers as a Float.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import java.util.Observable;

public class ProgressObservable extends Observable {
    public void notifyPercentage(int currentProgress, int total) {
        float percentage = currentProgress * 100.0F / total;
        if (percentage > 100)
            percentage = 100;
        // Observable notifies only after setChanged; e.g. 3 of 12 sends 25.0.
        setChanged();
        notifyObservers(percentage);   // this is what is passed to the observer.
    }
}
