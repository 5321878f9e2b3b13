// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: no GL surface, only queueEvent,
// which posts to the main looper.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    public void queueEvent(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
