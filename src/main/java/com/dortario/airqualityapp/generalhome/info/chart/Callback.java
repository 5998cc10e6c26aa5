/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package com.dortario.airqualityapp.generalhome.info.chart;

public interface Callback<T>
{
    void call(T t);
}
