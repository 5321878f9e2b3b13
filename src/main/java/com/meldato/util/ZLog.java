package com.meldato.util;

import android.util.Log;

/**
 * android.util.Log that also appends each line to WriteLog2's file once it has started.
 */
public class ZLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        WriteLog2.getInstance().write("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        WriteLog2.getInstance().write("E", tag, msg);
    }
}
