package com.android.billingclient.api;

/**
 * Tests only: stocks the billing stand-in's store and lets its purchases complete. The app's code
 * never reaches this; without it the store answers unpaid.
 */
public final class TestStore {

    private TestStore() {
    }

    /** Puts a product of type skuType (SkuType.INAPP or SUBS) in the catalogue. */
    public static void addProduct(String skuType, SkuDetails skuDetails) {
        BillingClient.StoreState.addProduct(skuType, skuDetails);
    }

    /** Makes queryPurchases(skuType) answer this purchase too. */
    public static void addOwned(String skuType, Purchase purchase) {
        BillingClient.StoreState.addOwned(skuType, purchase);
    }

    /** true: a purchase flow for a catalogue product buys it and reports it with OK. */
    public static void setPurchasesComplete(boolean complete) {
        BillingClient.StoreState.setPurchasesComplete(complete);
    }

    /** Back to the store where nothing was bought. */
    public static void reset() {
        BillingClient.StoreState.reset();
    }
}
