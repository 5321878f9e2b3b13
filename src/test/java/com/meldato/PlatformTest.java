/*
 * Exercises the platform requests the native game makes, mostly through Gamejni.onEvent codes, and
 * how AppActivity serves them. Requests go in through ev. Answers are read back from
 * NativeGame.received, which stores each callback to the game as a line such as
 * "Gamejni.onEventCallBack 5 text"; cb finds the first answer for a code and all lists every one
 * in order. Effects outside the game are read from shadows: started intents, dialogs, toasts,
 * alarms, notifications, the media player and the audio recorder. Downloads, recording and
 * playback finish later, so the waits advance looper time and real time together.
 */
package com.meldato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldato.ddz.AppActivity;
import com.meldato.platform.Gamejni;
import com.meldato.platform.PlatformUtils;
import com.meldato.platform.ZPortraitWebActivity;
import com.meldato.util.DeviceInfo;
import com.meldato.util.WebviewDialog;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import nativegame.NativeGame;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The native game's platform requests (Gamejni, PlatformUtils) as AppActivity serves them. */
public class PlatformTest extends AppCase {
    /**
     * Prefix of the lines that NativeGame.received stores for onEvent answers. The event code and
     * a space follow it.
     */
    private static final String CB = "Gamejni.onEventCallBack ";

    private static void ev(int code, String value) {
        Gamejni.onEvent(code, value);
        // Runs the main-thread work the event posted, such as starting an activity, before the
        // test looks.
        idle(0);
    }

    /**
     * For example, cb(5, 1000) waits up to a second for "Gamejni.onEventCallBack 5 " and returns
     * the rest of that line.
     */
    private static String cb(int code, long ms) throws InterruptedException {
        return awaitNative(CB + code + " ", ms);
    }

    /** Every value of event code that reached the game, in order. */
    private static List<String> all(int code) {
        return received(CB + code + " ");
    }

    /** Idles the looper and waits in real time until c gives something. */
    private static <T> T until(Callable<T> c) throws Exception {
        // At most 100 rounds of 50 ms looper time plus 50 ms of sleep, about 5 s of real time,
        // before it returns null.
        for (int t = 0; t < 100; t++) {
            T v = c.call();
            if (v != null) return v;
            idle(50);
            Thread.sleep(50);
        }
        return null;
    }

    /** A JSON object of the given keys and values, as the app writes one. */
    private static String js(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        // Keys and values alternate. The result is compared as a string, so keys must be given in
        // the order the app writes them.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o.toString();
    }

    private Intent next() {
        // Takes the next started activity, or null when none has started since the last call.
        return shadowOf(activity).getNextStartedActivity();
    }

    private File file(String path, byte[] data) throws Exception {
        File f = new File(activity.getFilesDir(), path);
        // Creates the folders under files, so a nested path such as p/shot.png can be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private File zstar(String name) {
        // The zstar folder under PlatformUtils.getZstarEnvironmentPath, where saved pictures go.
        return new File(activity.getFilesDir(), "zxhdyl/zstar/" + name);
    }

    @Test
    public void installAppViewsAnExistingFileAsApk() throws Exception {
        start();
        File apk = file("a.apk", new byte[1]);
        // A path with no file behind it starts nothing.
        ev(1, apk.getPath() + "x");
        assertNull(next());
        ev(1, apk.getPath());
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The file is shared through the app's FileProvider, whose game_files root is the files
        // folder.
        assertEquals("content://com.meldato.ddz.fileprovider/game_files/a.apk", i.getDataString());
        // The installer can read the content Uri only with this grant.
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", i.getType());
    }

    @Test
    public void callPhoneOpensTheDialer() throws Exception {
        start();
        // An empty number starts nothing.
        ev(2, "");
        assertNull(next());
        ev(2, "10086");
        Intent i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
    }

    @Test
    public void pasteAnswersTheCopiedText() throws Exception {
        start();
        ev(5, "");
        // The clipboard starts empty, so the first answer is an empty string.
        assertEquals("", cb(5, 1000));
        // Clears that answer so the next cb cannot return it.
        NativeGame.received.clear();
        // Event 3 copies the text, including spaces and non-ASCII characters.
        ev(3, "a b 你");
        ev(5, "");
        assertEquals("a b 你", cb(5, 1000));
    }

    @Test
    public void openPhotoCropsThePickAndAnswersTheHeadPath() throws Exception {
        start();
        ev(11, "");
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri img = Uri.parse("content://media/external/images/1");
        // Delivers the picked image as the pick's result, and PlatformUtils responds with a crop
        // request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
        // Gives posted work 200 ms of looper time so the crop activity gets started.
        idle(200);
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(img, crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the crop app by writing a PNG to the output path the crop intent named.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(zstar("zxhead.png").getPath(), cb(11, 1000));
        byte[] jpg = Files.readAllBytes(zstar("zxhead.png").toPath());
        // FF D8 opens every JPEG file. The saved picture was therefore re-encoded as JPEG, though
        // its name ends in .png.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
    }

    @Test
    public void saveToPhotosCopiesAndTellsTheMediaScanner() throws Exception {
        start();
        File src = file("p/shot.png", "png".getBytes());
        // Event 7 copies the file into zstar under the same name.
        ev(7, src.getPath());
        assertEquals("png", new String(Files.readAllBytes(zstar("shot.png").toPath())));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The scan request is the latest broadcast, and it names the copy, not the source.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(zstar("shot.png")), scan.getData());
    }

    @Test
    public void nativePushAlarmPostsANotificationAndDeleteCancelsIt() throws Exception {
        start();
        // time is in seconds: 2000000000 s is the 2000000000000 ms the alarm is set for.
        ev(8, "{\"content\":\"come back\",\"time\":\"2000000000\"}");
        idle(0);
        ShadowAlarmManager am = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(2000000000000L, alarm.getTriggerAtMs());
        // Firing the alarm by hand runs its target, which posts the notification.
        am.fireAlarm(alarm);
        idle(0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The title is the app name, the text is the content field, and tapping opens AppActivity.
        assertEquals("斗地主", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        ev(8, "{\"content\":\"x\",\"time\":\"2000000000\"}");
        // Event 9 deletes the pending push, so no alarm remains.
        ev(9, "");
        idle(0);
        assertTrue(am.getScheduledAlarms().isEmpty());
    }

    private static WebView webOf(Dialog d) {
        // WebviewDialog's content view is the WebView, so it is the first child of the content
        // frame.
        return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webviewShowsTheUrlTakesJsAndClosesWithEvent10() throws Exception {
        start();
        g2p(0, "");
        ev(10, "http://127.0.0.1/a");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof WebviewDialog && d.isShowing());
        WebView web = webOf(d);
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        ev(19, "a'b");
        // Event 19 wraps its text in a platformToJsFunction call and escapes the single quote with
        // a backslash.
        assertEquals("javascript:platformToJsFunction('a\\'b');", shadowOf(web).getLastLoadedUrl());
        Object platform = shadowOf(web).getJavascriptInterface("platform");
        Method share = platform.getClass().getMethod("share", String.class);
        // The interface object is an anonymous class, so reflection must set access before calling
        // its method.
        share.setAccessible(true);
        share.invoke(platform, "{\"title\":\"video\",\"content\":\"w\"}");
        // The share reaches the game as ThirdJNI event 5: the page's fields, with target and
        // result appended.
        assertEquals("{\"title\":\"video\",\"content\":\"w\",\"target\":\"topon_ad\",\"result\":0}",
                awaitNative("ThirdJNI.onP2GEventJNI 5 ", 5000));
        ev(10, "http://127.0.0.1/b");
        // Event 10 while the dialog is showing closes it and answers cmd 0.
        assertFalse(d.isShowing());
        assertEquals("{\"cmd\":0}", cb(10, 1000));
        NativeGame.received.clear();
        ev(18, "");
        // Event 18 also closes the latest dialog and gives the same answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("{\"cmd\":0}", cb(10, 1000));
    }

    @Test
    public void portraitWebviewStartsThePortraitActivityShowingTheUrl() throws Exception {
        start();
        ev(14, "http://127.0.0.1/p");
        Intent i = next();
        // Builds the activity from the started intent, as the system would.
        ZPortraitWebActivity a = Robolectric.buildActivity(ZPortraitWebActivity.class, i).setup().get();
        // Portrait comes from the manifest entry for ZPortraitWebActivity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                a.getPackageManager().getActivityInfo(i.getComponent(), 0).screenOrientation);
        WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/p", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void updateDownloadsWithProgressThenInstallsOrToastsOnFailure() throws Exception {
        start();
        // Port 0 lets the system pick a free port, which is read back when building the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.apk", x -> {
            // A content length of 4 matches the 4-byte body.
            x.sendResponseHeaders(200, 4);
            x.getResponseBody().write("APK!".getBytes());
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Gamejni.strongUpdateClient(url + "/a.apk");
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof ProgressDialog && d.isShowing());
            // The install intent appears only after the download ends, so until keeps polling
            // next.
            Intent i = until(() -> next());
            File apk = new File(activity.getFilesDir(), "zxhdyl/update.apk");
            assertEquals("content://com.meldato.ddz.fileprovider/game_files/zxhdyl/update.apk", i.getDataString());
            assertEquals("application/vnd.android.package-archive", i.getType());
            assertEquals("APK!", new String(Files.readAllBytes(apk.toPath())));
            assertFalse(d.isShowing());
            // The dialog reaches 100 before it is dismissed.
            assertEquals(100, ((ProgressDialog) d).getProgress());
            // HttpServer answers 404 for a path with no context, so this download fails.
            ev(13, url + "/none");
            // A failure shows a toast, closes the progress dialog and starts no install.
            assertEquals("下载失败", until(ShadowToast::getTextOfLatestToast));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(next());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recordingWithoutPermissionAsksForItAndAnswersState0() throws Exception {
        start();
        // Without RECORD_AUDIO granted, event 15 asks for the permission instead of recording.
        ev(15, "5");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is answered on code 16, which carries recording results, with state 0 and no
        // file.
        assertEquals("{\"state\":0,\"filename\":\"\",\"text\":\"请打开录音权限再试\"}", cb(16, 1000));
    }

    @Test
    public void iflyRecordingSendsVolumeThenTheAmrAndText() throws Exception {
        start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ev(15, "5");
        idle(1000);
        // After a second of looper time, a volume of 0 has reached the game on code 15.
        assertEquals("0", cb(15, 0));
        ev(16, "");
        File amr = new File(activity.getFilesDir(), "tempRecord.amr");
        // Event 16 stops the recording and answers state 1 with the AMR path and the text
        // "1000ms".
        assertEquals(js("state", 1, "filename", amr.getPath(), "text", "1000ms"), cb(16, 2000));
        assertTrue(new File(amr.getParent(), "tempRecord.wav").exists());
        // "#!AMR\n" is the header that opens every AMR file.
        assertEquals("#!AMR\n", new String(Files.readAllBytes(amr.toPath()), 0, 6));
    }

    @Test
    public void playAudioReportsStartThenEndOrAFailure() throws Exception {
        start();
        File ok = file("v.amr", new byte[1]);
        // The shadow player treats the file as 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ok.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        ev(17, ok.getPath());
        // 600 ms of looper time passes the 500 ms end.
        idle(600);
        String p = ok.getPath();
        assertEquals(Arrays.asList(js("state", 1, "fileName", p, "msg", "play start"),
                js("state", 2, "fileName", p, "msg", "play end")), all(17));
        NativeGame.received.clear();
        File bad = file("bad.amr", new byte[1]);
        // setDataSource on this file throws the IOException, which gives state 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("bad"));
        ev(17, bad.getPath());
        assertEquals(js("state", 0, "fileName", bad.getPath(), "msg", "play error"), cb(17, 500));
    }

    @Test
    public void openBrowserViewsTheUrl() throws Exception {
        start();
        ev(20, "http://127.0.0.1/x");
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/x", i.getDataString());
    }

    @Test
    public void restartStartsTheLaunchActivityClearingTop() throws Exception {
        start();
        ev(26, "");
        Intent i = next();
        assertEquals(AppActivity.class.getName(), i.getComponent().getClassName());
        // CLEAR_TOP brings the existing launch activity to the front and removes the activities
        // above it.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void openCameraOnlyToastsThatTheModelHasNone() throws Exception {
        start();
        ev(12, "");
        assertEquals("抱歉，该机型上暂不支持打开相机！", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void getValueForEventAnswersEachDeviceValue() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ddz://room/7"))).setup();
        activity = controller.get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An RSSI of -50 dBm is in the top of the five levels, so value 17 is 4.
        shadowOf(((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo()).setRssi(-50);
        // With no scale extra, level 57 comes back unchanged as value 15.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        idle(1500);
        // This SDK reads no ICCID, IMSI or MAC here: the device's values are set (init clears the
        // first two; the MAC, which it keeps, is put back).
        Object mac = staticField(DeviceInfo.class, "macaddress").get(null);
        try {
            for (String f : new String[] {"mICCID", "mIMSI", "macaddress"}) {
                // Each field holds its own name, so the table below shows which code reads which
                // field.
                staticField(DeviceInfo.class, f).set(null, f);
            }
            // The index is the event code. The null at 11 skips the exact check; a pattern check
            // follows instead.
            String[] want = {"", activity.getFilesDir().getPath(), "", "macaddress", "mICCID", "com.meldato.ddz",
                    "Android", Build.VERSION.RELEASE, (Build.BRAND + "_" + Build.MODEL).replace(" ", ""), "mIMSI",
                    (String) staticField(MdidSdkHelper.class, "OAID").get(null), null, "0", "1.0.0", "ddz://room/7",
                    "57", "wifi", "4", "", "", Locale.getDefault().getCountry().toLowerCase(), ""};
            for (int code = 0; code < want.length; code++) {
                if (want[code] != null) assertEquals("code " + code, want[code], Gamejni.getValueForEvent(code));
            }
            // Value 11 is two numbers joined by a slash.
            assertTrue(Gamejni.getValueForEvent(11).matches("\\d+/\\d+"));
        } finally {
            staticField(DeviceInfo.class, "macaddress").set(null, mac);
        }
    }

    @Test
    public void pcmRecordingGoesToRecognitionUnlessTooShort() throws Exception {
        start();
        // A PCM recording stopped at once is too short for recognition.
        PlatformUtils.audioRecordStart("2");
        PlatformUtils.audioRecordStop();
        File pcm = new File(activity.getFilesDir(), "zxhdyl/soundRecord/tempRecord.pcm");
        // State 2 names the PCM file but carries no text.
        assertEquals(js("state", 2, "filename", pcm.getPath()), cb(16, 3000));
        NativeGame.received.clear();
        PlatformUtils.audioRecordStart("2");
        // Real time, not looper time, is what lengthens this recording.
        Thread.sleep(600);
        PlatformUtils.audioRecordStop();
        String text = new JSONObject(cb(16, 3000)).getString("text");
        // The text allows 16 bytes of PCM per millisecond, so a 9600-byte file reads as 600ms.
        assertEquals(pcm.length() / 16 + "ms", text);
    }

    @Test
    public void aPcmRecordingKeepsOnlyTheSamplesReadAndOutlivesTheOneBefore() throws Exception {
        start();
        final int[] reads = {3};
        // Each read fills 10 samples. It reports 10 while the counter runs 3, 2, 1, and reports 0
        // after that.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + 10, (short) 0x0102);
                return reads[0]-- > 0 ? 10 : 0;
            }
        });
        // The recording ends by itself once a read returns 0, so no stop call is made.
        PlatformUtils.audioRecordStart("1");
        File pcm = new File(activity.getFilesDir(), "zxhdyl/soundRecord/tempRecord.pcm");
        assertEquals(js("state", 2, "filename", pcm.getPath()), cb(16, 500));
        // 3 reads of 10 16-bit samples: 3 x 10 x 2 = 60 bytes. Samples that were filled but not
        // reported are not kept.
        assertEquals(60, pcm.length());
        ShadowAudioRecord.clearSource();
        NativeGame.received.clear();
        // A second start while the first still runs, then the first one's 1 s timeout passes.
        PlatformUtils.audioRecordStart("5");
        // The second start arrives while the first recording is still running.
        PlatformUtils.audioRecordStart("5");
        idle(1000);
        Thread.sleep(600);
        // The first recording's 1 s timeout has produced no answer.
        assertTrue(all(16).isEmpty());
        PlatformUtils.audioRecordStop();
        assertTrue(new JSONObject(cb(16, 3000)).has("text"));
        Thread.sleep(300);
        // One stop gives exactly one answer, with no late answer from the first recording.
        assertEquals(1, all(16).size());
    }

    /** A microphone that another app holds: the recorder cannot start. */
    @Implements(AudioRecord.class)
    public static class ShadowBusyMicrophone {
        @Implementation
        protected void startRecording() {
            // Throws what AudioRecord throws when started uninitialised.
            throw new IllegalStateException("startRecording() called on an uninitialized AudioRecord.");
        }
    }

    /**
     * The busy-microphone shadow applies to this test only.
     */
    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void aPcmRecordingOnABusyMicrophoneAnswersState0() throws Exception {
        start();
        PlatformUtils.audioRecordStart("1");
        // A failed start answers state 0 with an empty filename.
        assertEquals(js("state", 0, "filename", ""), cb(16, 500));
    }

    @Test
    public void amrRecordingGoesThroughWavToRecognitionUnlessTooShort() throws Exception {
        start();
        // An AMR recording stopped at once is also too short and answers state 2.
        PlatformUtils.mediaRecordStart("2");
        PlatformUtils.mediaRecordStop();
        File amr = new File(activity.getFilesDir(), "zxhdyl/soundRecord/tempRecord.amr");
        assertEquals(js("state", 2, "filename", amr.getPath()), cb(16, 1000));
        NativeGame.received.clear();
        PlatformUtils.mediaRecordStart("2");
        idle(600);
        Thread.sleep(600);
        // Volume reaches the game while this recording runs.
        assertEquals("0", cb(15, 0));
        byte[] frames = new byte[50];
        Arrays.fill(frames, (byte) 0x7C);
        // Replaces the recording with a known file: the AMR header and then 50 bytes. The text
        // then depends on this file alone.
        file("zxhdyl/soundRecord/tempRecord.amr", ("#!AMR\n" + new String(frames, "ISO-8859-1")).getBytes("ISO-8859-1"));
        PlatformUtils.mediaRecordStop();
        // State 1 with an empty filename and text "1002ms", derived from the replaced file.
        assertEquals(js("state", 1, "filename", "", "text", "1002ms"), cb(16, 2000));
    }

    @Test
    public void vibratorInstalledRunAppMetaDataAndString() throws Exception {
        start();
        PlatformUtils.onVibrator();
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern of 100, 400, 100, 400 ms. A repeat of -1 plays it once.
        assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(v).getPattern());
        assertEquals(-1, shadowOf(v).getRepeat());
        assertTrue(PlatformUtils.isInstalled("com.meldato.ddz"));
        assertFalse(PlatformUtils.isInstalled("com.meldato.none"));
        // runApp starts a VIEW intent for the url and answers true.
        assertTrue(PlatformUtils.runApp("weixin://dl/x"));
        idle(0);
        assertEquals("weixin://dl/x", next().getDataString());
        // There is no meta-data yet, so the answer is null.
        assertNull(PlatformUtils.getApplicationMetaData("CHANNEL"));
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "gp");
        // Puts meta-data into the package info that the shadow PackageManager serves.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.meldato.ddz").applicationInfo.metaData = meta;
        assertEquals("gp", PlatformUtils.getApplicationMetaData("CHANNEL"));
        assertEquals("斗地主", PlatformUtils.getString(activity.getResources().getIdentifier("app_name", "string", "com.meldato.ddz")));
    }

    @Test
    public void resultsClaimedOnlyWhilePendingOneCallbackPerPickPathsAndJsEscaping() throws Exception {
        start();
        Intent img = new Intent().setData(Uri.parse("content://media/external/images/1"));
        // No pick is pending, so PlatformUtils declines request 102.
        assertFalse(PlatformUtils.onActivityResult(102, Activity.RESULT_OK, img));
        ev(4, "");
        // A cancelled pick starts no crop.
        shadowOf(activity).receiveResult(next(), Activity.RESULT_CANCELED, null);
        idle(200);
        assertNull(next());
        // The cancel cleared the pending pick, so 102 is declined again.
        assertFalse(PlatformUtils.onActivityResult(102, Activity.RESULT_OK, img));
        ev(4, "");
        shadowOf(activity).receiveResult(next(), Activity.RESULT_OK, img);
        idle(200);
        Intent crop = next();
        Intent cut = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The same crop result arrives twice, each with an 8 x 8 bitmap in data.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cut);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cut);
        idle(200);
        // Only the first crop result is claimed: code 11 gets one answer and code 4 gets none.
        assertEquals(1, all(11).size());
        assertTrue(all(4).isEmpty());
        Method pic = PlatformUtils.class.getDeclaredMethod("getExtraPicPath", boolean.class);
        pic.setAccessible(true);
        // true gives the head picture's content Uri through the FileProvider.
        assertEquals("content://com.meldato.ddz.fileprovider/game_files/zxhdyl/zstar/zxhead.png", pic.invoke(null, true).toString());
        assertEquals(activity.getFilesDir() + "/zxhdyl/", PlatformUtils.getZstarEnvironmentPath());
        // Event 19 with no dialog open is accepted quietly.
        ev(19, "x");
        ev(10, "about:blank");
        WebView web = webOf(ShadowDialog.getLatestDialog());
        ev(19, "a\\b'c\nd\re");
        // Backslash, quote, newline and carriage return are each escaped with a backslash.
        assertEquals("javascript:platformToJsFunction('a\\\\b\\'c\\nd\\re');", shadowOf(web).getLastLoadedUrl());
        ev(18, "");
        ev(18, "");
        // The second event 18 finds the dialog already closed and sends no second answer.
        assertEquals(1, all(10).size());
    }
}
