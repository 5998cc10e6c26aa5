package com.dortario.airqualityapp.generalhome.ble.timer;

/**
 * Timer that sets a regular interval after which the sensor data auto
 * download service runs in the background.
 * The interval is 15 mins.
 */

public interface AutoSyncIntervalTimer {

    /**
     * Milliseconds: 15 * 60 * 1000 = 900,000, which is 15 minutes.
     */
    int PERIOD_INTERVAL = 15 * 60 * 1000;

    void start();
    void cancel();

}
