/*
 * Routes events between the native game layer and a list of third-party SDK delegates. The game
 * calls g2pEvent, which always posts the event to a main-thread handler so it reaches the
 * delegates later. For a few ids it also returns an answer right away, such as the merged login,
 * pay, share and ad configuration, or the exit decision. Lifecycle calls from subclasses go to
 * every registered delegate; an exception from one delegate is logged and the rest still run.
 * Delegates send outcomes back through the complete and result methods, which build JSON and pass
 * it to the game via ThirdJNI.onP2GEvent. All state is held in static fields that these paths
 * share.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.activity.ZShareChrooser;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.third.jni.ThirdJNI;
import com.meldato.util.DeviceInfo;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract with only a protected constructor, so it is used through its static members; subclasses
 * can reach the protected onApplication, onActivity and onActivityResult hooks.
 */
public abstract class ThirdManager {
    private static final String TAG = "ThirdManager";

    /**
     * Registration order matters: most targeted dispatches stop at the first matching delegate, so
     * the earlier delegate wins when two report the same SDK name.
     */
    private static List<ThirdDelegate> mThirdDelegates = new ArrayList<ThirdDelegate>();
    /**
     * Default instance that setConfigDelegate may replace; in this class it is only handed out
     * again by getConfigDelegate.
     */
    private static ThirdConfigDelegate mConfigDelegate = new ThirdConfigDelegate();
    /**
     * Set by onActivity and null until then; onIntoLogin, the share chooser and getAppName all
     * read it.
     */
    private static Activity mActivity = null;
    /**
     * Share entries gathered by the latest getThirdConfig call; null until the game first asks for
     * the login config, and onShareWebview does nothing while it is null.
     */
    private static JSONArray mJsoShare = null;

    // Game events are dispatched to the delegates on the main thread
    private static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            // Ids not matched here are dropped. msg.obj is cast to String because g2pEvent stores
            // the game's data string in it.
            switch(msg.what){
                case ThirdJNI.G2P_INTO_LOGIN:
                    onIntoLogin((String) msg.obj);
                    break;
                case ThirdJNI.G2P_PAY:
                    onPay((String) msg.obj);
                    break;
                case ThirdJNI.G2P_THIRD_LOGIN:
                    onThirdLogin((String) msg.obj);
                    break;
                case ThirdJNI.G2P_LOGIN_RESULT:
                    onLoginResult((String) msg.obj);
                    break;
                case ThirdJNI.G2P_LOGOUT:
                    onLogout();
                    break;
                case ThirdJNI.G2P_SHARE:
                    onShare((String) msg.obj);
                    break;
                case ThirdJNI.G2P_BIND_RESULT:
                    onBindResult((String) msg.obj);
                    break;
                case ThirdJNI.G2P_SHOW_AD:
                    onShowAd((String) msg.obj);
                    break;
                case ThirdJNI.G2P_PRIVACY_AGREED:
                    onPrivacyAgree();
                    break;
                case ThirdJNI.G2P_REPORT_EVENT:
                    onReportEvent((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public static Activity getCurActivity(){
        return mActivity;
    }

    public static void setConfigDelegate(ThirdConfigDelegate cl){
        mConfigDelegate = cl;
    }

    public static ThirdConfigDelegate getConfigDelegate(){
        return mConfigDelegate;
    }
	
	public static String g2pEvent(int id, String data){
	    ZLog.e(TAG, "g2pEvent, id: " + id + " data: " + data);
        // Posting happens before the switch, so ids with an immediate answer are also handed to
        // the handler. For G2P_INTO_LOGIN the game gets the config string now, and the delegates'
        // onIntoLogin runs afterwards on the main thread. Ids without a return below give an empty
        // string.
        Message msg = mHandler.obtainMessage(id);
        msg.obj = data;
        mHandler.sendMessage(msg);

        switch(id){
            // Runs on the calling thread at once, not through the handler.
            case ThirdJNI.G2P_IMEI_PERMISSION:
                PlatformUtils.requestPhoneStatePermission();
                break;
            case ThirdJNI.G2P_INTO_LOGIN:
                return getThirdConfig();
            case ThirdJNI.G2P_EXITE_GAME:
                return onExiteGame();
            case ThirdJNI.G2P_PAY_EXT:
                return getPayExt(data);
            case ThirdJNI.G2P_WEB_EXT:
                return getWebExt(data);
        }
       return "";
    }

    /**
     * Gives the first non-null web extension array from the delegates in registration order; data
     * is not read. Returns an empty string when no delegate supplies one or when any delegate
     * throws.
     */
    private static String getWebExt(String data){
        try {
            for(ThirdDelegate dl : mThirdDelegates){
                JSONArray jsoExt = dl.getWebExtDis();
                if(jsoExt != null)
                    return jsoExt.toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * data must be JSON with sdkName. The first delegate whose getSDKName equals it decides the
     * answer, and later delegates are not asked. Example: {"sdkName":"a"} with delegate a
     * returning {"k":1} gives "{\"k\":1}". Malformed JSON, a missing key or no match gives an
     * empty string.
     */
    private static String getPayExt(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            String sdkName = jsoData.getString(JsonKey.SDK_NAME);
            for(ThirdDelegate dl : mThirdDelegates){
                if(dl.getSDKName().equals(sdkName)) {
                    JSONObject jsoExt = dl.getOrderExtDis();
                    return jsoExt == null ? null : jsoExt.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Every delegate appends to the same arrays, so the result merges all SDKs. Two delegates that
     * each add one pay entry give a "pay" array of length 2. putExtInfo writes its keys directly
     * into the top-level object.
     */
    private static String getThirdConfig(){
        JSONObject json = new JSONObject();
        try {
            JSONArray jsoPay = new JSONArray();
            JSONArray jsoLogin  = new JSONArray();
            // Created fresh on each call, so entries do not pile up across calls and
            // onShareWebview later offers the targets from the latest config.
            mJsoShare = new JSONArray();
            JSONArray jsoShowAd = new JSONArray();
            JSONArray jsoAnalysics = new JSONArray();
            for(ThirdDelegate dl : mThirdDelegates){
                // The try covers one delegate at a time: if it throws, its remaining put calls are
                // skipped, but whatever it already appended stays and the next delegate still
                // runs.
                try {
                    dl.putPayInfo(jsoPay);
                    dl.putLoginInfo(jsoLogin);
                    dl.putShareInfo(mJsoShare);
                    dl.putExtInfo(json);
                    dl.putAdInfo(jsoShowAd);
                    dl.putAnalysticInfo(jsoAnalysics);
                }catch (Exception e){
                 e.printStackTrace();
                }
            }
            // Empty categories are left out of the JSON rather than sent as empty arrays.
            if(jsoPay.length() > 0)
                json.put(JsonKey.PAY, jsoPay);
            if(jsoLogin.length() > 0)
                json.put(JsonKey.LOGIN, jsoLogin);
            if(mJsoShare.length() > 0)
                json.put(JsonKey.SHARE, mJsoShare);
            if(jsoShowAd.length() > 0)
                json.put(JsonKey.SHOW_AD, jsoShowAd);
            if(jsoAnalysics.length() > 0)
                json.put(JsonKey.REPORT_EVENT, jsoAnalysics);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Logs the full config string on each call.
        ZLog.e(TAG, "getThirdConfig"+json.toString());
        return json.toString();
    }

    protected ThirdManager(){
    }

    /**
     * A delegate already in the list (compared with equals) is not added again, so it gets each
     * dispatched event at most once.
     */
    public static final void addDelegate(ThirdDelegate delegate){
        if(false == mThirdDelegates.contains(delegate)){
            mThirdDelegates.add(delegate);
        }
    }

    /**
     * Tells the game whether any delegate took over the exit: {"thirdExit":1} if one returned
     * true, otherwise {"thirdExit":0}.
     */
    private static final String onExiteGame(){
        boolean bExit = false;
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                // Because || short-circuits, once one delegate returns true, no later delegate's
                // onExiteGame is called. A delegate that throws counts as false.
                bExit = bExit || dl.onExiteGame();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            JSONObject json = new JSONObject();
            json.put(JsonKey.THIRD_EXIT, bExit ? 1 : 0);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    protected static final void onApplication(Application app){
        boolean bMainProcess = true;
        // When DeviceInfo.isVivo() is true, the process check is skipped and the process is
        // treated as the main one.
        if(!DeviceInfo.isVivo()){
            bMainProcess = Util.isMainProcess(app);
        }
        if(!bMainProcess)
            ZLog.e(TAG, "onApplication is not main process=" + app.getApplicationInfo().packageName);
        else
            ZLog.e(TAG, "onApplication is main process=" + app.getApplicationInfo().packageName);

        // Added before the loop so this delegate also gets onApplication below; outside the main
        // process it is not added here.
        if(bMainProcess)
            addDelegate(ZIFLYDelegate.getInstance());

        for(ThirdDelegate dl : mThirdDelegates){
            try {
                // Delegates flagged onlyMainProcess are skipped in secondary processes; all other
                // delegates get onApplication in every process.
                if(dl.onlyMainProcess()){
                    if (bMainProcess)
                        dl.onApplication(app);
                    continue;
                }
                else
                    dl.onApplication(app);
            }catch (Exception e){
                ZLog.e("", "onApplication-error-"+dl);
                e.printStackTrace();
            }
        }

        // initSDK runs only after every delegate has had onApplication, and not when isVivo is
        // true.
        if(bMainProcess && !DeviceInfo.isVivo())
            ZIFLYDelegate.getInstance().initSDK();
    }

    /**
     * data is ignored. Each delegate gets the stored activity, which is still null if onActivity
     * has not run.
     */
    private static final void onIntoLogin(String data){
        for(ThirdInterface dl : mThirdDelegates){
            try {
                    dl.onIntoLogin(mActivity);
            }catch (Exception e){
                ZLog.e("", "onIntoLogin-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    protected static final void onActivity(Activity activity){
        // Stored before delegates are notified, so anything they trigger that calls getCurActivity
        // already sees this activity.
        mActivity = activity;
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onActivity(activity);
            }catch (Exception e){
                ZLog.e("", "onActivity-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    /**
     * The first delegate that returns true takes the result: later delegates are not called, and
     * true is returned to the caller. A delegate that throws is treated as not handling it.
     */
    protected static final boolean onActivityResult(int requestCode, int resultCode, Intent data){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                if(dl.onActivityResult(requestCode, resultCode, data))
                    return true;
            }catch (Exception e){
                ZLog.e("", "onActivityResult-error-"+dl);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reached from the handler for G2P_PRIVACY_AGREED and also callable directly; every delegate
     * is notified.
     */
    public static final void onPrivacyAgree(){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onPrivacyAgree();
            }catch (Exception e){
                ZLog.e("", "onPause-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the lifecycle forwarders below call every delegate in registration order, and log
     * and skip one that throws, so a failing SDK does not block the others.
     */
    public static final void onPause(Activity activity) {
        for (ThirdDelegate dl : mThirdDelegates) {
            try {
                dl.onPause(activity);
            } catch (Exception e) {
                ZLog.e("", "onPause-error-" + dl);
                e.printStackTrace();
            }
        }
    }

    public static final void onResume(Activity activity) {
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onResume(activity);
            }catch (Exception e){
                ZLog.e("", "onResume-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    public static final void onStart(Activity activity){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onStart(activity);
            }catch (Exception e) {
                ZLog.e("", "onStart-error-" + dl);
                e.printStackTrace();
            }
        }
    }

    public static final void onStop(Activity activity){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onStop(activity);
            }catch (Exception e) {
                ZLog.e("", "onStop-error-" + dl);
                e.printStackTrace();
            }
        }
    }

    public static final void onNewIntent(Activity activity, Intent intent){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onNewIntent(activity, intent);
            }catch (Exception e){
                ZLog.e("", "onNewIntent-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    public static final void onRestart(Activity activity){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onRestart(activity);
            }catch (Exception e){
                ZLog.e("", "onRestart-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    public static final void onDestroy(Activity activity){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onDestroy(activity);
            }catch (Exception e){
                ZLog.e("", "onDestroy-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first delegate that supports third-party login and matches sdkName gets the
     * request; with no match it is dropped with nothing logged. Malformed JSON or a missing
     * sdkName is caught and printed.
     */
    private static final void onThirdLogin(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            String sdkName = jsoData.getString(JsonKey.SDK_NAME);
            for(ThirdDelegate delegate : mThirdDelegates){
                if(delegate.isThirdLoginDis() && delegate.getSDKName().equals(sdkName)){
                    try {
                        delegate.onThirdLoginDis(jsoData);
                    }catch (Exception e){
                        ZLog.e("", "onThirdLogin-error-"+delegate);
                        e.printStackTrace();
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same isThirdLoginDis test as onThirdLogin, so a bind result goes to the
     * login-capable delegate with that name. Catches any exception, including a missing sdkName,
     * and logs the raw data.
     */
    public static final void onBindResult(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            String sdkName = jsoData.getString(JsonKey.SDK_NAME);
            for(ThirdDelegate delegate : mThirdDelegates){
                if(delegate.isThirdLoginDis() && delegate.getSDKName().equals(sdkName)){
                    try {
                        delegate.onBindResultDis(jsoData);
                    }catch (Exception e){
                        ZLog.e("", "onBindResult-error-"+delegate);
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }catch (Exception e){
            ZLog.e("", "onBindResult-error-"+data+"/e="+e.toString());
        }
    }

    private static final void onLogout(){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onLogoutDis();
            }catch (Exception e){
                ZLog.e("", "onLogout-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    /**
     * The login result string goes unparsed to every delegate.
     */
    private static final void onLoginResult(String s){
        for(ThirdDelegate dl : mThirdDelegates){
            try {
                dl.onLoginResultDis(s);
            }catch (Exception e){
                ZLog.e("", "onLoginResult-error-"+dl);
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches to the first share-capable delegate with this name; with no match, nothing is
     * shared and nothing is reported from here. A null sdkName throws inside the outer try and is
     * only printed.
     */
    public static final void shareToTarget(String sdkName, JSONObject jsoData){
        try {
            for(ThirdDelegate delegate : mThirdDelegates){
                if(delegate.isShareDis() && sdkName.equals(delegate.getSDKName())){
                    try {
                        delegate.onThirdShareDis(jsoData);
                    }catch (Exception e){
                        ZLog.e("", "onShare-error-"+delegate);
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts the full share list from the last config into the caller's payload, changing that
     * object, and reuses onShare. With more than one target the chooser appears, and the payload
     * still needs a title.
     */
    public static final void onShareWebview(JSONObject jsoData){
        if(mJsoShare == null)
            return;
        try {
            jsoData.put(JsonKey.SHARE_LIST, mJsoShare);
            onShare(jsoData.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same matching rule as shareToTarget, but for ad display.
     */
    public static final void showAdWithTarget(String sdkName, JSONObject jsoData){
        try {
            for(ThirdDelegate delegate : mThirdDelegates){
                if(delegate.isShowAdDis() && sdkName.equals(delegate.getSDKName()) ){
                    try {
                        delegate.onThirdShowAdDis(jsoData);
                    }catch (Exception e){
                        ZLog.e("", "onShowAd-error-"+delegate);
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike showAdWithTarget, this ignores any sdkName and sends the request to the first
     * ad-capable delegate in registration order.
     */
    private static final void onShowAd(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            for(ThirdDelegate delegate : mThirdDelegates){
                if(delegate.isShowAdDis()){
                    try {
                        delegate.onThirdShowAdDis(jsoData);
                    }catch (Exception e){
                        ZLog.e("", "onShowAd-error-"+delegate);
                        e.printStackTrace();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void onShare(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            // a share request without a title is rejected
            jsoData.getString(JsonKey.TITLE);
            // getJSONArray throws when shareList is missing, which drops the request. The list is
            // removed before forwarding, so delegates receive only the share content plus the
            // chosen target.
            JSONArray jsoShareList = jsoData.getJSONArray(JsonKey.SHARE_LIST);
            jsoData.remove(JsonKey.SHARE_LIST);
            if(jsoShareList.length() <= 0){
                ZLog.e("", "onShare-share list is 0");
                return;
            }
            // With a single target the chooser is skipped. Example: shareList
            // [{"sdkName":"s","target":"t"}] leads shareToEntry to set "target":"t" and route to
            // delegate s.
            if(jsoShareList.length() == 1){
                shareToEntry(jsoShareList.getJSONObject(0), jsoData);
                return;
            }
            // The dialog is built on mActivity, so onActivity must have run first.
            ZShareChrooser.showShareDialog(ThirdManager.mActivity, jsoShareList, jsoData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares to one share-list entry: its target is copied into the payload. ZShareChrooser calls
     * this with the entry the player picked.
     */
    public static final void shareToEntry(JSONObject jsoSdk, JSONObject jsoData) throws JSONException {
        // A missing target or sdkName throws JSONException to the caller before anything is
        // dispatched.
        jsoData.put(JsonKey.TARGET, jsoSdk.getString(JsonKey.TARGET));
        String sdkName = jsoSdk.getString(JsonKey.SDK_NAME);
        // These two names go to ad display instead of sharing, although they come from the same
        // share-list entries.
        if(sdkName.equals("csj_ad") || sdkName.equals("topon_ad")){
            showAdWithTarget(sdkName, jsoData);
        }
        else {
            shareToTarget(sdkName, jsoData);
        }
    }

    /**
     * order and sdkName are required. payType is read only after a delegate matches, so a missing
     * payType throws inside the inner try and is logged against that delegate.
     */
    private static final void onPay(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            JSONObject jsoOrder = jsoData.getJSONObject(JsonKey.ORDER);
            String sdkName = jsoData.getString(JsonKey.SDK_NAME);
            for(ThirdDelegate delegate : mThirdDelegates){
                if(delegate.isThirdPayDis() && sdkName.equals(delegate.getSDKName())){
                    try {
                        delegate.onThirdPayDis(jsoData.getString(JsonKey.PAY_TYPE), jsoOrder);
                    }catch (Exception e){
                        ZLog.e("", "onPay-error-"+delegate);
                        e.printStackTrace();
                    }
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * key, desc and ext are all required; if any is missing, the event is dropped.
     */
    private static final void onReportEvent(String data){
        try {
            JSONObject jsoData = new JSONObject(data);
            onReportEvent(jsoData.getString(JsonKey.THIRD_ANALYSICS_KEY), jsoData.getString(JsonKey.THIRD_ANALYSICS_DESC),
                    jsoData.getString(JsonKey.EXT));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Only the first delegate with isReportEventDis receives the event; later analytics delegates
     * are not called.
     */
    public static final void onReportEvent(String key, String desc, String ext) {
        for (ThirdDelegate delegate : mThirdDelegates) {
            if (delegate.isReportEventDis()) {
                try {
                    delegate.onReportEvent(key, desc, ext);
                } catch (Exception e) {
                    ZLog.e("", "onShowAd-error-" + delegate);
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Packs a payment outcome for the game. A null msg is sent as an empty string.
     */
    public static final void payComplete(int result, String sdkName, String payType,
                                         String orderID, String msg, JSONObject ext){
        try {
            JSONObject json = new JSONObject();
            json.put(JsonKey.PAY_TYPE, payType);
            json.put(JsonKey.SDK_NAME, sdkName);
            json.put(JsonKey.ORDER_ID, orderID);
            json.put(JsonKey.RESULT, result);
            json.put(JsonKey.MSG, msg == null ? "" : msg);
            json.put(JsonKey.EXT, ext);
            ThirdJNI.onP2GEvent(ThirdJNI.P2G_PAY_RESULT, json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike payComplete, msg is passed through exactly as given.
     */
    public static final void loginComplete(int result, String sdkName, String openID, String accessToken,
                         String msg, String sdkSubType, String ext){
        try {
            JSONObject json = new JSONObject();
            json.put(JsonKey.RESULT, result);
            json.put(JsonKey.SDK_NAME, sdkName);
            json.put(JsonKey.OPENID, openID);
            json.put(JsonKey.ACCESSTOKEN, accessToken);
            json.put(JsonKey.SDK_SUBTYPE, sdkSubType);
            json.put(JsonKey.EXT, ext);
            json.put(JsonKey.MSG, msg);

            ThirdJNI.onP2GEvent(ThirdJNI.P2G_LOGIN_RESULT, json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends extra payment data separately from the pay result, keyed by SDK name and pay type.
     */
    public static final void payResultExt(String sdkName, String payType, JSONObject ext){
        try {
            JSONObject json = new JSONObject();
            json.put(JsonKey.SDK_NAME, sdkName);
            json.put(JsonKey.PAY_TYPE, payType);
            json.put(JsonKey.EXT, ext);

            ThirdJNI.onP2GEvent(ThirdJNI.P2G_PAY_RESULT_EXT, json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final void thirdLogout(){
        // The logout notice to the game carries an empty payload.
        ThirdJNI.onP2GEvent(ThirdJNI.P2G_THIRD_LOGOUT, "");
    }

    /**
     * result is written into the caller's own jsoExt, so jsoExt must not be null and the change is
     * visible to the caller. Only JSONException is caught.
     */
    public static final void shareComplete(int result, JSONObject jsoExt){
        try {
            jsoExt.put(JsonKey.RESULT, result);
            ThirdJNI.onP2GEvent(ThirdJNI.P2G_SHARE_RESULT, jsoExt.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Same as shareComplete, including writing result into the caller's object, but sent as the ad
     * result event.
     */
    public static final void showAdComplete(int result, JSONObject jsoExt){
        try {
            jsoExt.put(JsonKey.RESULT, result);
            ThirdJNI.onP2GEvent(ThirdJNI.P2G_SHOW_AD_RESULT, jsoExt.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs onActivity to have run. It resolves the application label resource, and if the package
     * lookup fails it returns the fixed fallback name below.
     */
    public static String getAppName(){
        try
        {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return mActivity.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "可樂鬥地主 (殘局)";
    }

    /**
     * Keys of the JSON exchanged with the game layer and the delegates; changing a value breaks
     * whatever parses these strings on the other side.
     */
    public interface JsonKey {
        public static final String RESULT = "result";
        public static final String OPENID = "openID";
        public static final String ACCESSTOKEN = "sdkToken";
        public static final String USER_ID = "userID";
        public static final String EXT = "ext";
        public static final String EXT_OBJ = "extObj";
        public static final String SDK_NAME = "sdkName";
        public static final String MSG = "msg";
        public static final String ORDER = "order";
        public static final String ORDER_ID = "orderID";
        public static final String URL = "url";
        public static final String NOTIFY_URL = "notifyUrl";
        public static final String CLOSE_FUNC = "closeFunc";
        public static final String CODE = "code";
        public static final String PAY_TYPE = "payType";
        public static final String PROP_NAME = "propName";
        public static final String PROP_ID = "propID";
        public static final String PRICE = "price";
        public static final String PAY = "pay";
        public static final String LOGIN = "login";
        public static final String SHARE = "share";
        public static final String SHOW_AD = "show_ad";
        public static final String REPORT_EVENT = "sdk_analysics";
        public static final String THIRD_ANALYSICS_KEY = "key";
        public static final String THIRD_ANALYSICS_DESC = "desc";
        public static final String THIRD_ANALYSICS_SDK_LIST = "analysicsList";
        public static final String TARGET = "target";
        public static final String IMAGE = "image";
        public static final String CONTENT = "content";
        public static final String SHARE_LIST = "shareList";
        public static final String TITLE = "title";
        public static final String MODE = "mode";
        public static final String NAME = "name";
        public static final String ICON = "icon";
        public static final String SMS_RESULT = "smsResult";
        public static final String PAY_RESULT_EXT = "payResultExt";
        public static final String SDK_VERSION = "sdkVersion";
        public static final String IS_AUTO_LOGIN = "isAutoLogin";
        public static final String IS_SHOW_LOGIN_VIEW = "isShowLoginView";
        public static final String THIRD_EXIT = "thirdExit";
        public static final String ICCID = "ICCID";
        public static final String SDK_SUBTYPE = "sdkSubType";
    }
}
