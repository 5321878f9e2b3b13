/*
 * Checks how ThirdManager routes the game's g2p commands to registered delegates, and how results
 * come back to the game as P2G events. The commands covered are payment through the Google billing
 * delegate, login and bind, login results and logout, exit and ext queries, phone state, privacy
 * and event reporting. Watcher records every callback it receives, so a test can compare the exact
 * list and order of calls. p2g waits for the next P2G event with a given id and parses its JSON.
 * The purchase test runs a local HTTP server on a free port and captures the form body that the
 * delegate posts to the notify URL.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.meldato.sdk.GoogleDelegate;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdLoginInterface;
import com.meldato.third.ThirdManager;
import com.meldato.util.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Test;

public class ThirdSdkTest extends AppCase {
    /**
     * A pay request for the google delegate. %s is filled with the notify URL, and fields such as
     * orderID come back in the pay reply.
     */
    private static final String PAY = "{\"sdkName\":\"google\",\"payType\":\"1\",\"order\":{\"code\":\"jnjc_8y\","
            + "\"orderID\":\"o1\",\"notifyUrl\":\"%s\",\"price\":800,\"propName\":\"gold\"}}";

    /** A delegate the test registers to see what ThirdManager hands on. */
    static class Watcher extends ThirdDelegate implements ThirdLoginInterface {
        final String name;
        /**
         * Decides whether initLoginDelegate returns this watcher, which is what makes it a target
         * for login and bind commands.
         */
        final boolean login;
        /**
         * Each callback appends one entry, holding the payload's v field or the raw data, so tests
         * can assert both the calls and their order.
         */
        final List<String> calls = new ArrayList<String>();

        Watcher(String name, boolean login) {
            this.name = name;
            this.login = login;
        }

        public String getSDKName() { return name; }
        public String getSDKVersion() { return "1"; }
        /**
         * A null return marks a delegate without login, which the login routing test expects to be
         * passed over.
         */
        public ThirdLoginInterface initLoginDelegate() { return login ? this : null; }
        public void onThirdLogin(JSONObject data) { calls.add("login " + data.optString("v")); }
        public void onBindResultDis(JSONObject data) { calls.add("bind " + data.optString("v")); }
        public void onLoginResultDis(String data) { calls.add("loginResult " + data); }
        public void onLogoutDis() { calls.add("logout"); }
        public void onIntoLogin(Activity activity) { calls.add("intoLogin " + (activity != null)); }
        public boolean onPrivacyAgree() { calls.add("privacy"); return true; }
    }

    /**
     * Returns null when no matching event arrives within the timeout, which lets a test assert
     * that nothing was sent.
     */
    private static JSONObject p2g(int id, long timeoutMs) throws Exception {
        // The trailing space after the id keeps id 1 from matching events 10 to 14.
        String data = awaitNative("ThirdJNI.onP2GEventJNI " + id + " ", timeoutMs);
        return data == null ? null : new JSONObject(data);
    }

    @Test
    public void intoLoginReachesEveryDelegateWithTheActivity() throws Exception {
        start();
        Watcher w = new Watcher("w", false);
        ThirdManager.addDelegate(w);
        // Command 0 passes the running activity to onIntoLogin, so the watcher records a non-null
        // activity.
        g2p(0, "");
        assertEquals(Arrays.asList("intoLogin true"), w.calls);
    }

    @Test
    public void payWithoutPlayStoreFailsAndAStoreCancelCancels() throws Exception {
        start();
        // With no Play store to connect to, the pay reply carries result 2 and a message asking to
        // upgrade the store. The reply still echoes sdkName, payType and orderID.
        g2p(1, String.format(PAY, "http://127.0.0.1:1/notify"));
        JSONObject result = p2g(0, 2000);
        assertEquals(2, result.getInt("result"));
        assertEquals("google", result.getString("sdkName"));
        assertEquals("1", result.getString("payType"));
        assertEquals("o1", result.getString("orderID"));
        assertEquals("请升级google play store", result.getString("msg"));

        // Clearing received events lets p2g(0, 0) see only the reply to the next update, with no
        // waiting.
        NativeGame.received.clear();
        // A USER_CANCELED update maps to result 1 and an ERROR update to result 2, both with a
        // null purchase list.
        delegate(GoogleDelegate.class).getBillingManager().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(1, p2g(0, 0).getInt("result"));
        NativeGame.received.clear();
        delegate(GoogleDelegate.class).getBillingManager().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).build(), null);
        assertEquals(2, p2g(0, 0).getInt("result"));
    }

    @Test
    public void aPaidPurchaseIsConsumedNotifiedAndReported() throws Exception {
        final List<String> posted = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", exchange -> {
            // The \A delimiter reads the whole body as one token. URL-decoding it lets the asserts
            // match plain key=value text.
            posted.add(URLDecoder.decode(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next(), "UTF-8"));
            // A length of 7 matches the seven bytes of success written next.
            exchange.sendResponseHeaders(200, 7);
            OutputStream out = exchange.getResponseBody();
            out.write("success".getBytes());
            out.close();
        });
        server.start();
        try {
            AppsFlyerLib.getInstance().setDebugLog(true);
            start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
            g2p(1, String.format(PAY, url));
            // Starting the pay still fails without a store, so the order fields are set directly
            // on the delegate before the purchase callback runs.
            assertEquals(2, p2g(0, 2000).getInt("result"));
            NativeGame.received.clear();
            // Play's own answers, which only a store would give: the order's details and the purchase.
            GoogleDelegate google = delegate(GoogleDelegate.class);
            setField(google, "mOrderId", "o1");
            setField(google, "mNotifyUrl", url);
            setField(google, "mPrice", 800);
            setField(google, "mPropName", "gold");
            // An OK update with one purchase makes the delegate post the order id, purchase data
            // and signature to the notify URL. It answers result 0 for order o1 and sends
            // af_purchase to AppsFlyer, and its consume step logs one failure line for token tok.
            google.getBillingManager().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                    Arrays.asList(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\"}", "sig")));

            JSONObject result = p2g(0, 5000);
            assertEquals(0, result.getInt("result"));
            assertEquals("o1", result.getString("orderID"));
            assertTrue(posted.get(0).contains("orderId=o1"));
            assertTrue(posted.get(0).contains("purcharse_data={\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\"}"));
            assertTrue(posted.get(0).contains("purcharse_sign=sig"));
            assertEquals(1, logged("GoogleDelegate", "consume failed. token is: tok", 0));
            assertEquals(1, logged("AppsFlyer_5.4.3", "sendTrackingWithEvent: af_purchase", 2000));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void payNeedsAnOrderAndAnSdkName() throws Exception {
        start();
        // A pay without an order, a pay without sdkName, and a body that is not JSON each end with
        // no pay reply within half a second.
        g2p(1, "{\"sdkName\":\"google\",\"payType\":\"1\"}");
        g2p(1, "{\"payType\":\"1\",\"order\":{\"orderID\":\"o1\"}}");
        g2p(1, "not json");
        assertNull(p2g(0, 500));
    }

    @Test
    public void loginAndBindGoOnlyToTheFirstLoginDelegateOfThatName() throws Exception {
        start();
        Watcher noLogin = new Watcher("sdk", false);
        Watcher first = new Watcher("sdk", true);
        Watcher second = new Watcher("sdk", true);
        ThirdManager.addDelegate(noLogin);
        ThirdManager.addDelegate(first);
        ThirdManager.addDelegate(second);
        // Login (2) and bind (10) reach only first. noLogin is skipped because it has no login
        // interface, and second gets nothing even though it shares the name. An unknown name, a
        // missing sdkName and non-JSON reach no one.
        g2p(2, "{\"sdkName\":\"sdk\",\"v\":\"a\"}");
        g2p(10, "{\"sdkName\":\"sdk\",\"v\":\"b\"}");
        g2p(2, "{\"sdkName\":\"other\"}");
        g2p(2, "{\"v\":\"c\"}");
        g2p(10, "not json");
        assertEquals(Arrays.asList(), noLogin.calls);
        assertEquals(Arrays.asList("login a", "bind b"), first.calls);
        assertEquals(Arrays.asList(), second.calls);
        // Once a login delegate is registered, the config from command 0 gains a login array
        // naming it.
        assertEquals("sdk", new JSONObject(g2p(0, "")).getJSONArray("login").getJSONObject(0).getString("sdkName"));
    }

    @Test
    public void loginResultAndLogoutReachEveryDelegate() throws Exception {
        start();
        Watcher a = new Watcher("a", false);
        Watcher b = new Watcher("b", true);
        ThirdManager.addDelegate(a);
        ThirdManager.addDelegate(b);
        // a is added twice yet records each call only once, so a repeated add does not double the
        // delivery.
        ThirdManager.addDelegate(a);
        // Command 3 passes the raw string to onLoginResultDis, and command 5 calls onLogoutDis on
        // every delegate, with or without login.
        g2p(3, "r");
        g2p(5, "");
        assertEquals(Arrays.asList("loginResult r", "logout"), a.calls);
        assertEquals(Arrays.asList("loginResult r", "logout"), b.calls);
    }

    @Test
    public void exitAndExtsAreAnsweredAtOnce() throws Exception {
        start();
        // Commands 6, 8 and 9 answer in g2p's return value rather than as P2G events. Exit gives a
        // fixed thirdExit JSON and ext for google gives null. An unknown name, non-JSON and
        // command 9 each give an empty string.
        assertEquals("{\"thirdExit\":0}", g2p(6, ""));
        assertNull(g2p(8, "{\"sdkName\":\"google\"}"));
        assertEquals("", g2p(8, "{\"sdkName\":\"nobody\"}"));
        assertEquals("", g2p(8, "not json"));
        assertEquals("", g2p(9, ""));
    }

    @Test
    public void phoneStatePermissionOnSdk35GainsTheIdsAndAgreesPrivacy() throws Exception {
        start();
        Watcher w = new Watcher("w", false);
        ThirdManager.addDelegate(w);
        // The static IMEI is set to empty before command 11, so the test can see it filled again
        // with a 36-character value afterwards.
        staticField(DeviceInfo.class, "mIMEI").set(null, "");
        assertEquals("", g2p(11, ""));
        assertEquals(Arrays.asList("privacy"), w.calls);
        // At this SDK level no permission is requested; command 11 goes straight to the privacy
        // callback on each delegate.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(36, DeviceInfo.getIMEI().length());
    }

    @Test
    public void privacyAgreedReachesEveryDelegateAndSetsIflytekUpOnce() throws Exception {
        start();
        Watcher w = new Watcher("w", false);
        ThirdManager.addDelegate(w);
        // Command 13 is sent twice. Each delegate hears privacy both times, but the speech utility
        // is created only once, as the single log line shows.
        g2p(13, "");
        g2p(13, "");
        assertEquals(Arrays.asList("privacy", "privacy"), w.calls);
        assertEquals(1, logged("SpeechUtility", "createUtility appid=IFLY_APP_ID", 0));
    }

    @Test
    public void reportEventReachesAppsFlyerOnlyWithAKey() throws Exception {
        AppsFlyerLib.getInstance().setDebugLog(true);
        start();
        // An event with no key sends nothing to AppsFlyer. The keyed one sends level_up, so
        // exactly one tracking line appears.
        g2p(14, "{\"desc\":\"d\",\"ext\":\"{}\"}");
        g2p(14, "{\"key\":\"level_up\",\"desc\":\"d\",\"ext\":\"{\\\"level\\\":\\\"3\\\"}\"}");
        assertEquals(1, logged("AppsFlyer_5.4.3", "sendTrackingWithEvent: ", 2000));
        assertEquals(1, logged("AppsFlyer_5.4.3", "sendTrackingWithEvent: level_up", 0));
    }

    @Test
    public void theGameSidesCallsAnswerThroughP2G() throws Exception {
        start();
        // loginComplete with a null message yields P2G event 1 carrying sdkToken and no msg key.
        ThirdManager.loginComplete(0, "sdk", "open", "token", null, "1", "e");
        JSONObject login = p2g(1, 0);
        assertEquals("token", login.getString("sdkToken"));
        assertTrue(!login.has("msg"));
        // payResultExt puts the given JSON under ext in P2G event 3.
        ThirdManager.payResultExt("google", "1", new JSONObject().put("k", "v"));
        assertEquals("v", p2g(3, 0).getJSONObject("ext").getString("k"));
        ThirdManager.thirdLogout();
        // thirdLogout sends event 2 with an empty body, which is the third entry received after
        // the two events above.
        assertEquals("ThirdJNI.onP2GEventJNI 2 ", NativeGame.received.get(2));
        ThirdManager.shareComplete(1, new JSONObject().put("title", "t"));
        // shareComplete passes its result code straight into P2G event 4.
        assertEquals(1, p2g(4, 0).getInt("result"));
        assertEquals("斗地主", ThirdManager.getAppName());

        // A video share made before command 0 sends no event 5, even after idling. Once command 0
        // has run, the same share answers with the ad target, and only one event 5 arrives in
        // total.
        ThirdManager.onShareWebview(new JSONObject("{\"title\":\"video\",\"content\":\"c\"}"));
        idle(1000);
        g2p(0, "");
        ThirdManager.onShareWebview(new JSONObject("{\"title\":\"video\",\"content\":\"c\"}"));
        assertEquals("topon_ad", p2g(5, 4000).getString("target"));
        assertEquals(1, received("ThirdJNI.onP2GEventJNI 5 ").size());
    }
}
