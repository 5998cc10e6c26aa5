/*
 * Handles in-app purchase reads and updates by passing each call, with its callback, unchanged to
 * an InAppPurchaseLocalDataSource. Which OnInAppPurchaseUpdateSuccess method fires after an update
 * is decided there. One instance is shared, created on the first getInstance call.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.source.local.inapppurchase.InAppPurchaseLocalDataSource;

public class InAppPurchaseRepository implements InAppPurchaseDataSource {
    private static InAppPurchaseRepository mInstance = null;

    private final InAppPurchaseLocalDataSource mLocalDataSource;

    private InAppPurchaseRepository(InAppPurchaseLocalDataSource inAppPurchaseData) {
        mLocalDataSource = Preconditions.checkNotNull(inAppPurchaseData);
        AirComfortApplication.logDiffSinceStart("InAppPurchaseRepository");
    }

    /**
     * The first call's source is kept for good, and later arguments are ignored. A null source on
     * the first call throws NullPointerException from checkNotNull and leaves no instance.
     */
    public static InAppPurchaseRepository getInstance(InAppPurchaseLocalDataSource inAppPurchaseData) {
        if (mInstance == null) {
            mInstance = new InAppPurchaseRepository(inAppPurchaseData);
        }
        return mInstance;
    }

    @Override
    public void updateInAppPurchase(boolean isInapp, InAppPurchaseData inAppPurchaseData, OnInAppPurchaseUpdateSuccess callback) {
        // The isInapp flag is not read here, only passed along to the local source.
        mLocalDataSource.updateInAppPurchase(isInapp, inAppPurchaseData, callback);
    }

    @Override
    public void updateThiTrialPurchase(InAppPurchaseData inAppPurchaseData, OnInAppPurchaseUpdateSuccess callback) {
        mLocalDataSource.updateThiTrialPurchase(inAppPurchaseData, callback);
    }

    @Override
    public void getInAppPurchases(OnLoadInAppPurchaseCallback callback) {
        mLocalDataSource.getInAppPurchases(callback);
    }

    @Override
    public void getThiToken(OnLoadThiTokenCallback callback) {
        mLocalDataSource.getThiToken(callback);
    }
}
