package com.meldato.platform;

import android.app.Activity;
import android.net.Uri;

/**
 * Keeps the data URI (deep link) the activity was started with.
 */
public class ZStartParam {
    private static String mStartParam = "";

    public static void parse(Activity activity) {
        Uri data = activity.getIntent().getData();
        mStartParam = data == null ? "" : data.toString();
    }

    public static String getStartParamStr() {
        return mStartParam;
    }
}
