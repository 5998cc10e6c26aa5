/*
 * Lets a view receive the presenter of type T that drives it.
 */
package com.dortario.airqualityapp.generalhome;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
