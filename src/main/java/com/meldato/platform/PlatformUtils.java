/*
 * Bridges a game engine's Java side to Android through static state: one activity, captured by
 * onCreate/init, backs nearly every call, so init must run before anything else. It handles photo
 * picking and camera capture with an optional square crop, APK install, dialing, the clipboard,
 * web dialogs and the browser, scheduled local notifications, and audio recording with
 * speech-to-text. Image requests store a PlatformCallback and arm a flag before starting an
 * activity. The host's onActivityResult forwards to this class, which either chains a crop or
 * writes a JPEG to one fixed file and hands its Uri to the callback. Every other result goes back
 * through Gamejni.onEventCallBack as a JSON or plain string. The lifecycle hooks register, mute
 * and unregister one shared connectivity receiver.
 */
package com.meldato.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldato.platform.recordAudio.ZAudioRecorder;
import com.meldato.platform.recordAudio.ZMediaRecorder;
import com.meldato.third.activity.ZXActivity;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.third.ifly.ZIFLYTool;
import com.meldato.util.APNUtil;
import com.meldato.util.DeviceInfo;
import com.meldato.util.Util;
import com.meldato.util.WebviewDialog;
import com.meldato.util.WriteLog2;

import io.kvh.media.amr.convertwav.Amr2wav;
import io.kvh.media.amr.convertwav.Wav2amr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;


public class PlatformUtils {

    /**
     * One receiver instance for the whole process, so the unregisterReceiver call in onStop
     * matches the object registered in onStart.
     */
    private static ZNetWorkReceiver mNetworkReceiver = new ZNetWorkReceiver();

    // 检测网络状态
    private static void checkNetWork() {
        // Called once from init. The dialog appears only when no network is available. "设置" starts
        // the system settings screen with request code 0, which onActivityResult answers with
        // false, because that code has no case of its own.
        if (!APNUtil.isNetworkAvailable(mActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("网络未连接,请设置网络");
            builder.setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent(
                                    "android.settings.SETTINGS");
                            mActivity.startActivityForResult(intent, 0);
                        }
                    });
            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Ends the whole process at once rather than finishing the activity,
                            // so no further lifecycle hooks run.
                            System.exit(0);
                        }
                    });
            builder.show();
        }
    }

    private static void registerReceiver() {
        // Any failure to register is printed and swallowed, so onStart carries on to the power
        // registration.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mActivity.registerReceiver(mNetworkReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught here, so onStop cannot crash after a failed registration.
            mActivity.unregisterReceiver(mNetworkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the resource through mActivity, so it only works after init.
     */
    public static String getString(int id) {
        return Util.getString(mActivity, id);
    }

    /**
     * Shared by nativePushMsg and delNativePushMsg. Both must build equal intents (same action and
     * package) for cancel to find the alarm that set scheduled.
     */
    private static final String NATIVE_PUSH_ACTION = "zstar.game.nativepush";

    /**
     * Of the lifecycle hooks, only this one sets up static state; the empty hooks are no-ops.
     */
    public static void onCreate(ZXActivity activity) {
        init(activity);
    }

    public static void onNewIntent(ZXActivity activity, Intent intent) {

    }

    public static void onDestroy(ZXActivity activity) {

    }

    public static void onRestart(ZXActivity activity) {

    }

    public static void onPause(ZXActivity activity) {
        try {
            // Only mutes the receiver; it stays registered until onStop.
            mNetworkReceiver.setSilence(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(ZXActivity activity) {
        try {
            mNetworkReceiver.setSilence(false);
            // Runs after the receiver is unmuted, on every resume. An exception from either call
            // is printed and swallowed.
            ZStartParam.parse(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(ZXActivity activity) {
        try {
            // Pairs with onStop, which undoes both registrations in the same order.
            registerReceiver();
            DeviceInfo.registeredPower();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(ZXActivity activity) {
        try {
            unregisterReceiver();
            DeviceInfo.unRegisteredPower();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For image results, msg.obj carries the Uri of the saved JPEG; no other Message field is set.
     */
    public interface PlatformCallback {
        void handleMessage(Message msg);
    }

    /**
     * Set only by init and never cleared, so every later call uses the activity passed to the most
     * recent onCreate.
     */
    private static ZXActivity mActivity;
    /**
     * Gate for onActivityResult: set just before each startActivityForResult in this class, and
     * cleared after a result is handled. While it is false, onActivityResult returns false for
     * every request code.
     */
    private static boolean mIsOnActivtyResult = false;
    /**
     * Bound to the looper of the thread that calls init; the delayed crop launch and the alarm
     * work run there.
     */
    private static Handler mHandler = null;
    /**
     * When false, init starts WriteLog2 logging before anything else.
     */
    public static boolean closeBug = false;

    protected static void init(ZXActivity activity) {
        if (closeBug == false) {
            WriteLog2.getInstance().startLog();
        }
        mActivity = activity;
        // Logged at error level so the bound activity shows even with filtered logs.
        Log.e("PlatformUtils", "PlatformUtils, mActivity = " + mActivity.toString());
        mHandler = new Handler();
        // Runs last, after mHandler exists, because the dialog's button handlers rely on mActivity
        // being set.
        checkNetWork();
    }

    /**
     * FROM_CAMERA and FROM_PHOTO are the entry requests, IMAGE_CUT is chained from either, and
     * QR_CAMERA only clears the gate flag.
     */
    private static final int FROM_CAMERA = 100;
    private static final int FROM_PHOTO = 102;
    private static final int IMAGE_CUT = 103;
    private static final int QR_CAMERA = 104;
    /**
     * Appended to the engine's writable path and joined with picture_name to form the single
     * output image file that every image path overwrites.
     */
    private static final String GAME_SD_PATH = "/zxhdyl/";
    private static final String picture_patch = "zstar/";
    private static final String picture_name = "zxhead.png";

    /**
     * Holds one pending image callback. A new openPhoto or openCamera call replaces it, and it is
     * nulled right after delivery, so each callback fires at most once.
     */
    private static PlatformCallback mCallback = null;

    private static int mCustomEvent = 0;

    /**
     * The request state is set on the calling thread; only the gallery intent is posted to the UI
     * thread.
     */
    public static final void openPhoto(boolean isCutImage, PlatformCallback callback) {
        mIsCutImage = isCutImage;
        mCallback = callback;
        mCustomEvent = 11;
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                logInfo("openPhoto..");
                Intent callPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                callPhoto.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                callPhoto.setType("image/*");
                callPhoto.putExtra("return-data", true);
                // Armed right before the launch so the matching result passes the gate in
                // onActivityResult.
                mIsOnActivtyResult = true;
                mActivity.startActivityForResult(callPhoto, FROM_PHOTO);
            }
        });
    }

    // 打开相机拍照
    protected static final void openCamera(boolean isCutImage, PlatformCallback callback) {
        // requestCamera returns true on API 23 and above, so on those devices this returns after a
        // toast, without storing or ever calling the callback.
        if (requestCamera()) {
            logInfo("openCamera, 相机未授权");
            return;
        }
        logInfo("openCamera, 相机已授权");

        mCallback = callback;
        mIsCutImage = isCutImage;
        mCustomEvent = 12;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                logInfo("openCamera..");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //仅传递一个URI
                intent.putExtra("return-data", false);
                //此处要转成Uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getExtraPicPath(true));
                mIsOnActivtyResult = true;
                mActivity.startActivityForResult(intent, FROM_CAMERA);
            }
        });
    }

    /**
     * Chooses between launching the crop activity and saving the picked or captured image
     * directly.
     */
    private static boolean mIsCutImage = false;
    /**
     * Always points at the same file and creates its directory on demand. Pass true to get a
     * content URI for other apps on API 24+; pass false to get a file URI whose getPath is the
     * real path, which the save code needs. For package com.example.game the authority would be
     * com.example.game.fileprovider, which has to match a provider declared in the manifest.
     */
    protected static final Uri getExtraPicPath(boolean forNoticeSystem) {
        String path = getEnvironmentPath() + GAME_SD_PATH + picture_patch;
        File file = new File(path, picture_name);
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && forNoticeSystem == true) {
            String authority = mActivity.getPackageName() + ".fileprovider";
            logInfo("authority:" + authority);
            return FileProvider.getUriForFile(mActivity, authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Written each time a crop intent is built, and read in the IMAGE_CUT branch when the crop
     * result carries no inline bitmap.
     */
    private static Uri crop_uritempFile = null;
    // 适配7.0的拍照后裁剪
    private static Intent getImageClipIntent(Uri imageUri) {
        logInfo("getImageClipIntent:" + imageUri.toString());
        // Asks for a 1:1 crop scaled to 200x200. return-data is false, so the cropper is expected
        // to write to crop_uritempFile in the external cache rather than return the bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);

        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // 是否缩放
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        crop_uritempFile = Uri.parse("file:///" + mActivity.getExternalCacheDir().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, crop_uritempFile);
        // The output format goes in as the enum's name string, here "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        return intent;
    }

    // 6.0及以上机型提示暂不支持相机，返回true表示不能打开相机
    public static boolean requestCamera() {
        logInfo("requestCamera: v1");
        // On API 23 and above this always reports the camera as unavailable and shows a toast.
        // Below that it returns false and the camera opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(mActivity,"抱歉，该机型上暂不支持打开相机！",Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns true, so the permission check in onActivityResult never stops a result.
     */
    public static boolean requestPermistion() {
        logInfo("requestPermistion: v3");
        // 目前始终视为已授权
        return true;
    }

    /**
     * Returns true when the request code belongs to this class and the gate flag is armed, and
     * false otherwise so the host can handle it. A cancelled pick (result not OK) still returns
     * true and clears the flag, but leaves mCallback in place.
     */
    public static final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIsOnActivtyResult == false) {
            return false;
        }
        if (!requestPermistion()) {
            return false;
        }
        // data is logged as-is and may be null for camera results.
        logInfo("requestCode=" + requestCode + "/resultCode=" + resultCode + "/data=" + data);
        switch (requestCode) {
            case FROM_CAMERA: {
                if (Activity.RESULT_OK == resultCode) {
                    Toast.makeText(mActivity, "拍摄成功", Toast.LENGTH_SHORT).show();
                    // The photo is read back from the fixed output file, not from data, because
                    // the camera was told to write there.
                    final Uri uri = PlatformUtils.getExtraPicPath(true);
                    if (uri != null) {
                        // The crop launch is posted 100 ms later, after this method's final reset
                        // of the gate flag. The runnable re-arms the flag, so the IMAGE_CUT result
                        // is accepted; set synchronously, the flag would be cleared again before
                        // the crop result arrives.
                        if (mIsCutImage == true) {
                            // 图片剪切
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = getImageClipIntent(uri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mIsOnActivtyResult = true;
                                    mActivity.startActivityForResult(intent, IMAGE_CUT);
                                }
                            }, 100);
                        } else {
                            // 简单保存照片
                            saveCallbackPhoto(uri);
                        }
                    }
                }
                break;
            }
            case FROM_PHOTO: {
                if (Activity.RESULT_OK == resultCode) {
                    // With RESULT_OK, data is dereferenced without a null check; the picker
                    // returns the chosen image's URI there.
                    final Uri uri = data.getData();
                    logInfo("openPhoto suc");
                    if (uri != null) {
                        if (mIsCutImage == true) {
                            // 图片剪切
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = getImageClipIntent(uri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mIsOnActivtyResult = true;
                                    mActivity.startActivityForResult(intent, IMAGE_CUT);
                                }
                            }, 100);
                        } else {
                            // 简单保存照片
                            saveCallbackPhoto(uri);
                        }
                    }
                }
                break;
            }
            case IMAGE_CUT: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // An inline bitmap in the "data" extra is preferred. Otherwise the bitmap is
                    // decoded from the file the cropper wrote to crop_uritempFile.
                    Bitmap bm = data.getParcelableExtra("data");
                    if (bm == null) {
                        // 获取本地bm
                        try {
                            InputStream in = mActivity.getContentResolver().openInputStream(crop_uritempFile);
                            bm = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no bitmap from either source, the break leads to the reset: the flag is
                    // cleared, true is returned and the callback is not called.
                    if (bm == null) {
                        break;
                    } else {
                        logInfo("bm w.." + bm.getWidth() + ".." + bm.getHeight());
                    }
                    FileOutputStream fos = null;
                    ParcelFileDescriptor pfd = null;
                    // A file URI is used so that uri.getPath yields the on-disk path of the fixed
                    // output file.
                    Uri uri = getExtraPicPath(false);
                    File file = new File(uri.getPath());
                    logInfo("uri.getPath:" + uri.getPath());
                    logInfo("uri:" + uri.toString());
                    if (file.exists()) {
                        logInfo("new File(uri.getPath() exists");
                    } else {
                        logInfo("new File(uri.getPath() not exists");
                    }
                    try {
                        // On API 24 and above the file is opened for writing through the content
                        // resolver's file descriptor, and pfd has to stay open until the stream is
                        // done.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            pfd = mActivity.getContentResolver().openFileDescriptor(uri,"w");
                            fos = new FileOutputStream(pfd.getFileDescriptor());
                        } else {
                            fos = new FileOutputStream(file);
                        }
                        // JPEG at quality 60, the same setting saveCallbackPhoto uses.
                        bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                        fos.flush();
                        fos.close();
                        // The callback gets the file URI, and is nulled so a repeated result
                        // cannot call it twice.
                        if (mCallback != null) {
                            Message msg = new Message();
                            msg.obj = uri;
                            logInfo("image cut uri = " + uri.toString());
                            mCallback.handleMessage(msg);
                            mCallback = null;
                        }
                    } catch (Throwable e) {
                        logInfo("exception catched: " + e.toString());
                        e.printStackTrace();
                    } finally {
                        try {
                            // Runs after the close in the try; closing an already closed
                            // FileOutputStream has no effect, and this also releases pfd on every
                            // path.
                            if (fos != null) fos.close();
                            if (pfd != null) pfd.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case QR_CAMERA: {
                // Only clears the gate flag; no callback or event is produced.
                mIsOnActivtyResult = false;
                break;
            }
            default: {
                // Unknown codes return false without touching the gate flag.
                return false;
            }
        }
        mIsOnActivtyResult = false;
        return true;
    }


    /**
     * Decodes the source before deleting the destination. For camera results both are the same
     * fixed file, so the reverse order would lose the photo. Any failure is printed, and then the
     * callback is neither called nor cleared.
     */
    private static void saveCallbackPhoto(Uri uri) {
        try {
            FileOutputStream out;
            Bitmap bitmap = Util.getBitmapFormUri(mActivity, uri);
            Uri imagePath = getExtraPicPath(false);
            File file = new File(imagePath.getPath());
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            if (mCallback != null) {
                Message msg = new Message();
                msg.obj = imagePath;
                mCallback.handleMessage(msg);
                mCallback = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 安装apk
    public static void installAPK(File file) {
        // A missing file returns silently and no installer is shown.
        if (file.exists() == false) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI is kept below API 24. From 24 on it is replaced by a FileProvider URI with
        // read permission granted.
        Uri uri = Uri.parse("file://" + file.toString());
        // From Android 7 a file URI may not leave the app, so the installer gets a content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    public static void callPhone(String phoneNum) {
        // An empty number does nothing; a null number throws. ACTION_DIAL only fills in the dialer
        // and does not place the call.
        if (phoneNum.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                    .parse("tel:" + phoneNum));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }


    public static void copyToClipboard(String content) {
        // Uses the deprecated android.text.ClipboardManager, which handles plain text only.
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);
    }

    /**
     * Keeps the last updater alive in a static field; each updateApp call replaces it.
     */
    private static QWYXUpdateManager manager = null;

    protected static void updateApp(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread, since updateApp may be called from any thread.
                manager = new QWYXUpdateManager(mActivity);
                manager.UpdateClient(url);
            }
        });
    }


    public static void onVibrator() {
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Off 100 ms, vibrate 400 ms, off 100 ms, vibrate 400 ms, about one second in total;
        // repeat index -1 plays it once.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }

    public static boolean isInstalled(String packageName) {
        PackageManager packageManager = mActivity.getPackageManager();
        boolean isInstalled = true;
        try {
            // Any exception, including NameNotFoundException for an unknown package, counts as not
            // installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
            isInstalled = false;
        }
        return isInstalled;
    }

    public static boolean runApp(final String uri) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns true at once, before the posted intent runs; a launch failure is only printed.
        return true;
    }

    public static void logInfo(final String loginfo) {
        // All logInfo output goes under the "PlatformUtils" tag with a "PlatformUtils:" prefix.
        Log.i("PlatformUtils", "PlatformUtils:" + loginfo);
    }

    public static void openPortraitWebview(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZPortraitWebActivity.startActivity(mActivity, url);
            }
        });
    }

    /**
     * 把消息转发给网页中的 platformToJsFunction
     *
     * @param str 传给网页的字符串
     */
    public static void androidTojs(String str) {
        // A no-op while no web dialog is open. Backslashes are escaped first so the later escapes
        // are not doubled; for example it's becomes it\'s. A null string concatenates as the
        // literal null.
        if (mWebView != null) {
            // 转义后放入 JS 单引号字符串，避免破坏脚本
            String escaped = str == null ? null : str.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            String url = "javascript:platformToJsFunction('" + escaped + "');";
            mWebView.javaTojs(url);
        }
    }

    /**
     * At most one web dialog is tracked; openWebview replaces it and closeWebDialog dismisses it.
     */
    private static WebviewDialog mWebView = null;
    public static void closeWebDialog() {
        if (mWebView != null) {
            // Dismissing fires the listener set in openWebview, so this also reports cmd 0 through
            // on_openWebview.
            mWebView.dismiss();
            mWebView = null;
        }
    }

    public static void openWebview(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old dialog is dismissed before the replacement, so its dismiss listener
                // still sends its cmd 0 event.
                if (mWebView != null) {
                    mWebView.dismiss();
                    mWebView = null;
                }
                mWebView = new WebviewDialog(mActivity, url);
                mWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 关闭返回大厅
                        try {
                            JSONObject json = new JSONObject();
                            json.put("cmd", 0);
                            // Every dismissal, whether from the back key, closeWebDialog or
                            // replacement, reports {"cmd":0} under on_openWebview.
                            Gamejni.onEventCallBack(Gamejni.eventType.on_openWebview, json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mWebView.show();
            }
        });
    }
    public static void openBrowser(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no app handles the URL, ActivityNotFoundException is caught and only printed.
                try {
                    Intent intent = new Intent();
                    //系统默认的action，用来打开默认的浏览器
                    intent.setAction(Intent.ACTION_VIEW);
                    //创建URI
                    Uri uri = Uri.parse(url);
                    //将URI放入Intent中
                    intent.setData(uri);
                    //开启系统浏览器
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void restartApp() {
        // The package's launcher intent, with CLEAR_TOP, clears activities above an existing
        // instance in the task instead of stacking a new one.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
    }

    public static void requestPhoneStatePermission() {

        // The request and its result are handled entirely by the activity.
        mActivity.requestPhoneStatePermission();
    }

    /**
     * 打开或者关闭 扬声器播放。
     *
     * @param enable true, 扬声器外放；false，正常通话模式（听筒模式）。
     */
    public static void setSpeakerPhone(boolean enable) {
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // true routes audio to the loudspeaker, false to the earpiece.
        audioManager.setSpeakerphoneOn(enable);
    }


    public static void getPasteBoardText() {
        // The text goes back through on_getPasteBoard rather than as a return value; it is an
        // empty string when the clipboard holds no text.
        String copyText = "";
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            CharSequence pasteData = clipboard.getText();
            if (pasteData != null) {
                copyText = pasteData.toString();
            }
        }
        Gamejni.onEventCallBack(Gamejni.eventType.on_getPasteBoard, copyText);
    }

    // 复制图片到游戏目录并通知媒体库扫描
    public static void saveToPhotos(File file) {
        try {
            // Uses the same directory as the image output file, so a source named zxhead.png lands
            // on that same file.
            String strFileDir = getEnvironmentPath() + GAME_SD_PATH + picture_patch;
            File newFileDir = new File(strFileDir);
            if (newFileDir.exists() == false) {
                newFileDir.mkdirs();
            }
            File newFile = new File(strFileDir, file.getName());
            if (newFile.exists() == false) {
                newFile.createNewFile();
            }

            Util.copyFileToPath(file, newFile);

            // Checked after the copy, so the toast shows only when the destination is still
            // missing.
            if (newFile.exists() == false) {
                Toast.makeText(mActivity, "未找到要保存的图片", Toast.LENGTH_LONG).show();
                return;
            }

            // A file URI in a media-scan broadcast, which asks the media store to index the copied
            // file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(newFile);
            intent.setData(contentUri);
            mActivity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取Cocos2dx可写目录
    public static final String getEnvironmentPath() {
        // Every game file path in this class is built on top of this directory.
        return Cocos2dxHelper.getCocos2dxWritablePath();
    }

    // 获取可写目录下游戏独立空间 zxhdyl 的路径
    public static final String getZstarEnvironmentPath() {
        return PlatformUtils.getEnvironmentPath() + GAME_SD_PATH;
    }
    public static final String getApplicationMetaData(String key) {
        try {
            // A missing meta-data bundle makes getString throw a NullPointerException, which is
            // caught here; both that case and a missing key give null.
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    // 本地推送消息
    public static final void nativePushMsg(final String title, final String content, final long pushTime) {
        // pushTime is wall-clock epoch milliseconds, because the alarm type is RTC_WAKEUP.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取提醒管理器
                    AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                    //定义一个意图
                    Intent i = new Intent();
                    //设置Action
                    i.setAction(NATIVE_PUSH_ACTION);
                    // Only an explicit broadcast reaches the receiver declared in the manifest.
                    i.setPackage(mActivity.getPackageName());
                    // The extras do not count in intent equality, so they do not change which
                    // PendingIntent is matched.
                    i.putExtra("title", title);
                    i.putExtra("content", content);
                    //定义一个PendingIntent，当Action符合条件的时候，即开始广播这个事先定义好的PendingIntent
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //第一个参数是上下文，第三个必须与上面设置的Action相配对，第二个为请求码，用于区分不同的PendingIntent
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, i,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        //启动提醒管理器
                        alarmManager.set(AlarmManager.RTC_WAKEUP, pushTime, pendingIntent);
                    } else {
                        // Below API 23 the immutable flag is not used.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        //启动提醒管理器
                        alarmManager.set(AlarmManager.RTC_WAKEUP, pushTime, pendingIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static final void delNativePushMsg(final int id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取提醒管理器
                    AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
                    //定义一个意图
                    Intent i = new Intent();
                    //设置Action
                    i.setAction(NATIVE_PUSH_ACTION);
                    // Only an explicit broadcast reaches the receiver declared in the manifest.
                    i.setPackage(mActivity.getPackageName());
                    //定义一个PendingIntent，当Action符合条件的时候，即开始广播这个事先定义好的PendingIntent
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //第一个参数是上下文，第三个必须与上面设置的Action相配对，第二个为请求码，用于区分不同的PendingIntent
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, i, PendingIntent.FLAG_IMMUTABLE);
                        //取消提醒
                        alarmManager.cancel(pendingIntent);
                    } else {
                        // Matches nativePushMsg's pre-M flags.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                        //取消提醒
                        alarmManager.cancel(pendingIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 讯飞语音识别 -> amr文件
     * amr -> wav -> iflyText
     */
    public static boolean iflyAmr2Text(File amrFile) {
        // Returns true once recognition is handed off, and false when conversion or hand-off
        // throws. The transcript arrives later, in on_stopAudioRecording.
        try {
            //amr -> wav
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Amr2wav.convertAmrStream(amrFile, bos);
            //wav -> iflyText
            byte[] wavBuffer = bos.toByteArray();
            ZIFLYDelegate.getInstance().iflyStartLocalListener(wavBuffer, new ZIFLYTool.iflyA2tListener() {
                public void onComplete(final int state, final String iflyText, File destFile) {
                    try {
                        JSONObject json = new JSONObject();
                        // Reports state 1 whatever the recognizer returns; "text" is added only
                        // when the recognizer's state is 1.
                        json.put("state", 1);
                        json.put("filename", destFile == null ? "" : destFile.getPath());
                        if (state == 1) {
                            json.put("text", iflyText);
                        }
                        Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                public void onVolume(int volume) {}
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 讯飞语音识别 -> pcm文件
     * pcm -> iflyText
     */
    public static boolean iflyPCM2Text(final File pcmFile) {
        // Reads the whole PCM file into memory and hands it to the same local recognizer, with the
        // same event format as iflyAmr2Text.
        try {
            //pcm -> iflyText
            byte[] pcmBuffer = Util.getFileBytes(pcmFile);
            ZIFLYDelegate.getInstance().iflyStartLocalListener(pcmBuffer, new ZIFLYTool.iflyA2tListener() {
                public void onComplete(final int state, final String iflyText,File destFile) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("state", 1);
                        json.put("filename", destFile == null ? "" : destFile.getPath());
                        if (state == 1) {
                            json.put("text", iflyText);
                        }
                        Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                public void onVolume(int volume) {}
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    // 录音接口, ZAudioRecorder
    public static void audioRecordStart(String audioTime) {
        // timer - str 10 s -> 10000ms

        ZAudioRecorder.ZAudioRecordListener listener = new ZAudioRecorder.ZAudioRecordListener() {
            // Each volume level goes to the game as a decimal string under on_startAudioRecording.
            public void onUpdate(int volume) {
                Gamejni.onEventCallBack(Gamejni.eventType.on_startAudioRecording, "" + volume);
            }
            public void onComplete(int type, File destFile) {
                // The recorder's result is reported directly unless type is 1 and recognition
                // started. For example, type 1 with iflyPCM2Text returning false reports state 1,
                // the filename and no text.
                if (type != 1 || !iflyPCM2Text(destFile)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("state", type);
                        json.put("filename", destFile == null ? "" : destFile.getPath());
                        Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    logInfo("recordStart-audio 2 text");
                }
            }
        };
        // audioTime is in seconds, so "10" gives 10000 ms. A non-numeric value throws
        // NumberFormatException to the caller before recording starts.
        ZAudioRecorder.getInstance().recordStart("tempRecord.pcm", Integer.parseInt(audioTime) * 1000, listener);

    }
    public static void audioRecordStop() {
        // Finishes the recording; the result then arrives through the listener's onComplete.
        ZAudioRecorder.getInstance().recordComplete();
    }
    // 录音接口, ZMediaRecorder
    public static void mediaRecordStart(String audioTime) {
        // timer - str 10 s -> 10000ms

        ZMediaRecorder.ZMediaRecordListener listener = new ZMediaRecorder.ZMediaRecordListener() {
            public void onUpdate(int volume) {
                Gamejni.onEventCallBack(Gamejni.eventType.on_startAudioRecording, "" + volume);
            }
            public void onComplete(int type, File destFile) {
                // Same rule as the PCM recorder, using iflyAmr2Text for the AMR file.
                if (type != 1 || !iflyAmr2Text(destFile)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("state", type);
                        json.put("filename", destFile == null ? "" : destFile.getPath());
                        Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    logInfo("recordStart-audio 2 text");
                }
            }
        };

        // Same seconds-to-milliseconds conversion as audioRecordStart, into tempRecord.amr.
        ZMediaRecorder.getInstance().recordStart("tempRecord.amr", Integer.parseInt(audioTime) * 1000, listener);

    }
    public static void mediaRecordStop() {
        ZMediaRecorder.getInstance().recordComplete();
    }

    // iflyRecordStart
    public static void iflyRecordStart(String duration) {
        // 检查录音权限，未授权时申请并回调提示
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // On API 23 and above without the microphone permission, this asks for it and at once
            // reports state 0 with a hint text. Recording is not started, so the game has to call
            // again after the grant.
            String[] permissions = {Manifest.permission.RECORD_AUDIO};
            // Request code 0; the grant result goes to the activity and is not handled by this
            // class.
            mActivity.requestPermissions(permissions, 0);
            try {
                JSONObject json = new JSONObject();
                json.put("state", 0);
                json.put("filename", "");
                json.put("text", "请打开录音权限再试");
                Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        ZIFLYTool.iflyA2tListener listener = new ZIFLYTool.iflyA2tListener() {
            public void onComplete(final int state, final String iflyText,final File destFile) {
                try {
                    // Converts the recognizer's WAV into tempRecord.amr in the same directory,
                    // replacing any earlier one. A null destFile throws and is caught, so no event
                    // is sent.
                    File amrFile = new File(destFile.getParent(), "tempRecord.amr");
                    if (amrFile.exists()) {
                        amrFile.delete();
                    }
                    Wav2amr.convertWav(destFile, amrFile);
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("filename", amrFile.getPath());
                    json.put("text", iflyText);
                    Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            public void onVolume(int volume) {
                Gamejni.onEventCallBack(Gamejni.eventType.on_startAudioRecording, "" + volume);
            }
        };

        // duration is in seconds; the recording goes to tempRecord.wav.
        ZIFLYDelegate.getInstance().iflyStartListener("tempRecord.wav", Integer.parseInt(duration)*1000, listener);
    }

    public static void iflyRecordStop() {
        // Stops listening; the result comes through the onComplete of the listener passed to
        // iflyRecordStart.
        ZIFLYDelegate.getInstance().iflyStop();
    }

    // playAudio
    public static void playAudio(String audioPath) {
        // The playback result goes out under on_playAudioSpeech with the key "fileName", unlike
        // the "filename" key used by the recording events.
        ZMediaRecorder.getInstance().play(audioPath, new ZMediaRecorder.PlayCompleteCallback() {
            public void onCompletion(int state, String fileName, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", state);
                    json.put("fileName", fileName);
                    json.put("msg", msg);
                    Gamejni.onEventCallBack(Gamejni.eventType.on_playAudioSpeech, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns immediately and has no effect.
     */
    public static void openReviewAlert() {
    }

    // 没有拉起相机扫二维码
    public static void openQRcamera(final PlatformCallback callback) {
    }
}
