// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity; there is no GL thread,
// so GL work runs on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    private final Cocos2dxGLSurfaceView mGLSurfaceView = new Cocos2dxGLSurfaceView();

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** Posts r to the main looper. */
    public void runOnGLThread(Runnable r) {
        mGLSurfaceView.queueEvent(r);
    }
}
