package com.meldato.third;

import android.app.Application;

/**
 * Application-wide hook that runs before the delegates' onApplication. A game may replace it with
 * ThirdManager.setConfigDelegate.
 */
public class ThirdConfigDelegate {
    public void onApplication(Application app) {
    }
}
