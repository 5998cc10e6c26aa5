/*
 * Product id strings for in-app purchases, grouped as reserved test ids, subscriptions, a free
 * trial and one further product.
 */
package com.dortario.airqualityapp.generalhome.sku;

public class Sku {

    /**
     * The android.test ids are Google Play Billing's reserved static responses, which give fixed
     * unavailable, canceled and purchased results without a real product.
     */
    public static final String TEST_UNAVAILABLE = "android.test.item_unavailable";
    public static final String RESERVED_CANCELLED = "android.test.canceled";
    public static final String RESERVED_PURCHASED = "android.test.purchased";

    public static final String THI_UNLI_SUBS = "com.dortario.airqualityapp.generalhome.thi.sub.00";
    public static final String THI_BASIC_SUBS = "com.dortario.airqualityapp.generalhome.thi.sub.03";
    public static final String THI_STANDARD_SUBS = "com.dortario.airqualityapp.generalhome.thi.sub.01";
    public static final String THI_PREMIUM_SUBS = "com.dortario.airqualityapp.generalhome.thi.sub.05";

    public static final String THI_FREE_TRIAL = "com.dortario.airqualityapp.generalhome.thi_free_trial.01";
    public static final String THI = "com.dortario.airqualityapp.generalhome.thi.01";
}
