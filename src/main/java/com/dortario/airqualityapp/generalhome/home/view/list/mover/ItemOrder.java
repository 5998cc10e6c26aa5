/*
 * Contract for a persisted order of home items keyed by address: record reorders, additions,
 * removals and restores, and apply the stored order to a freshly loaded list.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.mover;

import com.dortario.airqualityapp.generalhome.home.model.HomeItem;

import java.util.List;

public interface ItemOrder {
    void onOrderChanged(List<HomeItem> items);

    void itemAddedOnList(String address);

    void itemRemovedFromList(String address);

    void itemRestoredOnList(int oldPosition, String address);

    void clearOrder();

    List<HomeItem> getOrderedList(List<HomeItem> items);

    void printOrderedList();
}
