/*
 * Checks the app's start-up and lifecycle wiring under Robolectric. Covered are device info and
 * SDK registration, which delegates a secondary process runs, network and battery broadcasts, the
 * start Uri, the device id, the log file, and how activity results and lifecycle callbacks fan out
 * to the ThirdManager delegates. Rec delegates register themselves when built and append their
 * name plus a callback code to the shared seen builder. One string therefore records which
 * delegate got which callback, and in what order. Helpers drive shadows for the network, Android
 * ID and MiitHelper.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.appsflyer.AppsFlyerProperties;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.meldato.ddz.AppActivity;
import com.meldato.platform.Gamejni;
import com.meldato.platform.PlatformUtils;
import com.meldato.sdk.GoogleDelegate;
import com.meldato.sdk.topon.TopOnAdDelegate;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdListener;
import com.meldato.third.ThirdManager;
import com.meldato.third.ZXSdk;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.util.DeviceInfo;
import com.meldato.util.MiitHelper;
import com.meldato.util.ZSize;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LifecycleTest extends AppCase {
    /**
     * What the test's delegates got, name then code: A application, C activity, G privacy agreed,
     * P pause, R resume, S start, T stop, E restart, D destroy, I new intent, r result.
     */
    private final StringBuilder seen = new StringBuilder();

    /**
     * A recording delegate. onlyMainProcess answers main and onActivityResult answers take. A true
     * take claims the result, which then never reaches delegates registered after this one.
     */
    private class Rec extends ThirdDelegate {
        final String n;
        final boolean main, take;

        Rec(String n, boolean main, boolean take) {
            this.n = n;
            this.main = main;
            this.take = take;
            // MyApplication has already registered the app's own delegates before the test body
            // runs, so each Rec is appended after them. A Rec records A only when
            // ZXSdk.onApplication is called by hand.
            ThirdManager.addDelegate(this);
        }

        void note(String code) { seen.append(n).append(code); }
        public String getSDKName() { return n; }
        public String getSDKVersion() { return ""; }
        public boolean onlyMainProcess() { return main; }
        public void onApplication(Application a) { note("A"); }
        public void onActivity(Activity a) { note("C"); }
        public boolean onPrivacyAgree() { note("G"); return false; }
        public void onPause(Activity a) { note("P"); }
        /** The start parameter as it is before PlatformUtils parses it again. */
        public void onResume(Activity a) { note("R" + v(14)); }
        public void onStart(Activity a) { note("S"); }
        public void onStop(Activity a) { note("T"); }
        public void onRestart(Activity a) { note("E"); }
        public void onDestroy(Activity a) { note("D"); }
        public void onNewIntent(Activity a, Intent i) { note("I"); }
        /**
         * Records r plus the request code, for example r102, even when it then declines the
         * result.
         */
        public boolean onActivityResult(int c, int r, Intent d) { note("r" + c); return take; }
    }

    /**
     * The value the game would read for an event id: for example 14 is the start Uri and 10 is the
     * device id.
     */
    private static String v(int id) {
        return Gamejni.getValueForEvent(id);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String names() throws Exception {
        List<String> l = new ArrayList<>();
        for (ThirdDelegate d : delegates()) l.add(d.getSDKName());
        return l.toString();
    }

    /** Makes the active network wifi, mobile or none (-1) and broadcasts the change. */
    private static void net(int type) {
        // A null active network is how -1 stands for no connection. Otherwise a connected
        // NetworkInfo of the given type replaces the current one.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so idling delivers the broadcast before net
        // returns.
        idle(0);
    }

    private static String netCalls() {
        return received("Gamejni.onNetworkState ").toString();
    }

    private static MiitHelper miit() throws Exception {
        // DeviceInfo's MiitHelper, so a test can call its OnSupport callback directly.
        return (MiitHelper) staticField(DeviceInfo.class, "mMittHelper").get(null);
    }

    /** Robolectric keeps System settings apart from Secure ones; DeviceInfo reads System. */
    private static void androidId(String id) {
        Settings.System.putString(app().getContentResolver(), Settings.System.ANDROID_ID, id);
    }

    @Test
    public void startFillsDeviceInfoRegistersTheSdksAndHandsThemTheActivity() throws Exception {
        // Built before start but after MyApplication. It therefore records the activity's
        // callbacks and no A.
        new Rec("r", true, false);
        start();
        // Values 5, 6, 7, 8 and 13 are: the package, the platform name, the OS release, brand and
        // model joined by an underscore with spaces removed, and the version name.
        assertEquals("com.meldato.ddz Android " + Build.VERSION.RELEASE + " " + (Build.BRAND + "_" + Build.MODEL).replace(" ", "")
                + " 1.0.0", v(5) + " " + v(6) + " " + v(7) + " " + v(8) + " " + v(13));
        assertEquals("1001 1000 1 斗地主", DeviceInfo.getGameID() + " " + DeviceInfo.getChannelID() + " "
                + DeviceInfo.getSubChannelID() + " " + DeviceInfo.getAppName());
        assertNotNull(DeviceInfo.getAppIcon());
        // The app's four delegates come first, in the order MyApplication added them. r, added in
        // the test body, is last.
        assertEquals("[google, topon_ad, appsflyer, ifly, r]", names());
        assertEquals("TOPON_APP_ID TOPON_APP_KEY", staticField(ATSDK.class, "sAppId").get(null) + " "
                + staticField(ATSDK.class, "sAppKey").get(null));
        assertEquals(true, get(ZIFLYDelegate.getInstance(), "mIflyTool", "_isInited"));
        assertNotNull(delegate(GoogleDelegate.class).getBillingManager());
        TopOnAdDelegate topOn = delegate(TopOnAdDelegate.class);
        assertTrue(((ATRewardVideoAd) get(topOn, "_videoAd", "mRewardVideoAd")).isAdReady());
        assertEquals("TOPON_VIDEO_ID TOPON_BANNER_ID loaded", get(topOn, "_videoAd", "mCodeId") + " "
                + get(topOn, "_bannerAd", "mCodeId") + " " + get(topOn, "_bannerAd", "m_state"));
        assertEquals("AF_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        assertNotNull(shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getListener());
        // Before any OnSupport call, value 10 is the static OAID that MdidSdkHelper holds.
        assertEquals(staticField(MdidSdkHelper.class, "OAID").get(null), v(10));
        // C for the activity, G for privacy agreed, S for start, then R for resume with an empty
        // start Uri.
        assertEquals("rCrGrSrR", seen.toString());
    }

    @Test
    public void aSecondaryProcessRunsOnlyDelegatesForEveryProcessAndNoIfly() throws Exception {
        // Drops the delegates MyApplication registered, so only the two Recs below exist.
        delegates().clear();
        ShadowApplication.setProcessName("com.meldato.ddz:remote");
        // Runs the application step by hand under a process name with a :remote suffix. That name
        // differs from the package name.
        ZXSdk.onApplication(app(), new ThirdListener() {
            public void registerDelegate() {
                new Rec("main", true, false);
                new Rec("any", false, false);
            }
        });
        // In this process only the delegate whose onlyMainProcess is false gets onApplication.
        assertEquals("anyA", seen.toString());
        // Both stay registered: the process filter applies when callbacks are sent, not when
        // delegates are added.
        assertEquals("[main, any]", names());
    }

    @Test
    public void withoutNetworkTheStartOffersSettingsOrQuit() throws Exception {
        net(-1);
        start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(d).getMessage());
        assertEquals("退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals("设置", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The positive button opens the system settings screen for a result.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void eachNetworkChangeReachesTheGameOnceNotWhilePausedNorAfterStop() throws Exception {
        start();
        net(ConnectivityManager.TYPE_WIFI);
        // This repeats the current state, so it sends nothing.
        net(ConnectivityManager.TYPE_WIFI);
        controller.pause();
        // Sends nothing while paused. This state appears only as the old state carried by the next
        // callback.
        net(ConnectivityManager.TYPE_MOBILE);
        controller.resume();
        net(-1);
        // Once stopped, the receiver is unregistered, so this wifi change sends nothing.
        controller.pause().stop();
        net(ConnectivityManager.TYPE_WIFI);
        // the change seen while paused is the old state of the next one
        assertEquals("[1 0, 0 2]", netCalls());
        // The receiver registered at start is gone after stop.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void aBatteryBroadcastAfterStartSetsThePowerLevel() throws Exception {
        start();
        // Level 30 of scale 50 is 30 * 100 / 50 = 60 percent.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
        idle(0);
        assertEquals("60", v(15));
    }

    @Test
    public void theDataUriOfTheStartOrNewIntentAnswersValue14AfterResume() throws Exception {
        start();
        assertEquals("", v(14));
        // The new intent's Uri is read when the activity resumes.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ddz://room?id=7"))).resume();
        assertEquals("ddz://room?id=7", v(14));
        // A fresh activity started with a VIEW intent reports its Uri once setup has resumed it.
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ddz://club"))).setup();
        assertEquals("ddz://club", v(14));
    }

    @Test
    public void theOaidAnswersValue10LongIdsAreHashedEmptyOnesGiveTheAndroidId() throws Exception {
        start();
        assertEquals(staticField(MdidSdkHelper.class, "OAID").get(null), v(10));
        // 61 characters, one more than the 60-character id kept as is in the last test. It is
        // therefore replaced by a fixed 32-character value.
        final String id = "0123456789012345678901234567890123456789012345678901234567890";
        miit().OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return id;
            }
        });
        assertEquals("057a79e90fca0d805e0938d8e38a638b", v(10));
        androidId("a1b2c3");
        // Without OAID support the Android ID is used. It is short, so it is kept as is.
        miit().OnSupport(false, null);
        assertEquals("a1b2c3", v(10));
    }

    @Test
    public void zlogLinesLandInTheLogFile() throws Exception {
        start();
        g2p(0, "");
        String log = new String(Files.readAllBytes(new File(PlatformUtils.getZstarEnvironmentPath(), "log.txt").toPath()), "UTF-8");
        // WriteLog2 joins time, level, tag and message with spaces. The empty data leaves "data: "
        // right before the newline.
        assertTrue(log.contains(" E ThirdManager g2pEvent, id: 0 data: \n"));
    }

    @Test
    public void closeBugWritesNoLogFile() throws Exception {
        // Set before start so that start-up sees it. AppCase's cleanup puts it back to false.
        PlatformUtils.closeBug = true;
        start();
        g2p(0, "");
        // Not even the error line that event 0 logs creates log.txt.
        assertFalse(new File(PlatformUtils.getZstarEnvironmentPath(), "log.txt").exists());
    }

    @Test
    public void platformUtilsClaimsOnlyItsPendingRequestOthersGoToTheDelegatesInTurn() throws Exception {
        start();
        // a declines every result, while b and c claim theirs. All three come after the app's own
        // delegates.
        new Rec("a", true, false);
        new Rec("b", true, true);
        new Rec("c", true, true);
        // No request is pending, so PlatformUtils leaves 102 to the delegates. a records it and
        // declines; b records it and claims it; c never sees it.
        activity.onActivityResult(102, Activity.RESULT_OK, null);
        // Event 11 starts the photo pick, and PlatformUtils now waits for that request code.
        Gamejni.onEvent(11, "");
        idle(0);
        int photo = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // PlatformUtils does not claim this code either, so again a records it and then b.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        // This is the pending pick's own code. PlatformUtils claims it even though it was
        // cancelled, so no Rec records it.
        activity.onActivityResult(photo, Activity.RESULT_CANCELED, null);
        // ar102br102 comes from the first result, ar7br7 from the second, and nothing from the
        // pick.
        assertEquals("ar102br102ar7br7", seen.toString());
    }

    @Test
    public void lifecycleReachesEveryDelegateInOrderThenPlatformUtils() throws Exception {
        start();
        new Rec("a", true, false);
        new Rec("b", true, false);
        // Robolectric's restart runs onRestart and then onStart, giving E followed by S.
        controller.pause().stop().restart().resume();
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ddz://x"))).resume();
        controller.pause().stop().destroy();
        assertEquals("aPbPaTbTaEbEaSbSaRbRaPbPaIbIaRbRaPbPaTbTaDbD", seen.toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void deviceInfoAnswersConfigValuesMemoryScreenAndDensity() throws Exception {
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 1536 MiB of available memory, which DeviceInfo reports as the number before the slash.
        mem.availMem = 1536L << 20;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        start();
        assertEquals("1001 TOPON_VIDEO_ID 20261217", DeviceInfo.getAppConfigValue("gameid", "value") + " "
                + DeviceInfo.getSdkConfigValue("topon_ad", "videoId") + " " + DeviceInfo.getBuildTime());
        assertFalse(DeviceInfo.isVivo());
        assertTrue(DeviceInfo.getDeviceMemory().matches("1536/[1-9]\\d*"));
        ZSize size = DeviceInfo.getScreenSize();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, size.width + "x" + size.height);
        // xhdpi has density 2. So 10 dp becomes 20 px, and 21 px is 10.5 dp, which comes out as
        // 11.
        assertEquals("20 11", DeviceInfo.dip2px(10) + " " + DeviceInfo.px2dip(21));
        // An adaptive launcher icon is drawn into the app icon too.
        BitmapDrawable layer = new BitmapDrawable(app().getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        // An adaptive icon with 108 x 108 layers replaces the launcher icon.
        shadowOf(app().getPackageManager()).setUnbadgedApplicationIcon(app().getPackageName(), new AdaptiveIconDrawable(layer, layer));
        // Clears the cached icon so that init builds it again from the adaptive one.
        staticField(DeviceInfo.class, "mAppIcon").set(null, null);
        DeviceInfo.init(app());
        assertNotNull(DeviceInfo.getAppIcon());
    }

    @Test
    public void configLookupsGiveNullForAMissingKeyAttributeOrFile() throws Exception {
        // No start is needed here. The app config has no region key, and the topon_ad entry has no
        // splashId.
        assertNull(DeviceInfo.getAppConfigValue("region", "value"));
        assertNull(DeviceInfo.getSdkConfigValue("topon_ad", "splashId"));
        // The system asset manager holds none of the app's config files.
        Context noAssets = new ContextWrapper(app()) {
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertNull(DeviceInfo.getAppConfigValue(noAssets, "gameid", "value"));
    }

    @Test
    public void anIdOfSixtyCharactersIsKeptAndALongAndroidIdIsHashed() throws Exception {
        start();
        final String id = "012345678901234567890123456789012345678901234567890123456789";
        miit().OnSupport(true, new IdSupplier() {
            public String getOAID() {
                return id;
            }
        });
        // An id of exactly 60 characters is still kept as is.
        assertEquals(id, v(10));
        // 61 characters, the same string as the OAID in the test above. It gets the same
        // 32-character value whichever source it came from.
        androidId(id + "0");
        miit().OnSupport(false, null);
        assertEquals("057a79e90fca0d805e0938d8e38a638b", v(10));
    }
}
