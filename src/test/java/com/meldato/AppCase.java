package com.meldato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.iflytek.cloud.SpeechUtility;
import com.meldato.ddz.AppActivity;
import com.meldato.platform.PlatformUtils;
import com.meldato.platform.ZNetWorkReceiver;
import com.meldato.platform.recordAudio.ZAudioRecorder;
import com.meldato.platform.recordAudio.ZMediaRecorder;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdManager;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.third.jni.ThirdJNI;
import com.meldato.util.WriteLog2;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the tests: the app as the launcher starts it (Robolectric makes MyApplication from the
 * manifest, then AppActivity is set up), and what the native game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    protected AppActivity start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle(1500);
        return activity;
    }

    /** Runs main-looper work due within ms of looper time. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static String g2p(int id, String data) {
        String ret = ThirdJNI.onG2PEventJNI(id, data);
        idle(0);
        return ret;
    }

    /**
     * Waits up to timeoutMs (looper and real time) for a native callback starting with prefix and
     * returns the rest of it, or null.
     */
    protected static String awaitNative(String prefix, long timeoutMs) throws InterruptedException {
        for (long t = 0; t <= timeoutMs; t += 50) {
            synchronized (NativeGame.received) {
                for (String call : NativeGame.received) {
                    if (call.startsWith(prefix)) {
                        return call.substring(prefix.length());
                    }
                }
            }
            idle(50);
            Thread.sleep(50);
        }
        return null;
    }

    /** The rest of every native callback starting with prefix, in order. */
    protected static List<String> received(String prefix) {
        List<String> rest = new ArrayList<String>();
        synchronized (NativeGame.received) {
            for (String call : NativeGame.received) {
                if (call.startsWith(prefix)) rest.add(call.substring(prefix.length()));
            }
        }
        return rest;
    }

    /** How many log lines of tag hold text, waiting up to timeoutMs for the first. */
    protected static int logged(String tag, String text, long timeoutMs) throws InterruptedException {
        int n = 0;
        for (long t = 0; n == 0 && t <= timeoutMs; t += 50) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) n++;
            }
            if (n == 0) Thread.sleep(50);
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    protected static List<ThirdDelegate> delegates() throws Exception {
        return (List<ThirdDelegate>) staticField(ThirdManager.class, "mThirdDelegates").get(null);
    }

    protected static <T> T delegate(Class<T> type) throws Exception {
        for (ThirdDelegate dl : delegates()) {
            if (type.isInstance(dl)) {
                return type.cast(dl);
            }
        }
        return null;
    }

    protected static Field staticField(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The value at the end of a chain of fields, each read from the one before. */
    protected static Object get(Object o, String... names) throws Exception {
        for (String n : names) {
            Field f = o.getClass().getDeclaredField(n);
            f.setAccessible(true);
            o = f.get(o);
        }
        return o;
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Each test plays one run of the app's process: the app's static state ends with it, as it
     * ends with a process, so the next test's MyApplication starts from nothing.
     */
    @After
    public void endProcess() throws Exception {
        delegates().clear();
        staticField(ThirdManager.class, "mJsoShare").set(null, null);
        staticField(ZIFLYDelegate.class, "mInstance").set(null, null);
        staticField(ZAudioRecorder.class, "mInstance").set(null, null);
        staticField(ZMediaRecorder.class, "mInstance").set(null, null);
        staticField(WriteLog2.class, "mInstance").set(null, null);
        staticField(PlatformUtils.class, "mNetworkReceiver").set(null, new ZNetWorkReceiver());
        staticField(PlatformUtils.class, "mIsOnActivtyResult").set(null, false);
        staticField(PlatformUtils.class, "mWebView").set(null, null);
        staticField(PlatformUtils.class, "closeBug").set(null, false);
        staticField(SpeechUtility.class, "sInstance").set(null, null);
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        NativeGame.received.clear();
    }
}
