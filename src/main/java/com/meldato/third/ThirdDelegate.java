/*
 * Base class for SDK adapters. Each subclass names itself and opts into login, pay, share, ads or
 * event reporting, and the base turns those choices into config entries and forwards dispatched
 * requests. Login and pay support depend on whether initLoginDelegate and initPayDelegate return
 * an object. Share and ad requests reach a subclass only when it also implements
 * ThirdShareInterface. The remaining lifecycle and result hooks are empty defaults that a subclass
 * may override.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.meldato.third.ThirdManager.JsonKey;
import com.meldato.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every SDK delegate that ThirdManager dispatches to. Every hook does nothing unless a
 * delegate overrides it; the login and pay delegates are asked for once and then kept.
 */
public abstract class ThirdDelegate implements ThirdInterface {
    /**
     * Kept together with the two asked flags, so each init method runs at most once, even when it
     * returns null.
     */
    private ThirdLoginInterface mLoginDelegate = null;
    private ThirdPayInterface mPayDelegate = null;
    private boolean mLoginAsked = false;
    private boolean mPayAsked = false;

    public abstract String getSDKName();

    public abstract String getSDKVersion();

    public String getSdkSubType() {
        return "";
    }

    public ThirdLoginInterface initLoginDelegate() {
        return null;
    }

    public ThirdPayInterface initPayDelegate() {
        return null;
    }

    /**
     * A null result is kept as well: a delegate whose initLoginDelegate returns null is never
     * asked again, and isThirdLoginDis stays false.
     */
    private ThirdLoginInterface getLoginDelegate() {
        if (!mLoginAsked) {
            mLoginAsked = true;
            mLoginDelegate = initLoginDelegate();
        }
        return mLoginDelegate;
    }

    private ThirdPayInterface getPayDelegate() {
        if (!mPayAsked) {
            mPayAsked = true;
            mPayDelegate = initPayDelegate();
        }
        return mPayDelegate;
    }

    public boolean isThirdLoginDis() {
        return getLoginDelegate() != null;
    }

    public boolean isThirdPayDis() {
        return getPayDelegate() != null;
    }

    public boolean isShareDis() {
        return false;
    }

    public boolean isShowAdDis() {
        return false;
    }

    public boolean isReportEventDis() {
        return false;
    }

    /**
     * The entry this delegate adds to each config list it takes part in.
     */
    private JSONObject getSdkInfo() throws JSONException {
        // A new object is built on each call, so entries placed in different config lists never
        // share one instance.
        JSONObject json = new JSONObject();
        json.put(JsonKey.SDK_NAME, getSDKName());
        json.put(JsonKey.SDK_VERSION, getSDKVersion());
        json.put(JsonKey.SDK_SUBTYPE, getSdkSubType());
        return json;
    }

    public void putPayInfo(JSONArray jsoPay) throws JSONException {
        // isThirdPayDis triggers the one-time initPayDelegate call if it has not happened yet.
        if (isThirdPayDis())
            jsoPay.put(getSdkInfo());
    }

    public void putLoginInfo(JSONArray jsoLogin) throws JSONException {
        if (isThirdLoginDis())
            jsoLogin.put(getSdkInfo());
    }

    /**
     * A share entry also names its target, which ThirdManager.onShare copies into the request.
     */
    public void putShareInfo(JSONArray jsoShare) throws JSONException {
        // TARGET is put on the fresh object from getSdkInfo before it is added, so only share
        // entries carry it.
        if (isShareDis())
            jsoShare.put(getSdkInfo().put(JsonKey.TARGET, getSDKName()));
    }

    public void putAdInfo(JSONArray jsoShowAd) throws JSONException {
        if (isShowAdDis())
            jsoShowAd.put(getSdkInfo());
    }

    public void putAnalysticInfo(JSONArray jsoAnalysics) throws JSONException {
        if (isReportEventDis())
            jsoAnalysics.put(getSdkInfo());
    }

    public void putExtInfo(JSONObject json) throws JSONException {
    }

    public JSONArray getWebExtDis() {
        return null;
    }

    public JSONObject getOrderExtDis() {
        return null;
    }

    public boolean onExiteGame() {
        return false;
    }

    public boolean onlyMainProcess() {
        return true;
    }

    public boolean onPrivacyAgree() {
        return false;
    }

    public void onApplication(Application app) {
    }

    public void onActivity(Activity activity) {
    }

    @Override
    public void onIntoLogin(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onLogoutDis() {
    }

    public void onLoginResultDis(String data) {
    }

    public void onBindResultDis(JSONObject data) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected void onReportEvent(String key, String desc, String ext) {
    }

    public void onThirdPayDis(String payType, JSONObject order) {
        // Requires isThirdPayDis to be true; with no pay delegate getPayDelegate returns null and
        // this call throws NullPointerException.
        getPayDelegate().onThirdPay(new PayInfo(getSDKName(), payType, order));
    }

    public void onThirdLoginDis(JSONObject data) {
        // Requires isThirdLoginDis to be true, for the same reason as onThirdPayDis.
        getLoginDelegate().onThirdLogin(data);
    }

    public void onThirdShareDis(JSONObject json) {
        // A subclass that does not implement ThirdShareInterface ignores the request; the boolean
        // returned by onShare is not used.
        if (this instanceof ThirdShareInterface)
            ((ThirdShareInterface) this).onShare(new ShareInfo(json));
    }

    public void onThirdShowAdDis(JSONObject json) {
        // Ad requests also need ThirdShareInterface, which carries onOpenAd alongside onShare.
        if (this instanceof ThirdShareInterface)
            ((ThirdShareInterface) this).onOpenAd(new ShowAdInfo(json));
    }

    /**
     * Reads attribute key of element node in assets/sdk_config.xml; null when it is missing.
     */
    public String getConfigValue(String node, String key) {
        return DeviceInfo.getSdkConfigValue(node, key);
    }

    public String getConfigValue(String key) {
        // Uses the SDK name as the element node, so each delegate reads its own section.
        return getConfigValue(getSDKName(), key);
    }
}
