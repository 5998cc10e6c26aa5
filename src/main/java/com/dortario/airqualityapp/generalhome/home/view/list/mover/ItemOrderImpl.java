/*
 * Keeps the user's ordering of home items as a JSON array of address strings under one key in a
 * private SharedPreferences file. Every change reads the whole stored list, edits it in memory and
 * writes it back, so the stored list is the only shared state. getOrderedList is the read path: it
 * applies the stored order to a new item list, drops stored addresses that no longer exist and
 * puts unknown items first. An empty list is stored as an empty string, which reads back as an
 * empty list and makes the next getOrderedList rebuild the order from the items as given.
 */
package com.dortario.airqualityapp.generalhome.home.view.list.mover;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that persists the order of the home items (by address) in the shared preferences.
 */
public class ItemOrderImpl implements ItemOrder {

    private static final String APP_LIST_ORDER = "app_ordering";
    public static final String LIST_ORDER = "home_item_order";
    private static ItemOrderImpl mInstance;
    private SharedPreferences mSharedPref;


    private ItemOrderImpl(Context context) {
        this.mSharedPref = context.getSharedPreferences(APP_LIST_ORDER, Context.MODE_PRIVATE);
        AirComfortApplication.logDiffSinceStart("ItemOrderImpl");
    }

    /**
     * Lazy singleton: only the context from the first call is used to open the preferences; later
     * contexts are checked for null but otherwise ignored.
     */
    public static ItemOrderImpl getInstance(Context context) {
        Preconditions.checkNotNull(context);
        if (mInstance == null) {
            mInstance = new ItemOrderImpl(context);
        }
        return mInstance;
    }

    @Override
    public void onOrderChanged(List<HomeItem> items) {
        // Replaces the stored order completely with the addresses of items in their current list
        // order.
        List<String> addressList = new ArrayList<>();
        for (HomeItem item : items) {
            addressList.add(item.getAddress());
        }
        writeToEditor(addressList);
    }

    @Override
    public void itemAddedOnList(String address) {
        List<String> addressList = getAddressListFromPref();
        // New addresses go to the front, matching where getOrderedList shows unknown items; no
        // duplicate check is made, so adding an address already stored keeps both copies.
        addressList.add(0, address);
        writeToEditor(addressList);
    }

    @Override
    public void itemRemovedFromList(String address) {
        List<String> addressList = getAddressListFromPref();
        // Removes only the first matching entry; an unknown address leaves the list as it was, but
        // it is still rewritten.
        addressList.remove(address);
        writeToEditor(addressList);
    }

    @Override
    public void itemRestoredOnList(int oldPosition, String address) {
        List<String> addressList = getAddressListFromPref();
        // Out-of-range positions append instead of throwing; for example with stored [a, b],
        // position 5 gives [a, b, x] while position 1 gives [a, x, b]. A negative position still
        // throws from List.add.
        if (oldPosition >= addressList.size()) {
            addressList.add(address);
        } else {
            addressList.add(oldPosition, address);
        }

        writeToEditor(addressList);
    }

    private void writeToEditor(List<String> fullAddressList) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        // An empty list is written as an empty string rather than a JSON array; convertJsonToList
        // turns either back into an empty list.
        if (fullAddressList.size() == 0) {
            editor.putString(LIST_ORDER, "").apply();
        } else {
            editor.putString(LIST_ORDER, generateStringJsonFromList(fullAddressList)).apply();
        }
        editor.apply();
    }

    private String generateStringJsonFromList(List<String> fullAddressList) {
        Gson gson = new Gson();
        return gson.toJson(fullAddressList);
    }

    @Override
    public List<HomeItem> getOrderedList(List<HomeItem> items) {
        List<HomeItem> result = new ArrayList<>();
        //If no order is found then create one by keeping all in the same order.
        if (getAddressListFromPref().size() == 0) {
            List<String> addressList = new ArrayList<>();
            for (HomeItem item : items) {
                addressList.add(item.getAddress());
            }
            writeToEditor(addressList);
            return items;
        }

        // The address list is read once for the loop, so removals written by itemRemovedFromList
        // inside it do not disturb the iteration.
        for (String address : getAddressListFromPref()) {
            boolean found = false;
            for (HomeItem item : items) {
                if (item.getAddress().equals(address)) {
                    found = true;
                    result.add(item);
                    // Matched items are removed from the caller's list, so afterwards it holds
                    // only items with no stored address; the caller's list is changed by this
                    // method.
                    items.remove(item);
                    break;
                }
            }
            //A known address in the order list was not found in the new list, remove it
            if (!found) {
                itemRemovedFromList(address);
            }
        }
        //There are items that were not in the order list, add them in front.
        if (items.size() > 0) {
            // Example: stored [b, a, c] and items [a, b, d] give b then a, c is deleted from the
            // stored order, and d is prepended, giving [d, b, a]. The prepended items are not
            // written to the stored order here.
            result.addAll(0, items);
        }
        return result;
    }


    @Override
    public void clearOrder() {
        // Writing the empty string makes the next getOrderedList treat the order as missing and
        // rebuild it.
        mSharedPref.edit().putString(LIST_ORDER, "").apply();
    }

    @Override
    public void printOrderedList() {
        List<String> list = getAddressListFromPref();
        for (int count = 0; count < list.size(); count++) {
            Logger.d("ORDER", count + " - " + list.get(count));
        }

    }


    private List<String> getAddressListFromPref() {
        String addressListJson = getOrderedAddressListJson();
        return convertJsonToList(addressListJson);
    }

    private List<String> convertJsonToList(String json) {
        Gson gson = new Gson();
        // Gson returns null for an empty string, which is how a missing or cleared order arrives
        // here.
        List<String> addressList = gson.fromJson(json,
                new TypeToken<List<String>>() {
                }.getType());
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        return addressList;
    }

    protected String getOrderedAddressListJson() {
        // Falls back to the empty string when nothing was ever stored.
        return mSharedPref.getString(LIST_ORDER, "");
    }

}
