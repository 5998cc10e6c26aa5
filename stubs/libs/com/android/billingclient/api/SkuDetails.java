// Stand-in for Google Play Billing Library 2.x (SkuDetails): a product read from its JSON
// ("productId", "title", "price", "price_amount_micros").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public String getTitle() {
        return mParsedJson.optString("title");
    }

    public String getPrice() {
        return mParsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return mParsedJson.optLong("price_amount_micros");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
