// Stand-in for Google Play Billing Library 2.x (ConsumeResponseListener).
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
