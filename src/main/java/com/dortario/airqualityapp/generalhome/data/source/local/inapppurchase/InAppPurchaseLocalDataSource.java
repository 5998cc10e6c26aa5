/*
 * Keeps a local record of in-app purchases in the in_app_purchase table and derives a numeric thi
 * limit from it, which updateInAppPurchase compares before and after each write. Each method opens
 * a database from the shared SensorDbHelper, queries or updates it, closes any cursor, and then
 * closes the helper in a finally block. Exceptions are printed and swallowed, so callers see an
 * empty result or a zero count instead of an error. When a write lowers the limit, the class
 * counts the shown sensors in the tktsensor table and may clear their show_thi flag.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.inapppurchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.SensorDbHelper;
import com.dortario.airqualityapp.generalhome.data.source.local.inapppurchase.InAppPurchasePersistenceContract.Entry;
import com.dortario.airqualityapp.generalhome.data.source.local.sensor.SensorDataPersistenceContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchaseLocalDataSource implements InAppPurchaseDataSource {
    private final String TAG = "InAppPurchaseLocalDataSource";
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static InAppPurchaseLocalDataSource mInstance;
    private final SensorDbHelper mDbHelper;

    private InAppPurchaseLocalDataSource(Context context){
        Preconditions.checkNotNull(context);
        mDbHelper = SensorDbHelper.getInstance(context);
        AirComfortApplication.logDiffSinceStart(TAG);
    }

    /**
     * Builds the instance lazily. Once it exists, the context passed to later calls is ignored.
     */
    public static InAppPurchaseLocalDataSource getInstance(Context context){
        if (mInstance == null)
            mInstance = new InAppPurchaseLocalDataSource(context);
        return mInstance;
    }

    /**
     * Reads every purchase row into a map keyed by the product column, then returns the limit of
     * the first product in the fixed order below whose row is marked purchased. If no listed
     * product is purchased, the table is empty, or the query fails, the result is 0. Example: with
     * the sub.05 and sub.01 rows both purchased, sub.05 is checked first, so 8 is returned.
     */
    public int getCurrentThiLimit(){
        Map<String, InAppPurchaseData> dataMap = new HashMap<>();
        String[] cols = InAppPurchasePersistenceContract.getAllKeys();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query(Entry.TABLE_NAME, cols, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    // Rows that share a product value overwrite each other in the map, so the last
                    // one read wins.
                    dataMap.put(cursor.getString(cursor.getColumnIndex(Entry.KEY_PRODUCT)), new InAppPurchaseData(cursor));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        // Checks run from the highest limit to the lowest, and the first match returns
        // immediately.
        if (dataMap.get("com.dortario.airqualityapp.generalhome.thi.01") != null && dataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased()){
            return 9999;
        }else if (dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00") != null && dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased()){
            return 9999;
        } else if (dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05") != null && dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()){
            return 8;
        } else  if (dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03") != null && dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()){
            return 3;
        } else if (dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01") != null && dataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased()){
            return 1;
        }else if (dataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01") != null && dataMap.get("com.dortario.airqualityapp.generalhome.thi_free_trial.01").isThiPurchased()){
            return 1;
        }
        return 0;
    }

    /**
     * Stores a change in purchase state and reports it through the callback, then reports a
     * downgrade if the new state lowered the limit.
     */
    @Override
    public void updateInAppPurchase(boolean isThiPurchased, InAppPurchaseData purchaseData, OnInAppPurchaseUpdateSuccess callback) {
        // get current thi limit
        int current = getCurrentThiLimit();

        Preconditions.checkNotNull(callback);
        // return update finished if current data is same as passed
        List<InAppPurchaseData> purchaseData1 = new ArrayList<>();
        String[] cols = InAppPurchasePersistenceContract.getAllKeys();
        // The existing row is looked up by product_id, whereas getCurrentThiLimit keys its map by
        // the product column.
        String[] cons = {purchaseData.getProductId()};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query(Entry.TABLE_NAME, cols, Entry.KEY_PRODUCT_ID + " = ?", cons, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    purchaseData1.add(new InAppPurchaseData(cursor));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

        // isInAppBillingDatabaseUpdated returns true when the stored flag equals the new one, so
        // an unchanged state ends the call here without writing. When no stored row exists, the
        // write always goes ahead.
        if (purchaseData1.size() > 0 && isInAppBillingDatabaseUpdated(isThiPurchased, purchaseData1.get(0).isThiPurchased())){
            // no changes.
            callback.onInAppPurchaseNoChanges();
            return;
        }

        // update the data
        SQLiteDatabase db1 = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // is_purchased takes the isThiPurchased argument, not any flag held inside purchaseData.
        values.put(Entry.KEY_IS_PURCHASED, isThiPurchased);
        values.put(Entry.KEY_PACKAGE_NAME, purchaseData.getPackageName());
        values.put(Entry.KEY_ORDER_ID, purchaseData.getOrderId());
        values.put(Entry.KEY_PRODUCT_ID, purchaseData.getProductId());
        values.put(Entry.KEY_DEVELOPER_PAYLOAD, purchaseData.getDeveloperPayload());
        values.put(Entry.KEY_PURCHASE_TIME, purchaseData.getPurchaseTime());
        values.put(Entry.KEY_PURCHASE_STATE, purchaseData.getPurchaseState());
        values.put(Entry.KEY_PURCHASE_TOKEN, purchaseData.getPurchaseToken());
        try {
            // For ids containing .sub., is_purchased is first set false on rows selected by
            // is_purchased = "true", and then the values are written into the row with the same
            // product_id. Any other id is written into the row whose id is 1, including its
            // product_id column.
            if (purchaseData.getProductId().contains(".sub.")) {
                ContentValues values1 = new ContentValues();
                values1.put(Entry.KEY_IS_PURCHASED, false);
                int affectedRows = db1.update(Entry.TABLE_NAME, values1, Entry.KEY_IS_PURCHASED + " = ?", new String[]{String.valueOf(true)});
                Logger.d("BillingFlow", "Affected rows(reset) " + String.valueOf(affectedRows));
                affectedRows = db1.update(Entry.TABLE_NAME, values, Entry.KEY_PRODUCT_ID + " = ?", new String[]{purchaseData.getProductId()});
                Logger.d("BillingFlow", "Affected rows " + String.valueOf(affectedRows));
            } else {
                db1.update(Entry.TABLE_NAME, values, Entry.KEY_ID + " = ?", new String[]{String.valueOf(1)});
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            close();
        }

        // These callbacks fire once the write block has ended, even if an update threw, because
        // errors there are only printed.
        if (isThiPurchased) {
            // successfully purchased thi
            callback.onInAppPurchaseSuccessPurchase();
        } else {
            // successfully updated thi
            callback.onInAppPurchaseSuccessUpdate();
        }

        // check if thi limit is downgraded
        int changedThiLimit = getCurrentThiLimit();
        // Example: the limit drops from 8 to 3 while five sensors have show_thi = 1. Since 3 < 5,
        // all five are cleared and onInAppPurchaseDownGraded(5) is sent. With only two shown
        // sensors, nothing is cleared and the callback receives 0.
        if (current > changedThiLimit){
            // senser limit downgraded
            int affected = 0;
            // Only a count above the new limit triggers the reset, and the reset clears every
            // shown sensor, not just the excess ones.
            if (changedThiLimit < getCurrentConsumption())
                affected = resetThiSensors();
            Logger.d("BillingFlow", "THI limit was downgraded from " + String.valueOf(current) + " to " + String.valueOf(changedThiLimit) + ", affected sensors: " + String.valueOf(affected));
            callback.onInAppPurchaseDownGraded(affected); // send callback with affected sensors.
        }

    }

    /**
     * Counts tktsensor rows with show_thi = 1 by building a SensorData for each row. The
     * datecreated ordering does not affect the count, and a failed query counts as 0.
     */
    private int getCurrentConsumption(){
        List<SensorData> sensorDataList = new ArrayList<>();
        String[] cols = SensorDataPersistenceContract.getAllKeys();
        String[] cons = {
                String.valueOf(1)
        };

        SQLiteDatabase  db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("tktsensor", cols, "show_thi = ?", cons, null, null, "datecreated DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()){
                    sensorDataList.add(new SensorData(cursor, false));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return sensorDataList.size();
    }

    /**
     * Sets show_thi to 0 on every row where it is 1 and returns how many rows changed, or 0 if the
     * update throws.
     */
    private int resetThiSensors() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int affectedRows = 0;
        try {
            ContentValues values1 = new ContentValues();
            values1.put("show_thi", 0);
            affectedRows = db.update("tktsensor",
                    values1,
                    "show_thi = ?",
                    new String[]{String.valueOf(1)});

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            close();
        }
        return affectedRows;
    }

    /**
     * Writes the purchased flag and purchase time from purchaseData into the rows whose product
     * column holds the free-trial id. Other columns keep their stored values.
     */
    @Override
    public void updateThiTrialPurchase(InAppPurchaseData purchaseData, OnInAppPurchaseUpdateSuccess callback) {
        ContentValues values = new ContentValues();
        values.put(Entry.KEY_IS_PURCHASED, purchaseData.isThiPurchased());
        values.put(Entry.KEY_PURCHASE_TIME, purchaseData.getPurchaseTime());

        String[] cons = {
                "com.dortario.airqualityapp.generalhome.thi_free_trial.01"
        };
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            db.update(Entry.TABLE_NAME, values, Entry.KEY_PRODUCT + " = ?", cons);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            close();
        }
    }

    private void test(){
        Map<String, InAppPurchaseData> dataMap = new HashMap<>();
        String[] cols = InAppPurchasePersistenceContract.getAllKeys();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query(Entry.TABLE_NAME, cols, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    dataMap.put(cursor.getString(cursor.getColumnIndex(Entry.KEY_PRODUCT)), new InAppPurchaseData(cursor));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
    }

    /**
     * Hands the callback every purchase row keyed by product. On an empty table or a failed query,
     * the callback gets an empty map rather than null.
     */
    @Override
    public void getInAppPurchases(OnLoadInAppPurchaseCallback callback) {
        Preconditions.checkNotNull(callback);
        Map<String, InAppPurchaseData> dataMap = new HashMap<>();
        String[] cols = InAppPurchasePersistenceContract.getAllKeys();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query(Entry.TABLE_NAME, cols, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    dataMap.put(cursor.getString(cursor.getColumnIndex(Entry.KEY_PRODUCT)), new InAppPurchaseData(cursor));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        callback.onInAppPurchaseLoaded(dataMap);
    }

    /**
     * Looks up rows whose product is the thi.01 id and, for each row found, passes the token of
     * the first row to the callback. If no such row exists, the callback is never called.
     */
    @Override
    public void getThiToken(OnLoadThiTokenCallback callback) {
        Preconditions.checkNotNull(callback);
        List<InAppPurchaseData> purchaseData = new ArrayList<>();
        String[] cols = InAppPurchasePersistenceContract.getAllKeys();
        String[] cons = {"com.dortario.airqualityapp.generalhome.thi.01"};
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query(Entry.TABLE_NAME, cols, Entry.KEY_PRODUCT + " = ?", cons, null, null, null);
            if (cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    purchaseData.add(new InAppPurchaseData(cursor));
                    callback.onThiTokenLoaded(purchaseData.get(0).getPurchaseToken());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
    }

    /**
     * Closes the shared helper. Every database method here calls this in its finally block, so
     * each later call opens the database again through the helper.
     */
    private void close(){
        mDbHelper.close();
    }

    /**
     * Returns true when the requested flag and the stored flag match, which updateInAppPurchase
     * treats as no change.
     */
    private boolean isInAppBillingDatabaseUpdated(boolean isThiPurchased, boolean purchased){
        return isThiPurchased == purchased;
    }
}
