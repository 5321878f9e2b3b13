// Stand-in for the native side of ThirdJNI (a Robolectric shadow named in robolectric.properties).
package nativegame;

import com.meldato.third.jni.ThirdJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of ThirdJNI: P2G events reach NativeGame instead of the C++ game.
 */
@Implements(ThirdJNI.class)
public class ShadowThirdJNI {
    @Implementation
    protected static void onP2GEventJNI(int codeType, String data) {
        NativeGame.receive("ThirdJNI.onP2GEventJNI " + codeType + " " + data);
    }
}
