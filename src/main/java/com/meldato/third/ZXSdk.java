/*
 * Static bridge that forwards application and activity events to ThirdManager and PlatformUtils,
 * and sets up DeviceInfo and NetworkManager along the way. onApplication takes the Application: it
 * sets up device info, lets the listener register delegates, and makes sure ThirdManager has a
 * config delegate before both receive the application. Activity events arrive through ZXActivity.
 * Apart from onCreate and onActivityResult, each forwarder calls ThirdManager before PlatformUtils
 * and only prints a thrown exception instead of passing it to the activity.
 */
package com.meldato.third;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.activity.ZXActivity;
import com.meldato.util.DeviceInfo;
import com.meldato.util.NetworkManager;

public class ZXSdk {
    public static void onDeviceInfo(Context context) {
        Log.i("ZXSdk", "ZXSdkbefore DeviceInfo.init");
        DeviceInfo.init(context);
        Log.i("ZXSdk", "ZXSdkafter DeviceInfo.init");
    }

    /**
     * Reached from ZXActivity.permissionFinish when the permission flow ends, whether or not the
     * permissions were granted.
     */
    public static void onPermissionRequsted() {
        DeviceInfo.gainImeiAndOthers();
    }

    /**
     * There is no try/catch here, so a failure propagates into the activity's onCreate. DeviceInfo
     * gets the activity context before the other managers start.
     */
    public static void onCreate(ZXActivity act) { //activity.onCreate
        //初始化Util中的Context
        DeviceInfo.initContext(act);

        PlatformUtils.onCreate(act);
        Log.i("ZXSdk", "ZXSdkPlatformUtils.onCreate");

        ThirdManager.onActivity(act);
        Log.i("ZXSdk", "ZXSdkThirdManager.onActivity");

        NetworkManager.ListenSingalStrength(act);

        Log.i("ZXSdk", "ZXSdkNetworkManager.ListenSingalStrength");
    }

    public final static boolean onActivityResult(int requestCode, int resultCode, Intent data) { //Activity.onActivityResult
        // PlatformUtils sees the result first, and ThirdManager is asked only when PlatformUtils
        // returns false; true means one of them consumed the result.
        if (PlatformUtils.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return ThirdManager.onActivityResult(requestCode, resultCode, data);
    }

    public final static void onApplication(Application app, ThirdListener listener) {
        // Device info is set up from the application context before any delegate is registered or
        // receives onApplication.
        ZXSdk.onDeviceInfo(app.getApplicationContext());
        Log.i("ZXSdk", "ZXSdk:onApplication");
        try {
            //Register delegate
            if (listener != null) {
                listener.registerDelegate();
            }

            //Set delegate
            ThirdConfigDelegate configDelegate = ThirdManager.getConfigDelegate();
            // If no listener registered a config delegate, a default ThirdConfigDelegate is
            // installed, so the onApplication call below always has a target.
            if (configDelegate == null) {
                configDelegate = new ThirdConfigDelegate();
                ThirdManager.setConfigDelegate(configDelegate);
            }

            //Application
            configDelegate.onApplication(app);
            ThirdManager.onApplication(app);
        } catch (Exception e) {
            // A failure is only printed, so application start continues, but every step after the
            // one that threw is skipped.
            e.printStackTrace();
        }
    }

    public static void onPause(ZXActivity act) { //activity.onPause
        // The lifecycle forwarders below all follow this pattern: ThirdManager first, then
        // PlatformUtils, so an exception from ThirdManager skips the PlatformUtils call for that
        // event.
        try {
            ThirdManager.onPause(act);
            PlatformUtils.onPause(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(ZXActivity act) { //activity.onResume
        try {
            ThirdManager.onResume(act);
            PlatformUtils.onResume(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(ZXActivity act) { //activity.onStart
        try {
            ThirdManager.onStart(act);
            PlatformUtils.onStart(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(ZXActivity act) { //activity.onStop
        try {
            ThirdManager.onStop(act);
            PlatformUtils.onStop(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(ZXActivity act, Intent intent) { //activity.setIntent
        try {
            ThirdManager.onNewIntent(act, intent);
            PlatformUtils.onNewIntent(act, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(ZXActivity act) { //activity.onRestart
        try {
            ThirdManager.onRestart(act);
            PlatformUtils.onRestart(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDestroy(ZXActivity act) { //activity.onDestroy
        try {
            ThirdManager.onDestroy(act);
            PlatformUtils.onDestroy(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards privacy consent to ThirdManager; ZXActivity.requestPhoneStatePermission calls
     * ThirdManager.onPrivacyAgree directly instead.
     */
    public static void onPrivacyAgree(){
    	ThirdManager.onPrivacyAgree();
    }
    
}
