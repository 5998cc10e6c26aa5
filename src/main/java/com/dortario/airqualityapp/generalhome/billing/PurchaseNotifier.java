/*
 * Turns billing events into records for the in-app purchase repository and passes the repository's
 * outcome on to registered listeners. One instance, made by getInstance, holds the repository.
 * enableThi, restoreThi and disableThi each build an InAppPurchaseData and hand it, with an enable
 * flag, to updateInAppPurchaseDatabase. Each outcome the repository reports there is forwarded
 * through a private method that walks the shared callback list from last to first. updateThiTrial
 * goes to a separate repository method and forwards nothing to listeners.
 */
package com.dortario.airqualityapp.generalhome.billing;

import com.android.billingclient.api.Purchase;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchaseNotifier {

    /**
     * Set by the first getInstance call and never reset here, so later calls ignore their
     * repository argument.
     */
    private static PurchaseNotifier mInstance = null;
    private String TAG = "PurchaseNotifier";
    /**
     * Copy-on-write list, so register and unregister can run while a notification loop is reading
     * it; register keeps duplicates out.
     */
    private List<OnPurchaseNotifierCallbacks> mCallbacks = new CopyOnWriteArrayList<>();

    private InAppPurchaseRepository mInAppPurchaseRepository;

    private PurchaseNotifier(InAppPurchaseRepository inAppPurchaseRepository) {
        // A null repository fails here with a NullPointerException, so later methods can use the
        // field without checking it.
        mInAppPurchaseRepository = Preconditions.checkNotNull(inAppPurchaseRepository);
        AirComfortApplication.logDiffSinceStart("PurchaseNotifier");
    }

    /**
     * Lazy singleton. For example, getInstance(repoA) followed by getInstance(repoB) returns the
     * instance bound to repoA both times.
     */
    public static PurchaseNotifier getInstance(InAppPurchaseRepository inAppPurchaseRepository) {
        if (mInstance == null) {
            mInstance = new PurchaseNotifier(inAppPurchaseRepository);
        }
        return mInstance;
    }

    /**
     * Gson parses the store's original purchase JSON into InAppPurchaseData, filling only fields
     * whose keys match. The result is then stored with enable true.
     */
    public void enableThi(Purchase result) {
        Gson gson = new Gson();
        InAppPurchaseData tmpInAppPurchaseData = gson.fromJson(result.getOriginalJson(), InAppPurchaseData.class);

        updateInAppPurchaseDatabase(true, tmpInAppPurchaseData);
    }

    /**
     * Records a purchase that has no store details: the identifiers are empty strings, the state
     * is 1 and the time is now in whole seconds. Integer division drops the remainder, so 12,345
     * ms gives 12.
     */
    public void restoreThi() {
        InAppPurchaseData tmpThiData = new InAppPurchaseData();
        tmpThiData.setThiPurchased(true);

        tmpThiData.setPackageName("");
        tmpThiData.setOrderId("");
        tmpThiData.setDeveloperPayload("");
        tmpThiData.setPurchaseTime(System.currentTimeMillis() / 1000);
        tmpThiData.setPurchaseState(1);
        tmpThiData.setPurchaseToken("");
        updateInAppPurchaseDatabase(true, tmpThiData);
    }

    /**
     * Passes the record straight to the repository's trial update. Its four outcome callbacks have
     * empty bodies, so registered listeners hear nothing from this path.
     */
    public void updateThiTrial(InAppPurchaseData inAppPurchaseData) {
        mInAppPurchaseRepository.updateThiTrialPurchase(inAppPurchaseData, new InAppPurchaseDataSource.OnInAppPurchaseUpdateSuccess() {
            @Override
            public void onInAppPurchaseSuccessPurchase() {

            }

            @Override
            public void onInAppPurchaseSuccessUpdate() {

            }

            @Override
            public void onInAppPurchaseNoChanges() {

            }

            @Override
            public void onInAppPurchaseDownGraded(int reason) {

            }
        });
    }

    /**
     * Overwrites the stored purchase with a blank record (empty strings, time 0, state 0) and
     * passes enable false.
     */
    public void disableThi() {
        InAppPurchaseData tmpThiData = new InAppPurchaseData();
        tmpThiData.setThiPurchased(false);

        tmpThiData.setPackageName("");
        tmpThiData.setOrderId("");
        tmpThiData.setProductId("");
        tmpThiData.setDeveloperPayload("");
        tmpThiData.setPurchaseTime(0);
        tmpThiData.setPurchaseState(0);
        tmpThiData.setPurchaseToken("");
        updateInAppPurchaseDatabase(false, tmpThiData);
    }

    /**
     * Every outcome the repository reports is forwarded to all registered callbacks. The first
     * three are logged under the BillingFlow tag first; the downgrade reason is passed on without
     * a log line.
     */
    private void updateInAppPurchaseDatabase(boolean enable, InAppPurchaseData inAppPurchaseData) {

        mInAppPurchaseRepository.updateInAppPurchase(enable,inAppPurchaseData, new InAppPurchaseDataSource.OnInAppPurchaseUpdateSuccess() {
            @Override
            public void onInAppPurchaseSuccessPurchase() {
                Logger.d("BillingFlow", TAG + "_IAB_onInAppPurchaseSuccessPurchase");
                onPurchaseSuccess();
            }

            @Override
            public void onInAppPurchaseSuccessUpdate() {
                Logger.d("BillingFlow", TAG + "_IAB_onInAppPurchaseSuccessUpdate");
                onPurchaseSuccessUpdate();
            }

            @Override
            public void onInAppPurchaseNoChanges() {
                Logger.d("BillingFlow", TAG + "_IAB_onInAppPurchaseNoChanges");
                onPurchaseNoChanges();
            }

            @Override
            public void onInAppPurchaseDownGraded(int reason) {
                onPurchaseDowngraded(reason);
            }
        });
    }


    /**
     * Counting down from size to 1 visits callbacks newest-first. A callback that removes itself
     * during the loop does not shift the indices still to be visited. One added mid-loop lands
     * past them and first hears the next event. The three methods below follow the same pattern.
     */
    private void onPurchaseDowngraded(int reason) {
        for (int i = mCallbacks.size(); i > 0; i--) {
            mCallbacks.get(i - 1).onInAppPurchaseDowngraded(reason);
        }
    }

    private void onPurchaseSuccess() {
        for (int i = mCallbacks.size(); i > 0; i--) {
            mCallbacks.get(i - 1).onInAppPurchaseSuccess();
        }
    }

    private void onPurchaseSuccessUpdate() {
        for (int i = mCallbacks.size(); i > 0; i--) {
            mCallbacks.get(i - 1).onInAppPurchaseSuccessUpdate();
        }
    }

    private void onPurchaseNoChanges() {
        for (int i = mCallbacks.size(); i > 0; i--) {
            mCallbacks.get(i - 1).onInAppPurchaseNoChanges();
        }
    }


    /**
     * contains runs before checkNotNull, but a null argument still ends in a NullPointerException.
     * A callback already present is not added again, so it is notified once per event.
     */
    public void register(OnPurchaseNotifierCallbacks onPurchaseNotifierCallbacks) {
        if (!mCallbacks.contains(onPurchaseNotifierCallbacks)) {
            mCallbacks.add(Preconditions.checkNotNull(onPurchaseNotifierCallbacks));
        }
    }

    public void unRegister(OnPurchaseNotifierCallbacks onPurchaseNotifierCallbacks) {
        mCallbacks.remove(onPurchaseNotifierCallbacks);
    }


    public interface OnPurchaseNotifierCallbacks {
        void onInAppPurchaseSuccess();

        void onInAppPurchaseSuccessUpdate();

        void onInAppPurchaseNoChanges();

        void onInAppPurchaseDowngraded(int reason);

    }
}
