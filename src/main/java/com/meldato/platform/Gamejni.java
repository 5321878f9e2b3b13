/*
 * Bridges native game code and Android features through static methods. The native declarations
 * are implemented outside Java; the Java side calls onEventCallBack to return results.
 * getValueForEvent answers numeric info requests with strings from DeviceInfo, NetworkManager,
 * ZStartParam, the default Locale and PlatformUtils. onEvent takes numeric action codes and a
 * string argument, posts the work through DeviceInfo.post and dispatches it to PlatformUtils.
 * Photo, camera and QR actions send their results back later through onEventCallBack.
 */
package com.meldato.platform;

import android.net.Uri;
import android.os.Message;

import com.meldato.util.DeviceInfo;
import com.meldato.util.NetworkManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gamejni {
    /**
     * Called from Java with an eventType code and a result string, so the native side can match a
     * reply to its request.
     */
    public static native void onEventCallBack(int event, String value);

    public static native void updateVersion(int updateType);

    public static native void UserHeadCutOk();

    public static native void onp2gEvent(int event, String value);

    public static native String getChannelId();

    public static native void onNetworkState(int state, int oldState);

    /**
     * Goes straight to PlatformUtils.updateApp on the calling thread, unlike on_updateVersion,
     * which is posted first.
     */
    public static void strongUpdateClient(String url) {
        PlatformUtils.updateApp(url);
    }

    /**
     * The event string is ignored; deletion is always requested with id 0.
     */
    private static void removeNativePush(String event) {
        PlatformUtils.delNativePushMsg(0);
    }

    /**
     * Expects JSON with a "content" string and a "time" string in seconds, which is scaled to
     * milliseconds: "time" "60" becomes 60000. A missing key raises JSONException, which is
     * logged, and no push is scheduled.
     */
    private static void addNativePush(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event);
            String content = jsonObject.getString("content");
            long ctime = Long.parseLong(jsonObject.getString("time"));
            PlatformUtils.nativePushMsg(DeviceInfo.getAppName(), content, ctime * 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each code is compared against valueEventType. Codes with no case here, such as
     * value_IPAddress, value_Location and value_idfa, fall to the default and return "".
     */
    public static String getValueForEvent(int value) {
        switch (value) {
            case valueEventType.value_mobileName:
                return DeviceInfo.getMobileName();
            case valueEventType.value_osName:
                return DeviceInfo.getOsName();
            case valueEventType.value_osVer:
                return DeviceInfo.getOsver();
            case valueEventType.value_iccid:
                return DeviceInfo.getICCID();
            case valueEventType.value_imei:
                return DeviceInfo.getIMEI();
            case valueEventType.value_imsi:
                return DeviceInfo.getIMSI();
            case valueEventType.value_DeviceMemory:
                return DeviceInfo.getDeviceMemory();
            case valueEventType.value_OpatorTyepe:
                // Numeric results are concatenated onto "" so that every case returns a String.
                return "" + DeviceInfo.getOperatorType();
            case valueEventType.value_Version:
                return DeviceInfo.getVersion();
            case valueEventType.value_StartParam:
                return ZStartParam.getStartParamStr();
            case valueEventType.value_PowerLevel:
                return "" + DeviceInfo.getPower();
            case valueEventType.value_MacAddress:
                return DeviceInfo.getMacaddress();
            case valueEventType.value_SignalType:
                return NetworkManager.getNetworkType();
            case valueEventType.value_SignalStrength:
                return String.valueOf(NetworkManager.getNetworkStrength());
            case valueEventType.value_region:
                // Gives the default locale's country code in lower case, for example "US" becomes
                // "us".
                return Locale.getDefault().getCountry().toLowerCase();
            case valueEventType.value_sdCard:
                return PlatformUtils.getEnvironmentPath();
            case valueEventType.value_pkgName:
                return DeviceInfo.getPackageName();
            default:
                break;
        }

        return "";
    }

    /**
     * Request codes for getValueForEvent. Their numbers are what the switch compares, so changing
     * one changes which request it answers.
     */
    private static class valueEventType {
        public static final int value_mobileName = 8;
        public static final int value_osName = 6;
        public static final int value_osVer = 7;
        public static final int value_iccid = 4;
        public static final int value_imei = 10;
        public static final int value_imsi = 9;
        public static final int value_IPAddress = 2;
        public static final int value_DeviceMemory = 11;
        public static final int value_OpatorTyepe = 12;
        public static final int value_Version = 13;
        public static final int value_StartParam = 14;
        public static final int value_PowerLevel = 15;
        public static final int value_MacAddress = 3;
        public static final int value_SignalType = 16;
        public static final int value_SignalStrength = 17;
        public static final int value_Location = 18;
        public static final int value_idfa = 19;
        public static final int value_region = 20;
        public static final int value_sdCard = 1;
        public static final int value_pkgName = 5;
    }

    /**
     * Event codes for the onp2gEvent argument. p2g_paste_board has the same value, 5, as
     * eventType.on_getPasteBoard.
     */
    public static class p2gEvent {
        public static final int p2g_net_state = 0;
        public static final int p2g_paste_board = 5;
    }

    /**
     * Action codes for onEvent. Codes 23 and 24 are not defined. on_requestPhoneStatePermission
     * (22) has no case in the switch, so it is posted and then does nothing.
     */
    public static class eventType {
        public static final int on_install_app = 1;
        public static final int on_call_phone = 2;
        public static final int on_copyToClipboard = 3;
        public static final int on_openPicture = 4;
        public static final int on_getPasteBoard = 5;
        public static final int on_qrCamera = 6;
        public static final int on_saveToPhotos = 7;
        public static final int on_addNativePush = 8;
        public static final int on_deleteNativePush = 9;
        public static final int on_openWebview = 10;
        public static final int on_openPhoto = 11;
        public static final int on_openCamera = 12;
        public static final int on_updateVersion = 13;
        public static final int on_openWebviewVertical = 14;
        public static final int on_startAudioRecording = 15;
        public static final int on_stopAudioRecording = 16;
        public static final int on_playAudioSpeech = 17;
        public static final int on_closeWebview = 18;
        public static final int on_jsFuncCallback = 19;
        public static final int on_openBrowser = 20;
        public static final int on_getDistance = 21;
        public static final int on_openReviewAlert = 25;
        public static final int on_requestPhoneStatePermission = 22;
        public static final int on_restartApplication = 26;
    }

    /**
     * Returns before the action runs, because the work is posted. The meaning of value depends on
     * ev: a file path, a phone number, text, a URL or JSON.
     */
    public static void onEvent(final int ev, final String value) {
        // on_getDistance is dropped at once and never posted.
        if (ev == eventType.on_getDistance) {
            return;
        }
        // ev and value are final so the posted Runnable can capture them.
        DeviceInfo.post(new Runnable() {
            @Override
            public void run() {
                // Codes that match no case are ignored.
                switch (ev) {
                    case eventType.on_install_app:
                        File file = new File(value);
                        PlatformUtils.installAPK(file);
                        break;
                    case eventType.on_call_phone:
                        PlatformUtils.callPhone(value);
                        break;
                    case eventType.on_copyToClipboard:
                        PlatformUtils.copyToClipboard(value);
                        break;
                    case eventType.on_openPicture:
                    // on_openPicture and on_openPhoto share this handling, and both report back
                    // under on_openPhoto, so the native side receives 11 even when it asked with
                    // 4.
                    case eventType.on_openPhoto:
                        PlatformUtils.openPhoto(true, new PlatformUtils.PlatformCallback() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The callback expects msg.obj to be a Uri and sends back only its
                                // path.
                                Uri uri = (Uri) msg.obj;
                                String retPath = uri.getPath();
                                Gamejni.onEventCallBack(eventType.on_openPhoto, retPath);
                            }
                        });
                        break;
                    case eventType.on_getPasteBoard:
                        // No callback is passed here, and this case sends nothing back through
                        // onEventCallBack.
                        PlatformUtils.getPasteBoardText();
                        break;
                    case eventType.on_qrCamera:
                        PlatformUtils.openQRcamera(new PlatformUtils.PlatformCallback() {
                            @Override
                            public void handleMessage(Message msg) {
                                // msg.obj is expected to be a String, which is forwarded unchanged
                                // under on_qrCamera.
                                String val = (String) msg.obj;
                                Gamejni.onEventCallBack(eventType.on_qrCamera, val);
                            }
                        });

                        break;
                    case eventType.on_saveToPhotos:
                        File f = new File(value);
                        PlatformUtils.saveToPhotos(f);
                        break;
                    case eventType.on_addNativePush:
                        // value is the JSON text that addNativePush parses.
                        addNativePush(value);
                        break;
                    case eventType.on_deleteNativePush:
                        // value is passed along, but removeNativePush does not read it.
                        removeNativePush(value);
                        break;
                    case eventType.on_openWebview:
                        PlatformUtils.openWebview(value);
                        break;
                    case eventType.on_openCamera:
                        PlatformUtils.openCamera(true, new PlatformUtils.PlatformCallback() {
                            @Override
                            public void handleMessage(Message msg) {
                                Uri uri = (Uri) msg.obj;
                                String retPath = uri.getPath();
                                // The camera result is reported under on_openCamera, not under the
                                // photo code.
                                Gamejni.onEventCallBack(eventType.on_openCamera, retPath);
                            }
                        });
                        break;
                    case eventType.on_updateVersion:
                        PlatformUtils.updateApp(value);
                        break;
                    case eventType.on_openWebviewVertical:
                        PlatformUtils.openPortraitWebview(value);
                        break;
                    case eventType.on_startAudioRecording:
                        // Start takes value as its argument, while stop takes none.
                        PlatformUtils.iflyRecordStart(value);
                        break;
                    case eventType.on_stopAudioRecording:
                        PlatformUtils.iflyRecordStop();
                        break;
                    case eventType.on_playAudioSpeech:
                        PlatformUtils.playAudio(value);
                        break;
                    case eventType.on_closeWebview:
                        PlatformUtils.closeWebDialog();
                        break;
                    case eventType.on_jsFuncCallback:
                        PlatformUtils.androidTojs(value);
                        break;
                    case eventType.on_openBrowser:
                        PlatformUtils.openBrowser(value);
                        break;
                    case eventType.on_openReviewAlert:
                        PlatformUtils.openReviewAlert();
                        break;
                    case eventType.on_restartApplication:
                        PlatformUtils.restartApp();
                        break;
                }
            }
        });
    }
}
