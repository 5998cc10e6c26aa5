/*
 * Helpers for the store's side of billing, kept in TestStore, and for reading back what the app
 * wrote about it. Tests first fill the store with stockThiPlans or own, then start the app, and
 * then poll isRecordedAsBought, which looks the product up in the app's purchase table through the
 * in-app purchase repository.
 */
package com.dortario.airqualityapp.generalhome.billing;

import com.android.billingclient.api.TestStore;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.sku.Sku;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The Play Store's side in the billing stand-in, and what the app recorded of it. */
public final class PlayStore {

    private PlayStore() {
    }

    /**
     * The four THI plans on sale (listed by the store in no particular order). By price:
     * Standard (1 sensor), Basic (3), Premium (8), Unlimited.
     */
    public static void stockThiPlans() {
        // Prices are in micros; plan divides by 1_000_000.0, so 7_990_000 becomes the price text
        // "€7.99" while price_amount_micros keeps 7990000.
        TestStore.addProduct(BillingClient.SkuType.SUBS, plan(Sku.THI_PREMIUM_SUBS, "Premium", 7_990_000));
        TestStore.addProduct(BillingClient.SkuType.SUBS, plan(Sku.THI_UNLI_SUBS, "Unlimited", 14_990_000));
        TestStore.addProduct(BillingClient.SkuType.SUBS, plan(Sku.THI_STANDARD_SUBS, "Standard", 1_990_000));
        TestStore.addProduct(BillingClient.SkuType.SUBS, plan(Sku.THI_BASIC_SUBS, "Basic", 3_990_000));
    }

    /** Makes the user own the product, as bought earlier on this account. */
    public static void own(String skuType, String sku) {
        try {
            // The order id and the token are built from the SKU, so each owned product gets its
            // own values.
            JSONObject json = new JSONObject()
                    .put("orderId", "order-" + sku)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", "token-" + sku);
            TestStore.addOwned(skuType, new Purchase(json.toString(), ""));
        } catch (Exception e) {
            // JSONObject.put throws a checked JSONException, rethrown here unchecked so that
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app's purchase table marks the product as bought. */
    public static boolean isRecordedAsBought(String sku) {
        InAppPurchaseData data = recorded().get(sku);
        // False when the table has no row for the SKU, as well as when the row is not marked as
        // bought.
        return data != null && data.isThiPurchased();
    }

    public static Map<String, InAppPurchaseData> recorded() {
        // The reference carries the result out of the callback and is read right after the call,
        // so the value is only there if the repository answers before getInAppPurchases returns;
        // otherwise this returns null.
        AtomicReference<Map<String, InAppPurchaseData>> rows = new AtomicReference<>();
        Injection.provideInAppPurchaseRepository(RuntimeEnvironment.getApplication())
                .getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
                    @Override
                    public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> data) {
                        rows.set(data);
                    }
                });
        return rows.get();
    }

    /**
     * Builds the store's listing of one plan from JSON; the title appends the app's name to the
     * plan name.
     */
    private static SkuDetails plan(String sku, String name, long priceMicros) {
        try {
            return new SkuDetails(new JSONObject()
                    .put("productId", sku)
                    .put("title", name + " (Air Comfort - Home)")
                    .put("price", "\u20ac" + (priceMicros / 1_000_000.0))
                    .put("price_amount_micros", priceMicros)
                    .toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
