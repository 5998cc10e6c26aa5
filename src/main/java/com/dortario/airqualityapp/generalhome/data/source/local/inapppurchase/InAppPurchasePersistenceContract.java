/*
 * Names the in_app_purchase table and its columns for InAppPurchaseLocalDataSource, which passes
 * getAllKeys as the projection of each purchase query. KEY_ID is a plain column named id; the
 * non-subscription update uses it to address the row with id 1.
 */
package com.dortario.airqualityapp.generalhome.data.source.local.inapppurchase;

import android.provider.BaseColumns;

public class InAppPurchasePersistenceContract {
    public static abstract class Entry implements BaseColumns{
        public static final String TABLE_NAME = "in_app_purchase";
        public static final String KEY_ID = "id";
        /**
         * product and product_id are separate columns. Lookups by a fixed product id match on
         * product, while updateInAppPurchase matches on product_id.
         */
        public static final String KEY_PRODUCT = "product";
        public static final String KEY_IS_PURCHASED = "is_purchased";
        public static final String KEY_PACKAGE_NAME = "package_name";
        public static final String KEY_ORDER_ID = "order_id";
        public static final String KEY_PRODUCT_ID = "product_id";
        public static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";
        public static final String KEY_PURCHASE_TIME = "purchase_time";
        public static final String KEY_PURCHASE_STATE = "purchase_state";
        public static final String KEY_PURCHASE_TOKEN  = "purchase_token";
    }

    /**
     * Builds a new array of all ten column names on each call. InAppPurchaseData is constructed
     * from cursors that carry these columns.
     */
    public static String[] getAllKeys () {
        String[] str = {
                Entry.KEY_ID,
                Entry.KEY_PRODUCT,
                Entry.KEY_IS_PURCHASED,
                Entry.KEY_PACKAGE_NAME,
                Entry.KEY_ORDER_ID,
                Entry.KEY_PRODUCT_ID,
                Entry.KEY_DEVELOPER_PAYLOAD,
                Entry.KEY_PURCHASE_TIME,
                Entry.KEY_PURCHASE_STATE,
                Entry.KEY_PURCHASE_TOKEN
        };
        return str;
    }
}
