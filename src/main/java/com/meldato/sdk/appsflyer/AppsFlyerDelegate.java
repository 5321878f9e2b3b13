/*
 * Sets up the AppsFlyer SDK when an activity is attached, using a dev key from config. It starts
 * tracking and sets the Android ID. The conversion and attribution callbacks only log. Events
 * reported through ThirdManager are turned from a JSON string into a map, tagged with "key" and
 * "desc", and sent as AppsFlyer in-app events.
 */
package com.meldato.sdk.appsflyer;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.meldato.third.ThirdDelegate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerDelegate extends ThirdDelegate {

    private Activity mActivity;

    @Override
    public void onActivity(Activity activity) {
        mActivity = activity;

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Logs each attribute name with its value; nothing is stored.
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsFlyer", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyer", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer", "error onAttributionFailure : " + errorMessage);
            }
        };

        // Read from the "appsflyer" config section under "af_dev_key".
        String appsFlyerDevKey=getConfigValue("appsflyer", "af_dev_key");

        // The application context is used here, and init runs before startTracking so tracking
        // starts with the configured key and listener.
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, mActivity.getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(mActivity);

        String androidID = Settings.System.getString(mActivity.getContentResolver(), Settings.System.ANDROID_ID);

        AppsFlyerLib.getInstance().setAndroidIdData(androidID);
    }

    @Override
    public String getSDKVersion() {
        return "1.0.0";
    }

    @Override
    public boolean isReportEventDis() {
        return true;
    }

    @Override
    protected void onReportEvent(String event, String desc, String mapstring) {
        Map<String, Object> revenueMap = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(mapstring);

            Iterator<String> iterator = jsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                // Every value is taken with getString, so numbers become text; a revenue of 12.8
                // is sent as "12.8".
                revenueMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            // On a parse failure the map holds only the entries read before the error, plus key
            // and desc.
            e.printStackTrace();
        }

        // Added after the JSON entries, so these two overwrite any JSON keys of the same name.
        revenueMap.put("key", event);
        revenueMap.put("desc", desc);

        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), event, revenueMap);
    }

    @Override
    public String getSDKName() {
        return "appsflyer";
    }
}
