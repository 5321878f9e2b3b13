/*
 * Login-entry hook; ThirdDelegate gives every SDK delegate an empty default.
 */
package com.meldato.third;

import android.app.Activity;

public interface ThirdInterface {
    void onIntoLogin(Activity activity);
}
