/*
 * Reports the active network as "none", "wifi" or "mobile" and a signal level from 0 to 4 for it.
 * ListenSingalStrength must run first. It stores the activity as the shared context that both
 * getters use, and it registers a telephony listener whose callbacks keep the latest mobile level
 * in a static field. getNetworkStrength calls getNetworkType first. For wifi it measures the
 * current RSSI on demand; for mobile it answers the stored level.
 */
package com.meldato.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Network type and signal level (0-4) for the game.
 */
public class NetworkManager {
    /**
     * Set only by ListenSingalStrength. While it is null, getNetworkType throws inside its try and
     * answers "none".
     */
    private static Context mContext = null;
    /**
     * Last mobile signal level from the listener, 0 until the first callback.
     */
    private static int mSignalLevel = 0;

    public static void ListenSingalStrength(Activity activity) {
        mContext = activity;
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    // SignalStrength.getLevel gives 0 to 4, the same range the wifi branch below
                    // produces.
                    mSignalLevel = signalStrength.getLevel();
                }
            }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "none", "wifi" or "mobile", from the active network.
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Any connected network that is not wifi is reported as mobile.
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "none";
    }

    /**
     * Level 0-4 of the active network: wifi from its RSSI, mobile from the last signal callback.
     */
    public static int getNetworkStrength() {
        String type = getNetworkType();
        if (type.equals("wifi")) {
            try {
                WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Five buckets give levels 0 to 4. An RSSI of -50 dBm lands in the top bucket, so
                // the level is 4.
                return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        // With no network this gives 0, and it also gives 0 before the first signal callback.
        return type.equals("mobile") ? mSignalLevel : 0;
    }
}
