// Stand-in for the native side of Gamejni (a Robolectric shadow named in robolectric.properties).
package nativegame;

import com.meldato.platform.Gamejni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of Gamejni: its natives reach NativeGame instead of the C++ game.
 */
@Implements(Gamejni.class)
public class ShadowGamejni {
    @Implementation
    protected static void onEventCallBack(int event, String value) {
        NativeGame.receive("Gamejni.onEventCallBack " + event + " " + value);
    }

    @Implementation
    protected static void onNetworkState(int state, int oldState) {
        NativeGame.receive("Gamejni.onNetworkState " + state + " " + oldState);
    }
}
