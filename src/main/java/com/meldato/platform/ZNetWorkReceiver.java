/*
 * Handles connectivity broadcasts by mapping the active network to 0, 1 or 2. It calls
 * Gamejni.onNetworkState(new, old) only when that value differs from the last one seen.
 */
package com.meldato.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the game when the network state (0 none, 1 wifi, 2 mobile) changes, unless silenced.
 */
public class ZNetWorkReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, so a first broadcast that finds no network does not notify the game.
     */
    private int mState = 0;
    private boolean mSilence = false;

    public void setSilence(boolean silence) {
        mSilence = silence;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            int state = 0;
            if (info != null && info.isConnected()) {
                // Any connected type other than wifi, such as ethernet, counts as 2.
                state = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
            }
            if (state != mState) {
                int oldState = mState;
                mState = state;
                // mState is updated even while silenced, so turning silence off does not replay a
                // change that was suppressed.
                if (!mSilence) {
                    Gamejni.onNetworkState(state, oldState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
