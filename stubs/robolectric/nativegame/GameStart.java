// Stand-in for the native game, the start: it calls the Java side as the C++ game does through JNI.
package nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.meldato.ddz.AppActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, playing the native game's part: Robolectric builds the app through the manifest
 * (MyApplication, then AppActivity set up and resumed), then each line of the file named by
 * -Dgame.calls, "class method arguments...", calls that public static method as the game's native
 * code calls Java through JNI. The last argument takes the rest of the line, so JSON may hold
 * spaces. Each return value and each callback that reaches the native side is printed.
 * It also plays the device: the player allows the permissions the manifest requests, the host's
 * MediaPlayer plays any file it is handed, and the host has a battery.
 *
 * mvn -q test -Dtest=GameStart -Dgame.calls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** Looper time and real time given to posted work and worker threads after each call. */
    private static final int SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        String calls = System.getProperty("game.calls");
        if (calls == null) {
            System.out.println("no -Dgame.calls=FILE given: the app started, nothing called");
            return;
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("call> " + line);
            String[] head = line.split("\\s+", 3);
            String rest = head.length > 2 ? head[2] : "";
            int tokens = rest.isEmpty() ? 0 : rest.split("\\s+").length;
            Method method = null;
            for (Method m : Class.forName(head[0]).getMethods()) {
                int n = m.getParameterTypes().length;
                if (m.getName().equals(head[1]) && Modifier.isStatic(m.getModifiers()) && n <= tokens
                        && (method == null || n > method.getParameterTypes().length)) {
                    method = m;
                }
            }
            if (method == null) {
                System.out.println("return< no public static " + head[1] + " taking " + tokens + " arguments or fewer");
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            String[] words = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(types[i], words[i]);
            }
            Object ret = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("return< " + ret);
            }
            settle();
        }
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        return word;
    }

    /** Runs posted work, advancing the main looper's clock, while worker threads get real time. */
    private static void settle() throws InterruptedException {
        for (int t = 0; t < SETTLE_MS; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
