/*
 * Wraps one Play Billing client for the whole app: it connects when constructed and, once setup
 * succeeds, loads subscription SKU details, writes active subscriptions into the in-app purchase
 * repository, and replays one-time purchases through the same handler the library calls for new
 * purchases. Callers get the lazily created singleton and start purchase flows through
 * executeServiceRequest, which runs work at once when connected or reconnects first and runs it
 * after setup succeeds. Two listener lists fan events out: BillingManagerCallbacks get setup,
 * purchase, consume and error events, and BillingManagerClickBuy gets buy clicks and sensor-limit
 * downgrades. The connected flag, the cached SKU list and the accumulated purchase list are shared
 * between library callbacks and caller threads.
 */
package com.dortario.airqualityapp.generalhome.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The client built in the constructor registers this instance as its purchases listener, so
 * results of launched billing flows arrive in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private final String TAG = "BillingManager";

    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final int THI_BASIC_SENSOR_LIMIT = 3;
    public static final int THI_STANDARD_SENSOR_LIMIT = 1;
    public static final int THI_PREMIUM_SENSOR_LIMIT = 8;

    /**
     * Sent to listeners through onBillingErrorResponse when a successful purchase result carries
     * an empty list, so they receive it in the same slot as a library response code.
     */
    private int GOOGLE_PLAY_APP_RESET = 13;


    /**
     * Used only in resetSubscriptions, to mark the sensor cache dirty after a downgrade with a
     * positive limit.
     */
    private final SensorRepository mSensorRepository;

    /**
     * Every purchase or subscription state change read from billing is written here through
     * updateInAppPurchase.
     */
    private final InAppPurchaseRepository mInAppPurchaseRepository;

    /**
     * Filled by querySkuDetails or getSubscriptionModels; getSubscriptionModels sorts it in place
     * by price before handing it out, so callers share this same list object.
     */
    private List<SkuDetails> mSkuDetailsList;

    public interface BillingManagerCallbacks {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFailed();

        void onConsumeFinished(String token, @BillingClient.BillingResponseCode int result);

        void onPurchaseUpdated(List<Purchase> purchases);

        void onBillingErrorResponse(int responseCode);
    }


    public interface BillingManagerClickBuy {

        void onClickBuyThi();

        void onDowngrade(int sensorCount);
    }


    /**
     * Copy-on-write lists let a listener register or unregister while an event is being
     * dispatched; each loop walks a snapshot, so it never throws ConcurrentModificationException.
     */
    private List<BillingManagerCallbacks> mCallbacks = new CopyOnWriteArrayList<>();

    private List<BillingManagerClickBuy> buyCallbacks = new CopyOnWriteArrayList<>();


    /**
     * Set true only by an OK setup result and false on disconnect; executeServiceRequest reads it
     * to choose between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected;

    private BillingClient billingClient;

    public static BillingManager mInstance = null;

    /**
     * Creates the instance on the first call only, so the context passed then is the one the
     * repositories and client keep; contexts passed later are ignored.
     */
    public static BillingManager getInstance(Context applicationContext) {
        if (mInstance == null) {
            mInstance = new BillingManager(applicationContext);
        }
        return mInstance;
    }

    /**
     * Reads cached SUBS purchases from the client. An empty list resets all four subscription
     * records; otherwise each purchase is copied into an InAppPurchaseData and written to the
     * repository.
     */
    public void getSubscriptionStatus() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    return;
                }
                Logger.d("BillingFlow", "getting subscription status");

                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                Logger.d("BillingFlow", "getting subscription status, response code: " + String.valueOf(purchasesResult.getResponseCode()));

                BillingResult result = purchasesResult.getBillingResult();

                if (result != null) {
                    Logger.d("BillingFlow", "getting subscription status, billing result: " + String.valueOf(result.getResponseCode()));
                    Logger.d("BillingFlow", "getting subscription status, billing result: " + result.getDebugMessage());
                }

                // Only an OK result touches the repository; any other code leaves the stored state
                // as it was.
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    Logger.d("BillingFlow", "getting subscription success");

                    // No active subscription means every known subscription is cleared; the loop
                    // below then runs zero times.
                    if (purchasesResult.getPurchasesList().size() == 0) {
                        Logger.d("BillingFlow", "you have 0 subscriptions");
                        resetSubscriptions();
                    }

                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        Logger.d("BillingFlow", "current subscription: " + purchase.getOriginalJson());

                        InAppPurchaseData purchaseData = new InAppPurchaseData();
                        purchaseData.setDeveloperPayload(purchase.getDeveloperPayload());
                        purchaseData.setOrderId(purchase.getOrderId());
                        purchaseData.setPackageName(purchase.getPackageName());
                        purchaseData.setProductId(purchase.getSku());
                        purchaseData.setPurchaseTime(purchase.getPurchaseTime());
                        purchaseData.setPurchaseState(purchase.getPurchaseState());
                        purchaseData.setPurchaseToken(purchase.getPurchaseToken());
                        // Only the PURCHASED state counts, so a pending purchase is written with
                        // thiPurchased false.
                        purchaseData.setThiPurchased(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? true : false);

                        // The result callbacks here are empty, so a downgrade reported by this
                        // update does not reach onDowngrade, unlike in resetSubscriptions.
                        mInAppPurchaseRepository.updateInAppPurchase(purchaseData.isThiPurchased(), purchaseData,
                                new InAppPurchaseDataSource.OnInAppPurchaseUpdateSuccess() {
                                    @Override
                                    public void onInAppPurchaseNoChanges() {

                                    }

                                    @Override
                                    public void onInAppPurchaseSuccessPurchase() {

                                    }

                                    @Override
                                    public void onInAppPurchaseSuccessUpdate() {

                                    }

                                    @Override
                                    public void onInAppPurchaseDownGraded(int limit) {

                                    }
                                });

                    }
                }
            }
        });
    }

    /**
     * Builds one not-purchased record for each of the four subscription product ids and writes
     * each with purchased false. Only a downgrade result has an effect: a positive limit marks the
     * sensor cache dirty, and every downgrade, limit 0 included, is forwarded to the buy
     * callbacks.
     */
    private void resetSubscriptions() {
        List<InAppPurchaseData> inAppPurchaseDataList = new ArrayList<>();

        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData();
        inAppPurchaseData.setProductId("com.dortario.airqualityapp.generalhome.thi.sub.01");
        inAppPurchaseData.setThiPurchased(false);
        inAppPurchaseDataList.add(inAppPurchaseData);

        inAppPurchaseData = new InAppPurchaseData();
        inAppPurchaseData.setProductId("com.dortario.airqualityapp.generalhome.thi.sub.03");
        inAppPurchaseData.setThiPurchased(false);
        inAppPurchaseDataList.add(inAppPurchaseData);

        inAppPurchaseData = new InAppPurchaseData();
        inAppPurchaseData.setProductId("com.dortario.airqualityapp.generalhome.thi.sub.05");
        inAppPurchaseData.setThiPurchased(false);
        inAppPurchaseDataList.add(inAppPurchaseData);

        inAppPurchaseData = new InAppPurchaseData();
        inAppPurchaseData.setProductId("com.dortario.airqualityapp.generalhome.thi.sub.00");
        inAppPurchaseData.setThiPurchased(false);
        inAppPurchaseDataList.add(inAppPurchaseData);

        // Each record is a separate update with its own callback, so one reset can make
        // onDowngrade fire more than once.
        for(InAppPurchaseData data: inAppPurchaseDataList) {
            mInAppPurchaseRepository.updateInAppPurchase(false, data,
                    new InAppPurchaseDataSource.OnInAppPurchaseUpdateSuccess() {
                        @Override
                        public void onInAppPurchaseNoChanges() {

                        }

                        @Override
                        public void onInAppPurchaseSuccessPurchase() {

                        }

                        @Override
                        public void onInAppPurchaseSuccessUpdate() {

                        }

                        @Override
                        public void onInAppPurchaseDownGraded(int limit) {
                            if (limit > 0) {
                                mSensorRepository.setCacheDirty();
                            }
                            onDowngrade(limit);
                        }
                    });
        }
    }


    /**
     * Returns subscription SKU details sorted by ascending price. When the cache is empty it
     * queries the four subscription ids and blocks the calling thread on a latch until the
     * listener has stored the answer.
     */
    public List<SkuDetails> getSubscriptionModels() {
        if (billingClient == null) {
            // With no client, callers get an empty list rather than null, so loops over the result
            // just do nothing.
            return new ArrayList<SkuDetails>();
        }
        if (mSkuDetailsList == null || mSkuDetailsList.size() == 0) {
            List skuList = new ArrayList<String>();
            skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.01");
            skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.03");
            skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.05");
            skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.00");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            // A count of one is released by the listener only after it has stored a non-null list
            // in mSkuDetailsList.
            CountDownLatch latch = new CountDownLatch(1);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            Logger.d("BillingFlow", "SKU DETAILS:");

                            if (skuDetailsList == null) {
                                Logger.d("BillingFlow", "SKU DETAILS: null");
                                return;
                            }
                            for (SkuDetails detail : skuDetailsList) {
                                Logger.d("BillingFlow", detail.toString());
                            }

                            Logger.d("BillingFlow", "SKU DETAILS END");
                            mSkuDetailsList = skuDetailsList;
                            latch.countDown();
                        }
                    });
            try {
                // If the wait is interrupted, the stack trace is printed and the method goes on to
                // sort whatever the cache holds.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Compares the long micro amounts directly instead of subtracting them, so no long
        // difference is narrowed to an int; for example, 4990000 and 990000 micros sort as 990000
        // first.
        Collections.sort(mSkuDetailsList, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails o1, SkuDetails o2) {
                if (o1.getPriceAmountMicros() > o2.getPriceAmountMicros()) return 1;
                if (o1.getPriceAmountMicros() < o2.getPriceAmountMicros()) return -1;
                return 0;
            }
        });
        return mSkuDetailsList;
    }

    /**
     * Both queries go through executeServiceRequest, so when disconnected each one starts its own
     * connection attempt.
     */
    public void restorePurchases() {
        queryPurchases();
        getSubscriptionStatus();
    }


    /**
     * Query Sku details from google play
     * Manage Subscription
     */
    private void querySkuDetails() {

        if (billingClient == null) {
            return;
        }

        // Same four ids as getSubscriptionModels, but this query does not block; it only refreshes
        // the cache when the answer arrives, and a null list keeps the previous cache.
        List skuList = new ArrayList<String>();
        skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.01");
        skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.03");
        skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.05");
        skuList.add("com.dortario.airqualityapp.generalhome.thi.sub.00");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        Logger.d("BillingFlow", "SKU DETAILS:");

                        if (skuDetailsList == null) {
                            Logger.d("BillingFlow", "SKU DETAILS: null");
                            return;
                        }
                        for (SkuDetails detail : skuDetailsList) {
                            Logger.d("BillingFlow", detail.toString());
                        }

                        Logger.d("BillingFlow", "SKU DETAILS END");

                        // Stored unsorted; getSubscriptionModels sorts it before returning it.
                        mSkuDetailsList = skuDetailsList;
                    }
                });
    }


    /**
     * Reads cached one-time purchases, logs how long the read took, and passes the result to
     * onQueryPurchasedProductsFinished; the constructor catches exceptions thrown during its
     * startup call.
     */
    public void queryPurchases() throws RuntimeException {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    return;
                }
                long time = System.currentTimeMillis();

                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                Logger.d("BillingFlow", "Querying INAPP elapsed time: " + (System.currentTimeMillis() - time) + "ms");

                onQueryPurchasedProductsFinished(purchasesResult);
            }
        });

    }


    /**
     * Sends a POST on a new thread to the Android Publisher subscription cancel path built from
     * productId and purchaseToken. The listener gets true only for HTTP 200 and false for any
     * other status, and is called on that background thread; if an exception is thrown (bad URL,
     * I/O error), it is printed and the listener is not called.
     */
    public void unsubscribe(String purchaseToken, String productId, ThiUnsubscribeListener thiUnsubscribeListener) {

        Thread thread = new Thread(new Runnable() {
            // Kept as a field of the runnable so the finally block can disconnect it after either
            // success or an exception.
            HttpURLConnection urlConnection = null;

            @Override
            public void run() {
                try {
                    String requestUrl = "https://www.googleapis.com/androidpublisher/v3/applications/com.dortario.airqualityapp.generalhome/purchases/subscriptions/"
                            + productId + "/tokens/"
                            + purchaseToken + ":cancel";

                    URL url = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestMethod("POST");

                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    // Only an exact 200 counts; for example, 204 reports false.
                    boolean isOk = responseCode == 200;
                    thiUnsubscribeListener.onResult(isOk);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Receives the outcome of unsubscribe on the worker thread.
     */
    public interface ThiUnsubscribeListener {
        public void onResult(boolean isOk);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasedProductsFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.d("BillingFlow", "BillingManager_Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        // Update the UI and purchases
        Logger.d("BillingFlow", "BillingManager_Query inventory was successful.");
        // Clears the accumulated list before the replay, because handlePurchase appends each
        // purchase again and old entries would otherwise be duplicated.
        mPurchasesList.clear();

        // Reuses the library listener path, so inventory results and live purchase updates are
        // handled by the same code.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }


    /**
     * Called by the Billing Library when new purchases are detected.
     *
     * @param responseCode The result of the operation.
     * @param purchases    List of updated purchases if present.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {

        // With an OK code, a null list only logs and returns; an empty list records the one-time
        // product as not purchased and reports GOOGLE_PLAY_APP_RESET; a non-empty list is handled
        // one purchase at a time. Any other code goes to listeners as it is.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                Logger.d("BillingFlow", "purchase list is null");

                return;
            }

            if (purchases.size() == 0) {
                Logger.d("BillingFlow", "purchase list is empty");


                // Only the product id and the purchased flag are set; the repository callbacks are
                // ignored.
                InAppPurchaseData purchaseData = new InAppPurchaseData();
                purchaseData.setProductId("com.dortario.airqualityapp.generalhome.thi.01");
                purchaseData.setThiPurchased(false);

                mInAppPurchaseRepository.updateInAppPurchase(false, purchaseData,
                        new InAppPurchaseDataSource.OnInAppPurchaseUpdateSuccess() {
                            @Override
                            public void onInAppPurchaseNoChanges() {

                            }

                            @Override
                            public void onInAppPurchaseSuccessPurchase() {

                            }

                            @Override
                            public void onInAppPurchaseSuccessUpdate() {

                            }

                            @Override
                            public void onInAppPurchaseDownGraded(int downgradeCount) {

                            }
                        });

                // Listeners receive this code through the error path even though the billing
                // response itself was OK.
                onBillingErrorResponse(GOOGLE_PLAY_APP_RESET);
                return;
            }

            // For a live update from a launched flow, mPurchasesList is not cleared first, so
            // these purchases are added to whatever the last inventory query left there.
            for (Purchase purchase : purchases) {
                Logger.d("BillingFlow", "handle purchase " + purchase.getSku());


                handlePurchase(purchase);
            }

        } else {
            Logger.d("BillingFlow", "billing response not ok");

            // Handle any other error codes.
            onBillingErrorResponse(responseCode.getResponseCode());
        }
        // Reached by the non-empty and non-OK paths only; the null and empty cases have already
        // returned.
        Logger.d("BillingFlow", "BillingManager_onPurchaseUpdated " + String.valueOf(responseCode.getResponseCode()));
    }

    /**
     * Grows through handlePurchase and is emptied only in onQueryPurchasedProductsFinished;
     * listeners receive this same object, not a copy.
     */
    private final List<Purchase> mPurchasesList = new ArrayList<>();

    /**
     * Handle a new purchase or one that's already been bought: adds it to the purchase list
     * and reports the updated list to the listeners.
     *
     * @param purchase The purchase to handle
     */
    private void handlePurchase(Purchase purchase) {

        // Null purchases are skipped without notifying anyone.
        if (purchase == null) return;

        Logger.d("BillingFlow", "BillingManager_Got a verified purchase: " + purchase);

        // Every call notifies listeners with the whole accumulated list, so two purchases give two
        // notifications, the first with one entry and the second with two.
        mPurchasesList.add(purchase);
        onPurchaseUpdated(mPurchasesList);
    }

    /**
     * VERIFY THAT THE PURCHASE WAS SIGNED CORRECTLY FOR THIS DEVELOPER'S PUBLIC KEY.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Any exception from Security.verifyPurchase is treated as an invalid signature and
        // returns false instead of propagating.
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData,
                    signature);
        } catch (Exception e) {
            Logger.d("BillingFlow", "BillingManager_Got an exception trying to validate a purchase.");
            return false;
        }
    }

    private BillingManager(Context context) {
        // The repositories are set before the client connects because the setup runnable and the
        // purchase callbacks write to them.
        mSensorRepository = Injection.provideSensorRepository(context);
        mInAppPurchaseRepository = Injection.provideInAppPurchaseRepository(context);

        // Pending purchases are enabled, and this instance is the listener that receives purchase
        // results from every launched flow.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();


        // After a successful setup, listeners hear setup finished, then SKU details, subscription
        // status and one-time purchases are loaded. Because mIsServiceConnected is already true
        // when this runs, those nested executeServiceRequest calls run at once instead of
        // reconnecting; exceptions are logged and not rethrown.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {

                onBillingClientSetupFinished();
                Logger.d("BillingFlow", "BillingManager_Setup successful. Querying inventory.");
                try {
                    querySkuDetails();

                    getSubscriptionStatus();

                    queryPurchases();
                } catch (Exception e) {
                    Logger.d("BillingFlow", "QueryPurchases -> cannot perform query error message is -> " + e.getMessage());
                }

            }
        });
        AirComfortApplication.logDiffSinceStart("BillingManager");

    }

    /**
     * A listener already registered is ignored; null passes the contains check but is then
     * rejected by checkNotNull with a NullPointerException.
     */
    public void register(final BillingManagerCallbacks callbacks) {
        if (!mCallbacks.contains(callbacks)) {
            mCallbacks.add(Preconditions.checkNotNull(callbacks));
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unRegister(final BillingManagerCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    /**
     * Each dispatcher below calls the listeners on whatever thread raised the event, in
     * registration order.
     */
    private void onBillingClientSetupFinished() {
        for (BillingManagerCallbacks l : mCallbacks) {
            l.onBillingClientSetupFinished();
        }
    }


    /**
     * Fired only from onBillingServiceDisconnected; a setup that finishes with a non-OK code does
     * not reach this.
     */
    private void onBillingClientSetupFailed() {
        for (BillingManagerCallbacks l : mCallbacks) {
            l.onBillingClientSetupFailed();
        }
    }

    private void onPurchaseUpdated(List<Purchase> purchases) {
        for (BillingManagerCallbacks l : mCallbacks) {
            l.onPurchaseUpdated(purchases);
        }
    }

    /**
     * Receives library response codes as well as GOOGLE_PLAY_APP_RESET from onPurchasesUpdated.
     */
    private void onBillingErrorResponse(@BillingClient.BillingResponseCode int responseCode) {
        for (BillingManagerCallbacks l : mCallbacks) {
            l.onBillingErrorResponse(responseCode);
        }
    }

    /**
     * Start a startServiceConnection to Google Play Billing
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        // Without a client nothing happens, and the given runnable is dropped.
        if (billingClient != null) {

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {

                    Logger.d("BillingFlow", "BillingManager_Setup finished. Response code: " + result.getResponseCode());

                    // A non-OK setup leaves the flag false and drops the runnable without telling
                    // any listener, so the next executeServiceRequest tries to connect again.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mIsServiceConnected = true;

                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                            Logger.d("BillingFlow", "service_logger_startServiceConnection: Success");
                        }
                    }
                }


                @Override
                public void onBillingServiceDisconnected() {
                    // Clearing the flag makes the next executeServiceRequest reconnect before
                    // running its work.
                    mIsServiceConnected = false;

                    onBillingClientSetupFailed();

                    Logger.d("BillingFlow", "service_logger_startServiceConnection: Failed");
                }
            });
        }
    }

    /**
     * Throws at once when there is no client; otherwise the flow is started through
     * executeServiceRequest. The runnable looks up sku in getSubscriptionModels, which may block,
     * and returns without a flow when the sku is not found. When existingSubscriptionSKU is given,
     * the old subscription is replaced at once and the prorated price is charged.
     */
    public void startSubscriptionRequest(final Activity activity, final String sku, final String existingSubscriptionSKU) throws NullPointerException {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                SkuDetails productInfo = null;
                List<SkuDetails> productsList = getSubscriptionModels();
                // There is no break, so if two details shared the sku the last one would be used.
                for (SkuDetails detail : productsList) {
                    if (detail.getSku().equals(sku)) {
                        productInfo = detail;
                    }
                }
                if (productInfo == null) {
                    return;
                }

                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().setSkuDetails(productInfo);
                if (existingSubscriptionSKU != null) {
                    flowParams.setOldSku(existingSubscriptionSKU, BillingClient.SkuType.SUBS)
                            .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE);
                }
                if (billingClient == null) return;
                billingClient.launchBillingFlow(activity, flowParams.build());
            }
        };
        if (billingClient == null) {
            throw new NullPointerException("Billing client is null");
        }
        executeServiceRequest(request);
    }

    /**
     * Throws at once when there is no client; otherwise it launches a flow whose parameters carry
     * only the one-time product as the old SKU with INAPP type.
     */
    public void startRequestPurchase(final Activity activity) throws NullPointerException {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().
                        setOldSku("com.dortario.airqualityapp.generalhome.thi.01", BillingClient.SkuType.INAPP);
                if(billingClient == null) {
                    return;
                }
                billingClient.launchBillingFlow(activity, flowParams.build());

            }
        };
        if (billingClient == null) {
            throw new NullPointerException("Billing client is null");
        }
        executeServiceRequest(request);
    }

    /**
     * Looks up the one-time product's details and launches a purchase flow for the first result;
     * an empty result launches nothing. The launch runs inside the details listener, after the
     * async query returns.
     */
    public void testBuyThi(final Activity activity) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                List skuList = new ArrayList<String>();
                skuList.add("com.dortario.airqualityapp.generalhome.thi.01");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                if(billingClient == null) {
                    return;
                }
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {

                                if (skuDetailsList.size() > 0) {
                                    BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0));
                                    billingClient.launchBillingFlow(activity, flowParams.build());
                                }
                            }
                        });
            }
        };

        if (billingClient == null) {
            throw new NullPointerException("Billing client is null");
        }
        executeServiceRequest(request);
    }


    /**
     * If a startServiceConnection is connected, executes the given {@link Runnable}. Otherwise, calls
     * startServiceConnection() and executes the {@code Runnable} once the setup succeeds.
     *
     * @param runnable The runnable to execute once startServiceConnection is verified to be
     *                 connected.
     */
    private void executeServiceRequest(Runnable runnable) {
        // When connected, the runnable runs on the caller's thread; otherwise it runs later inside
        // the setup callback, and only if that setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
            Logger.d("BillingFlow", "service_logger_executeServiceRequest: Run");
        } else {
            startServiceConnection(runnable);
            Logger.d("BillingFlow", "service_logger_executeServiceRequest: Retry");
        }
    }

    /**
     * Logs the destruction of the manager when the billing client is ready; the connection itself is left open.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            Logger.d("BillingFlow", "BillingManager_Destroying the manager.");

        }
    }

    /**
     * Forwards the response code and purchase token of a consume result to every registered
     * listener through onBillingConsumeResponse.
     */
    private ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String purchaseToken) {
            onBillingConsumeResponse(purchaseToken, result.getResponseCode());
        }
    };

    private void onBillingConsumeResponse(String purchaseToken, @BillingClient.BillingResponseCode int result) {
        for (BillingManagerCallbacks l : mCallbacks) {
            l.onConsumeFinished(purchaseToken, result);
        }
    }

    /**
     * Same rules as register: duplicates are ignored and null is rejected by checkNotNull.
     */
    public void addBuyCallback(BillingManagerClickBuy thisCallback) {
        if (!buyCallbacks.contains(thisCallback)) {
            buyCallbacks.add(Preconditions.checkNotNull(thisCallback));
        }
    }

    public void removeBuyCallback(BillingManagerClickBuy thisCallback) {
        buyCallbacks.remove(thisCallback);
    }

    /**
     * A public trigger that UI code calls to pass a buy click to every buy callback.
     */
    public void onBillingClick() {
        for (BillingManagerClickBuy l : buyCallbacks) {
            l.onClickBuyThi();
        }
    }

    /**
     * Passes the new limit to each buy callback; resetSubscriptions calls it for every downgrade,
     * including a limit of 0.
     */
    public void onDowngrade(int limit) {
        for (BillingManagerClickBuy l : buyCallbacks) {
            l.onDowngrade(limit);
        }
    }


}
