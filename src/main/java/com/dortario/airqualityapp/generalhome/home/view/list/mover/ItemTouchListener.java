/*
 * Callbacks from the home list for a tapped item, given by address and position, and for a reorder
 * carrying the new item list.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.mover;

import com.dortario.airqualityapp.generalhome.home.model.HomeItem;

import java.util.List;

public interface ItemTouchListener {
    void onClick(String address, int position);
    void onMove(List<HomeItem> homeItems);
}
