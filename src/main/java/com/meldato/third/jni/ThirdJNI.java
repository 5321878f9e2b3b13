/*
 * Bridges events between the game's native layer and the Java side. onP2GEvent logs a code and
 * payload, then forwards both to the native onP2GEventJNI. onG2PEventJNI carries a code and
 * payload the other way and returns whatever ThirdManager.g2pEvent gives back.
 */
package com.meldato.third.jni;

import com.meldato.third.ThirdManager;
import com.meldato.util.ZLog;

public class ThirdJNI {
    /**
     * P2G_ codes run from 0 to 5, one per kind of event sent through onP2GEvent.
     */
    static public final int P2G_PAY_RESULT = 0;
    static public final int P2G_LOGIN_RESULT = 1;
    static public final int P2G_THIRD_LOGOUT = 2;
    static public final int P2G_PAY_RESULT_EXT = 3;
    static public final int P2G_SHARE_RESULT = 4;
    static public final int P2G_SHOW_AD_RESULT = 5;

    /**
     * G2P_ codes run from 0 to 14; onG2PEventJNI passes its codeType on to ThirdManager.g2pEvent
     * unchanged.
     */
    static public final int G2P_INTO_LOGIN = 0;
    static public final int G2P_PAY = 1;
    static public final int G2P_THIRD_LOGIN = 2;
    static public final int G2P_LOGIN_RESULT = 3;
    static public final int G2P_RELOGIN = 4;
    static public final int G2P_LOGOUT = 5;
    static public final int G2P_EXITE_GAME = 6;
    static public final int G2P_SHARE = 7;
    static public final int G2P_PAY_EXT = 8;
    static public final int G2P_WEB_EXT = 9;
    static public final int G2P_BIND_RESULT = 10;
    static public final int G2P_IMEI_PERMISSION = 11;
    static public final int G2P_SHOW_AD = 12;
    static public final int G2P_PRIVACY_AGREED = 13;
    static public final int G2P_REPORT_EVENT = 14;



    public static void onP2GEvent(int codeType, String data) {
        ZLog.i("ThirdJNI", "onP2GEvent=" + data);
        onP2GEventJNI(codeType, data);
    }

    public static String onG2PEventJNI(int codeType, String data) {
        return ThirdManager.g2pEvent(codeType, data);
    }

    /**
     * Bound to a native library at run time; a call before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void onP2GEventJNI(int codeType, String data);

}
