// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: only the writable path (the app's files folder).
package org.cocos2dx.lib;

import android.app.ActivityThread;

public class Cocos2dxHelper {
    /** Works before any activity exists (it is asked from Application.onCreate). */
    public static String getCocos2dxWritablePath() {
        return ActivityThread.currentApplication().getFilesDir().getAbsolutePath();
    }
}
