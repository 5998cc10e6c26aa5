/*
 * Callback for a sensor row's checkbox change, carrying the item and its new checked state.
 */
package com.dortario.airqualityapp.generalhome.scan.view.list;

import com.dortario.airqualityapp.generalhome.scan.model.ScanItem;

public interface ScanSensorTouchListener {
    void onClick(ScanItem scanItem, boolean status);
}
