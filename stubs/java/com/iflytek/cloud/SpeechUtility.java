// Stand-in for the iFlytek speech SDK's SpeechUtility: keeps one instance; a recognizer can
// listen only once it exists.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    private static SpeechUtility sInstance;
    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sInstance == null) {
            Log.i("SpeechUtility", "createUtility " + params);
            sInstance = new SpeechUtility(params);
        }
        return sInstance;
    }

    static synchronized SpeechUtility getUtility() {
        return sInstance;
    }
}
