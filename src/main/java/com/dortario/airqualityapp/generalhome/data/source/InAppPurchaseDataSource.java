/*
 * Contract for reading and updating in-app purchase records and for fetching a token named Thi.
 * Loads deliver either a map of purchases keyed by String or the token string.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;

import java.util.Map;

public interface InAppPurchaseDataSource {

    interface OnLoadInAppPurchaseCallback {
        void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchases);
    }

    /**
     * Update outcomes are a successful update, a successful purchase, no change, or a downgrade
     * that carries the current level.
     */
    interface OnInAppPurchaseUpdateSuccess {
        void onInAppPurchaseSuccessUpdate();

        void onInAppPurchaseSuccessPurchase();

        void onInAppPurchaseNoChanges();

        void onInAppPurchaseDownGraded(int currentLevel);
    }

    interface OnLoadThiTokenCallback {
        void onThiTokenLoaded(String token);
    }

    void updateInAppPurchase(boolean isInapp, InAppPurchaseData inAppPurchaseData, OnInAppPurchaseUpdateSuccess callback);

    void updateThiTrialPurchase(InAppPurchaseData inAppPurchaseData, OnInAppPurchaseUpdateSuccess callback);

    void getInAppPurchases(OnLoadInAppPurchaseCallback callback);

    void getThiToken(OnLoadThiTokenCallback callback);

}
