// Stand-in for the TopOn ad SDK's ATRewardVideoAd: every load fills after 1000 ms of main-looper
// time; a show reports start, reward, end and close.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private boolean mReady = false;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        Log.i(TAG, "entryAdScenario placement: " + placementId + " scenario: " + scenarioId);
    }

    /**
     * No network request is made and onRewardedVideoAdFailed is never called, unlike the SDK,
     * where a load can fail.
     */
    public void load() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                mListener.onRewardedVideoAdLoaded();
            }
        }, 1000);
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity) {
        if (!mReady) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad is ready"), null);
                }
            });
            return;
        }
        mReady = false;
        // The four callbacks run back to back with no video playing in between, the activity goes
        // unused, and no click is ever reported, unlike the SDK.
        for (int i = 0; i < 4; i++) {
            final int step = i;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ATAdInfo info = new ATAdInfo(mPlacementId);
                    if (step == 0) {
                        mListener.onRewardedVideoAdPlayStart(info);
                    } else if (step == 1) {
                        mListener.onReward(info);
                    } else if (step == 2) {
                        mListener.onRewardedVideoAdPlayEnd(info);
                    } else {
                        mListener.onRewardedVideoAdClosed(info);
                    }
                }
            });
        }
    }
}
