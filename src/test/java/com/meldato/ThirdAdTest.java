/*
 * Drives the ad delegate through g2p command 7 (share) and command 12 (show an ad or banner) and
 * checks what reaches the native side as P2G event 5, along with toasts, the share picker and
 * banner layout. Failure callbacks are fired straight on the SDK's listener, reached by reflection
 * through the delegate's fields. The video tests sleep between shows and idle the main looper so
 * that delayed loads and replies can finish before counts are taken.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.appsflyer.AppsFlyerLib;
import com.meldato.sdk.topon.TopOnAdDelegate;
import com.meldato.third.PayInfo;
import com.meldato.third.ThirdManager;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdAdTest extends AppCase {
    /**
     * A rewarded-video request; title picks the ad kind, and content comes back unchanged in the
     * reply.
     */
    private static final String VIDEO = "{\"title\":\"video\",\"content\":\"c\"}";
    /**
     * The prefix of the native call for P2G event 5. awaitNative and received match on it and hand
     * back the JSON that follows, and the trailing space keeps other ids from matching.
     */
    private static final String P2G_AD = "ThirdJNI.onP2GEventJNI 5 ";

    /**
     * A depth-first walk of the view tree that returns the first banner view it finds, or null. A
     * banner test that finds none then fails on getParent with a NullPointerException.
     */
    private static ATBannerView findBanner(View view) {
        if (view instanceof ATBannerView) return (ATBannerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ATBannerView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shareToOneAdTargetPlaysAVideoAndAnswersAfterItCloses() throws Exception {
        start();
        // A share list with a single ad target skips the picker and plays the video straight away.
        // The reply echoes title, content and target with result 0.
        g2p(7, "{\"title\":\"video\",\"content\":\"c\",\"shareList\":[{\"sdkName\":\"topon_ad\",\"target\":\"topon_ad\"}]}");
        JSONObject result = new JSONObject(awaitNative(P2G_AD, 4000));
        assertEquals(0, result.getInt("result"));
        assertEquals("video", result.getString("title"));
        assertEquals("c", result.getString("content"));
        assertEquals("topon_ad", result.getString("target"));
        // A video shared to the ad SDK itself answers with that share's own fields.
        NativeGame.received.clear();
        // This pause comes before the next show, the same pause the other video tests use between
        // shows.
        Thread.sleep(600);
        // Calling shareToTarget directly must answer with this share's own content d. idle(0) runs
        // the pending main-thread work so the reply is sent.
        ThirdManager.shareToTarget("topon_ad", new JSONObject("{\"title\":\"video\",\"content\":\"d\"}"));
        idle(0);
        assertEquals("d", new JSONObject(awaitNative(P2G_AD, 4000)).getString("content"));
    }

    @Test
    public void aVideoThatFailsToLoadOrToPlayAnswersAFailure() throws Exception {
        start();
        g2p(12, VIDEO);
        Thread.sleep(600);
        g2p(12, VIDEO);
        // This reflection path leads from the delegate down to the reward-video listener held by
        // the SDK. The test can then call load and play failures by hand.
        ATRewardVideoListener sdk = (ATRewardVideoListener) get(delegate(TopOnAdDelegate.class), "_videoAd", "mRewardVideoAd", "mListener");
        // One load failure and one play failure. After the toast and a 2.5 s wait, exactly two
        // replies carry RESULT_FAIL, one for each failure.
        sdk.onRewardedVideoAdFailed(new AdError("3001", "no fill"));
        sdk.onRewardedVideoAdPlayFailed(new AdError("4001", "cannot play"), null);
        idle(0);
        assertEquals("暂无可用广告", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2500);
        int failed = 0;
        for (String r : received(P2G_AD)) {
            if (new JSONObject(r).getInt("result") == PayInfo.RESULT_FAIL) failed++;
        }
        assertEquals(2, failed);
    }

    @Test
    public void shareToSeveralTargetsPlaysThePickedOne() throws Exception {
        start();
        // An empty share list, and a two-target list with no title, both stop before any dialog is
        // built, which the null check below confirms.
        g2p(7, "{\"title\":\"video\",\"shareList\":[]}");
        g2p(7, "{\"shareList\":[{\"sdkName\":\"topon_ad\",\"target\":\"topon_ad\"},{\"sdkName\":\"x\",\"target\":\"x\"}]}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a title and two targets a picker opens, and its items follow list order. The first
        // item shows the entry's name, WeChat, and the second shows topon_ad.
        g2p(7, "{\"title\":\"video\",\"content\":\"c\",\"shareList\":[{\"sdkName\":\"wechat\",\"target\":\"friends\",\"name\":\"WeChat\"},"
                + "{\"sdkName\":\"topon_ad\",\"target\":\"topon_ad\"}]}");
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("WeChat", dialog.getItems()[0].toString());
        assertEquals("topon_ad", dialog.getItems()[1].toString());
        // Choosing the ad entry plays the video and answers just like a single-target share.
        dialog.clickOnItem(1);
        JSONObject result = new JSONObject(awaitNative(P2G_AD, 4000));
        assertEquals("topon_ad", result.getString("target"));
        assertEquals(0, result.getInt("result"));
    }

    @Test
    public void aBannerShowsWhereAskedAndHidesOnClose() throws Exception {
        start();
        // ext is JSON escaped inside a JSON string. Content top aligns the banner to the parent
        // top and takes its margins from ext, so top is 2 and right is 3.
        g2p(12, "{\"title\":\"banner\",\"content\":\"top\",\"url\":\"u\",\"ext\":\"{\\\"left\\\":1,\\\"top\\\":2,\\\"right\\\":3,\\\"bottom\\\":4}\"}");
        ATBannerView banner = findBanner(activity.getWindow().getDecorView());
        RelativeLayout layout = (RelativeLayout) banner.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(2, params.topMargin);
        assertEquals(3, params.rightMargin);

        // Bottom aligns to the parent bottom. Because ext does not parse, the margins are 5 on top
        // and bottom instead of values from ext.
        g2p(12, "{\"title\":\"banner\",\"content\":\"bottom\",\"url\":\"u\",\"ext\":\"not json\"}");
        params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(5, params.topMargin);
        assertEquals(5, params.bottomMargin);

        // Close hides the banner container and removes the banner from it, leaving no children.
        g2p(12, "{\"title\":\"banner\",\"content\":\"close\",\"url\":\"u\",\"ext\":\"\"}");
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void videosAreSpacedWaitForALoadCanBeCancelledAndReportIncome() throws Exception {
        // Debug logging makes AppsFlyer log each event it sends, and logged() counts those lines
        // at the end.
        AppsFlyerLib.getInstance().setDebugLog(true);
        start();
        g2p(12, VIDEO);
        // the next ad loads a second after a show
        Thread.sleep(600);
        // Showing again before the next ad has loaded toasts once. A third request while still
        // waiting adds no second toast, so the count stays at 1.
        g2p(12, VIDEO);
        assertEquals("请先加载广告", ShadowToast.getTextOfLatestToast());
        g2p(12, VIDEO);
        assertEquals(1, ShadowToast.shownToastCount());
        // videoCancel is sent with empty content; after idling and a pause, two more shows raise
        // the toast count to 2.
        g2p(12, "{\"title\":\"videoCancel\",\"content\":\"\"}");
        idle(1000);
        Thread.sleep(600);
        g2p(12, VIDEO);
        Thread.sleep(600);
        g2p(12, VIDEO);
        assertEquals(2, ShadowToast.shownToastCount());
        idle(1000);
        Thread.sleep(2500);
        // Three video replies reached the native side, matched by three ad_income_pre events in
        // the AppsFlyer log.
        assertEquals(3, received(P2G_AD).size());
        assertEquals(3, logged("AppsFlyer_5.4.3", "sendTrackingWithEvent: ad_income_pre", 0));
    }
}
