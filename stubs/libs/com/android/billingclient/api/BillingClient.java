// Stand-in for Google Play Billing Library 2.x (BillingClient): a store where nothing was bought.
// Its StoreState can be stocked and paid only from the same package, where the tests alone
// (src/test/java/com/android/billingclient/api/TestStore.java) reach it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract boolean isReady();

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public static final class Builder {

        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new StoreClient(mContext, mListener);
        }
    }

    /**
     * What the stand-in store holds: a catalogue and the owned purchases, each by SKU type, and
     * whether a purchase flow completes. By default the catalogue is empty, nothing is owned and
     * every purchase flow ends USER_CANCELED.
     */
    static final class StoreState {

        private static final Map<String, List<SkuDetails>> sCatalogue = new HashMap<>();
        private static final Map<String, List<Purchase>> sOwned = new HashMap<>();
        private static boolean sPurchasesComplete;
        private static int sOrderCount;

        private StoreState() {
        }

        /** Puts a product of type skuType (SkuType.INAPP or SUBS) in the catalogue. */
        static synchronized void addProduct(String skuType, SkuDetails skuDetails) {
            listOf(sCatalogue, skuType).add(skuDetails);
        }

        /** Makes queryPurchases(skuType) answer this purchase too. */
        static synchronized void addOwned(String skuType, Purchase purchase) {
            listOf(sOwned, skuType).add(purchase);
        }

        /**
         * true: launchBillingFlow for a catalogue product buys it (it becomes owned) and reports it
         * with OK. false (default): every flow ends USER_CANCELED.
         */
        static synchronized void setPurchasesComplete(boolean complete) {
            sPurchasesComplete = complete;
        }

        /** Back to the default store: empty catalogue, nothing owned, flows end cancelled. */
        static synchronized void reset() {
            sCatalogue.clear();
            sOwned.clear();
            sPurchasesComplete = false;
        }

        static synchronized List<SkuDetails> products(String skuType, List<String> skus) {
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : listOf(sCatalogue, skuType)) {
                if (skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
            return found;
        }

        static synchronized List<Purchase> owned(String skuType) {
            return new ArrayList<>(listOf(sOwned, skuType));
        }

        /** Returns the new purchase, or null when the flow does not complete. */
        static synchronized Purchase buy(String packageName, SkuDetails skuDetails) {
            if (!sPurchasesComplete || skuDetails == null) {
                return null;
            }
            for (Map.Entry<String, List<SkuDetails>> type : sCatalogue.entrySet()) {
                if (type.getValue().contains(skuDetails)) {
                    sOrderCount++;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("orderId", "stand-in-order-" + sOrderCount);
                        json.put("packageName", packageName);
                        json.put("productId", skuDetails.getSku());
                        json.put("purchaseTime", System.currentTimeMillis());
                        json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
                        json.put("purchaseToken", "stand-in-token-" + sOrderCount);
                        Purchase purchase = new Purchase(json.toString(), "");
                        listOf(sOwned, type.getKey()).add(purchase);
                        return purchase;
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return null;
        }

        private static <T> List<T> listOf(Map<String, List<T>> map, String skuType) {
            List<T> list = map.get(skuType);
            if (list == null) {
                list = new ArrayList<>();
                map.put(skuType, list);
            }
            return list;
        }
    }

    /**
     * The client that build() returns. Setup and purchase-flow results arrive later on the main
     * thread, as from the Play Store. SKU details arrive before querySkuDetailsAsync returns,
     * because BillingManager.getSubscriptionModels waits for them on the calling thread, which
     * may be the main thread.
     */
    private static final class StoreClient extends BillingClient {

        private final Context mContext;
        private final PurchasesUpdatedListener mListener;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean mReady;

        StoreClient(Context context, PurchasesUpdatedListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReady = true;
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
                }
            });
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                    StoreState.owned(skuType));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                    StoreState.products(params.mSkuType, params.mSkusList));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            final Purchase purchase = StoreState.buy(mContext.getPackageName(), params.mSkuDetails);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (purchase != null) {
                        mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                                Collections.singletonList(purchase));
                    } else {
                        mListener.onPurchasesUpdated(
                                new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not completed"), null);
                    }
                }
            });
            return new BillingResult(BillingResponseCode.OK, "");
        }
    }
}
