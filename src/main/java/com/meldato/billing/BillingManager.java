/*
 * Wraps one BillingClient built on the activity, starts its connection in the constructor, and
 * forwards every asynchronous result to a single BillingUpdatesListener. A purchase goes from
 * initiatePurchaseFlow through querySkuDetailsAsync to launchBillingFlow. The store's answer then
 * arrives in onPurchasesUpdated, because this object is the client's PurchasesUpdatedListener.
 * mIsSetupOk is written by the connection callbacks and read by isSupportSkuDetails, so callers
 * should wait for onBillingClientSetupFinished before querying or buying. Consuming a purchase is
 * a separate step the caller starts with its token.
 */
package com.meldato.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the Play Billing client of one activity and reports its outcomes to a
 * BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Becomes true only on a successful setup and false again on disconnect; nothing in this class
     * starts the connection again.
     */
    private boolean mIsSetupOk = false;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onFailed(String msg);

        void onPayCancel();
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mUpdatesListener = updatesListener;
        // setListener(this) routes every purchase update to onPurchasesUpdated below;
        // enablePendingPurchases lets purchases in the pending state be delivered instead of
        // refused.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // Only OK marks setup done and notifies the listener; any other code is only
                // logged, so the listener hears nothing when setup fails.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsSetupOk = true;
                    mUpdatesListener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Clearing the flag makes isSupportSkuDetails report false from now on, even if
                // the client later reports ready.
                mIsSetupOk = false;
            }
        });
    }

    public boolean isSupportSkuDetails() {
        // Both checks are needed: mIsSetupOk reflects the last connection callback, while isReady
        // asks the client for its current state.
        return mIsSetupOk && mBillingClient.isReady();
    }

    /**
     * Looks the SKU up first; an unknown SKU or a launch the store refuses ends in onFailed.
     */
    public void initiatePurchaseFlow(final String skuId, String skuType) {
        // The single SKU is looked up first because launchBillingFlow needs its SkuDetails; the
        // launch happens inside this callback, not in the calling thread's flow.
        querySkuDetailsAsync(skuType, Arrays.asList(skuId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null or empty list covers an id the store does not know even when the response
                // code is OK.
                if (billingResult.getResponseCode() != BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                    mUpdatesListener.onFailed("商品不存在:" + skuId);
                    return;
                }
                // Only one id was requested, so the first entry is the one to buy.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                BillingResult result = mBillingClient.launchBillingFlow(mActivity, flowParams);
                // An accepted launch reports nothing here; its outcome comes later through
                // onPurchasesUpdated.
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    mUpdatesListener.onFailed(result.getDebugMessage());
                }
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public void consumeAsync(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // The raw response code is passed on; OK means the token was consumed, and
                // anything else is left for the listener to judge.
                mUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // OK with a null list falls through to the failure branch, as does every code other than
        // USER_CANCELED, e.g. code 7 gives "支付失败:7 " plus the debug text.
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            mUpdatesListener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            mUpdatesListener.onPayCancel();
        } else {
            mUpdatesListener.onFailed("支付失败:" + responseCode + " " + billingResult.getDebugMessage());
        }
    }
}
