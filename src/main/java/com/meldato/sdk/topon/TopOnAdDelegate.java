/*
 * Connects the host's third-party hooks to TopOn. onApplication initializes the SDK, onActivity
 * creates the video and banner helpers, and onOpenAd and onShare route each request by its JSON
 * "title" field. Work goes to the helpers on the UI thread. The request is kept in mAdInfo so the
 * video helper can report success or failure back to it. onActivity must run before any request,
 * since routing uses mActivity and the helpers it creates.
 */
package com.meldato.sdk.topon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.anythink.core.api.ATSDK;
import com.meldato.third.ShareInfo;
import com.meldato.third.ShowAdInfo;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdShareInterface;

import java.util.Date;

import org.json.JSONObject;

public class TopOnAdDelegate extends ThirdDelegate implements ThirdShareInterface {
    private static final String TAG = "TopOnAdDelegate";

    private Activity mActivity;
    private ShareInfo mShareInfo;
    private ShowAdInfo mAdInfo;
    /**
     * Makes init run once even if onApplication is called again.
     */
    private boolean mInited = false;
    private RelativeLayout mLayout;

    VideoAdHelper _videoAd = null;
    BannerAdHelper _bannerAd = null;

    /**
     * Time of the last accepted video request, in milliseconds; 0 lets the first request through.
     */
    private long lastTime = 0;
    private long currTime = 0;


    @Override
    public String getSDKName() {
        return "topon_ad";
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }

    @Override
    public boolean isShareDis() {
        return true;
    }

    @Override
    public boolean isShowAdDis() {
        return true;
    }

    @Override
    public void onApplication(Application app) {
        init(app.getApplicationContext());
    }

    /**
     * The helpers are rebuilt on every call, and each one starts loading in its constructor.
     * Placement ids come from the config keys "videoId" and "bannerId".
     */
    @Override
    public void onActivity(Activity activity) {
        this.mActivity = activity;

        DisplayMetrics dMetrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);


        _videoAd = new VideoAdHelper(this.mActivity, getConfigValue("videoId"), this);
        _bannerAd = new BannerAdHelper(this.mActivity, getConfigValue("bannerId"), this);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * 初始化
     */
    private void init(Context context) {
        if (mInited) {
            return;
        }
        mInited = true;

        ATSDK.setNetworkLogDebug(false);
        Log.i(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());
        // Credentials come from the config keys "appId" and "appKey".
        ATSDK.init(context, getConfigValue("appId"), getConfigValue("appKey"));

        Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }


    /**
     * Posted to the UI thread because BannerAdHelper changes views.
     */
    private void showBanner(final String pos, final String url, final String ext) {
        Log.e(TAG, "banner,pos:" + pos + " url:" + url);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _bannerAd.loadBannerAd(pos, url, ext);
            }
        });
    }

    private void loadVideoAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _videoAd.loadAd();
            }
        });
    }

    /**
     * A request within 500 ms of the last accepted one is dropped without moving lastTime. With
     * requests at 1000, 1300 and 1600 ms, 1300 is rejected (300 ms) and 1600 is accepted (600 ms
     * after 1000).
     */
    private void showVideo(final String s) {
        currTime = new Date().getTime();
        if(currTime - lastTime < 500){
            Log.e(TAG, "两次看视频间隔太短，diffTime:"+(currTime - lastTime));
            return;
        }
        lastTime = currTime;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAdInfo holds the request that asked for the video, from onOpenAd or onShare.
                if (mAdInfo != null) {
                    _videoAd.showAd2(mAdInfo);
                }
            }
        });
    }

    private void showOpenAd(final String s) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Titles "banner", "video", "videoCancel" and "openAd" are routed by name, and anything else
     * goes to showInterstitial. A missing key throws JSONException, which is caught and logged.
     * Always returns false.
     */
    @Override
    public boolean onOpenAd(ShowAdInfo adInfo) {
        JSONObject adJson = adInfo.adJson;
        // Stored before routing so showVideo and the later video callbacks report to this request.
        mAdInfo = adInfo;

        try {
            if (adJson.getString("title").trim().equals("banner")) {
                Log.e(TAG, "TopOnAdDelegatebanner ad displayed");
                // For banners, content is the position, url can force the bottom slot, and ext
                // carries the margin JSON.
                showBanner(adJson.getString("content"), adJson.getString("url"), adJson.getString("ext"));
            } else if (adJson.getString("title").trim().equals("video")) {
                showVideo(adJson.getString("content"));
            }else if (adJson.getString("title").trim().equals("videoCancel")) {
                // Clears the video helper's waiting flag so an ad that loads later is not played
                // automatically.
                _videoAd.checkCancelShow();
            } else if (adJson.getString("title").trim().equals("openAd")) {
                showOpenAd(adJson.getString("content"));
            } else {
                showInterstitial(adJson.getString("content"));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception occurs: " + e.toString());
        }

        return false;
    }

    /**
     * Routes like onOpenAd except that an unmatched title plays a video. The share JSON is wrapped
     * in a ShowAdInfo so the video outcome can be reported. Always returns true.
     */
    @Override
    public boolean onShare(ShareInfo shareInfo) {
        Log.e(TAG, "shareInfo:" + shareInfo.shareJson.toString());
        mShareInfo = shareInfo;
        mAdInfo = new ShowAdInfo(shareInfo.shareJson);
        try {
            if (shareInfo.shareJson.getString("title").trim().equals("banner")) {
                showBanner(shareInfo.shareJson.getString("content"), shareInfo.shareJson.getString("url"), shareInfo.shareJson.getString("ext"));
            }else if (shareInfo.shareJson.getString("title").trim().equals("video")) {
                showVideo(shareInfo.shareJson.getString("content"));
            } else if (shareInfo.shareJson.getString("title").trim().equals("videoCancel")) {
                _videoAd.checkCancelShow();
            } else if (shareInfo.shareJson.getString("title").trim().equals("openAd")) {
                showOpenAd(shareInfo.shareJson.getString("content"));
            } else {
                showVideo(shareInfo.shareJson.getString("content"));
            }
        } catch (Exception e) {
            Log.e(TAG, "exception occurs: " + e.toString());
        }
        return true;
    }

    private void showInterstitial(String s) {
    }
}
