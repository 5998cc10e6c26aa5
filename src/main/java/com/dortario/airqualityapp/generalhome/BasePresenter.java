package com.dortario.airqualityapp.generalhome;

/**
 * This is the base interface for presenter that can control a view.
 */
public interface BasePresenter {
    void start();

    /**
     * Counterpart of start(); undoes whatever start() set up.
     */
    void stop();
}
