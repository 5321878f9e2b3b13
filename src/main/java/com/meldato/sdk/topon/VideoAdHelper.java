/*
 * Loads and plays TopOn rewarded videos and reports each outcome to the ShowAdInfo request that
 * asked for it. showAd2 plays a ready ad, or sets isWaitPlaying and loads so that
 * onRewardedVideoAdLoaded plays it on arrival. A close reports success and a play failure reports
 * failure, through delaySendShowAdSuccess on the activity's GL thread; a load failure reports only
 * while a request is waiting. Each play start begins loading the next ad. The activity must be a
 * ZXActivity, since the constructor casts to it and the callbacks use its runOnGLThread.
 */
package com.meldato.sdk.topon;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.meldato.sdk.topon.utils.TToast;
import com.meldato.third.ShowAdInfo;
import com.meldato.third.ThirdManager;
import com.meldato.third.activity.ZXActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频广告帮助类
 */
public class VideoAdHelper {
    /**
     * Created lazily by loadAd and reused, reloading after each play start.
     */
    ATRewardVideoAd mRewardVideoAd = null;
    private String mCodeId = "b642e82b62a86a";
    private ZXActivity mActivity;
    /**
     * True while a request waits for an ad to load; cleared when the ad plays or by
     * checkCancelShow.
     */
    private boolean isWaitPlaying = false;
    /**
     * Request to report to, kept from the last non-null showAd2 argument.
     */
    private ShowAdInfo mAdInfo;
    private TopOnAdDelegate delegate = null;
    private boolean mHasShowDownloadActive = false;
    private static final String TAG = "VideoAdHelper";

    /**
     * Only clears the flag: a load in progress goes on and its ad stays ready for the next
     * request.
     */
    public void checkCancelShow(){
        isWaitPlaying = false;
    }

    VideoAdHelper(Activity activity, String codeId, TopOnAdDelegate agent) {
        // Throws ClassCastException if the activity is not a ZXActivity.
        mActivity = (ZXActivity) activity;
        mCodeId = codeId;
        delegate = agent;
        initUI();

        // Preloads so a first request can play at once.
        loadAd();
    }

    void destroy() {
    }

    void initUI() {
    }

    /**
     * A null argument keeps the previous request, which lets onRewardedVideoAdLoaded pass mAdInfo
     * back in.
     */
    public void showAd2(ShowAdInfo adInfo) {
        if(adInfo != null){
            mAdInfo = adInfo;
        }

        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
            isWaitPlaying = false;
            // Reports entry into an ad scenario for this placement before showing.
            ATRewardVideoAd.entryAdScenario(mCodeId, "f5e5492eca9668");
            mRewardVideoAd.show(mActivity);
        } else {
            isWaitPlaying = true;
            TToast.show(mActivity,"请先加载广告");
            loadAd();
        }
    }



    public void loadAd() {
        // The listener is attached once, when the ad object is created; later calls only run
        // load() again.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(mActivity, mCodeId);
            mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                    // Plays as soon as the load completes if a request is still waiting.
                    if (isWaitPlaying && mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
                        showAd2(mAdInfo);
                    }


                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    Log.e(TAG, "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                    TToast.show(mActivity,adError.getFullErrorInfo());
                    // The error toast always shows, but failure is reported only while a request
                    // waits, so a failed background preload reports nothing.
                    if(isWaitPlaying){
                        mActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                delaySendShowAdSuccess(2);
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    // Loads the next ad as soon as playback starts, so the following request can
                    // find one ready.
                    loadAd();
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    Log.e(TAG, "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                    // A play failure always reports failure, whatever isWaitPlaying holds.
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            delaySendShowAdSuccess(2);
                        }
                    });
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {


                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {


                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    // A close reports success whether or not onReward fired.
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            delaySendShowAdSuccess(0);
                        }
                    });
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    atAdInfo.getPublisherRevenue().doubleValue();
                    atAdInfo.getNetworkFirmId();
                    atAdInfo.getCurrency();
                    atAdInfo.getAdNetworkType();
                    atAdInfo.getExtInfoMap();
                    Log.d("onReward", atAdInfo.toString());
                    System.out.print(atAdInfo.toString());

                    JSONObject params = new JSONObject();
                    try {
                        params.put("af_revenue", atAdInfo.getPublisherRevenue());

                        params.put("adunit_id", atAdInfo.getNetworkPlacementId());
                        params.put("precision", atAdInfo.getEcpmPrecision());
                        params.put("networkType", atAdInfo.getAdNetworkType());
                        params.put("af_currency", atAdInfo.getCurrency());
                        params.put("country", atAdInfo.getCountry());

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    ThirdManager.onReportEvent("ad_income_pre","广告预估收益",params.toString());
                }
            });
        }
        mRewardVideoAd.load();
    }

    /**
     * 0 reports success and 2 reports failure; any other value starts the thread but reports
     * nothing.
     */
    public void delaySendShowAdSuccess(int param){
        // A value of 2 also shows a toast on the UI thread.
        if(param == 2){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "暂无可用广告", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // With no stored request there is nothing to report.
        if (mAdInfo != null) {
            // mAdInfo is updated after 2 s on a new thread: 0 calls showAdSucceed, 2 showAdFail.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        if (param == 0) {
                            mAdInfo.showAdSucceed();
                        } else if(param == 2) {
                            mAdInfo.showAdFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
