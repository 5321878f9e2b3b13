/*
 * Collects device, app and configuration facts into static fields and serves them through static
 * getters. A Context must first be stored by init or initContext, because every lookup reads
 * mContext. init then fills the OS, model and display density, and reads ids from the
 * app_config.xml asset. It also resolves an identifier through getKeyElements, reads the Wi-Fi MAC
 * outside the isVivo channels, and loads the app version, label and icon. The one instance is
 * created during class initialisation and is the AppIdsUpdater given to MiitHelper, so OnIdsAvalid
 * can replace the identifier later.
 */
package com.meldato.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bun.miitmdid.core.ErrorCode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 设备信息
 */
public class DeviceInfo implements MiitHelper.AppIdsUpdater
{

    /**
     * Percent from mPowerLis; it stays 0 until registeredPower has run and a battery broadcast has
     * arrived.
     */
    public static int getPower()
    {
        return mPower;
    }

    public static String getVersion()
    {
        return DeviceInfo.mVersion;
    }

    public static String getAppName()
    {
        return DeviceInfo.mAppName;
    }

    public static String getMobileName()
    {
        return DeviceInfo.mMobileName;
    }

    public static String getPackageName()
    {
        return DeviceInfo.mPackageName;
    }

    public static String getOsver()
    {
        return DeviceInfo.mOsver;
    }


    public static String getOsName()
    {
        return mOsName;
    }

    /**
     * This and the two ids below are parsed from app_config.xml by init and stay 0 before it.
     */
    public static int getGameID()
    {
        return mGameID;
    }

    public static int getChannelID()
    {
        return mChannelID;
    }

    public static int getSubChannelID()
    {
        return mSubChannelID;
    }

    public static String getMacaddress()
    {
        return macaddress;
    }

    public static String getIpadddress()
    {
        return ipadddress;
    }

    /**
     * Returns whatever id getKeyElements or OnIdsAvalid settled on: a telephony id, a MiitHelper
     * id, an Android ID, a hash or a UUID. It is empty before either runs.
     */
    public static String getIMEI()
    {
        Log.i(TAG, "DeviceInfo.getIMEI, imei = " + mIMEI);
        return mIMEI;
    }

    public static String getICCID()
    {
        Log.i(TAG, "DeviceInfo.getICCID, iccid = " + mICCID);
        return mICCID;
    }

    public static String getIMSI()
    {
        Log.i(TAG, "DeviceInfo.getIMEI, imsi = " + mIMSI);
        return mIMSI;
    }

    public static String getDevicePixel()
    {
        return DeviceInfo.mDevicePixel;
    }


    /**
     * Shared by every method and set by init or initContext. post and getScreenSize cast it to
     * Activity, so it must be one when they are called.
     */
    private static Context mContext = null;

    private static final int mOsType = 0;

    private static String mVersion = "";
    private static String mAppName = "";
    private static String mOsName = "";
    private static String mMobileName = "";
    private static String mPackageName = "";
    /**
     * Set by init only when isVivo is false, with colons removed, so "aa:bb:cc:dd:ee:ff" becomes
     * "aabbccddeeff".
     */
    private static String macaddress = "";
    private static String ipadddress = "";
    private static String mOpenCode = "";
    private static String mOsver = "";
    private static String mIMSI = "";
    private static String mIMEI = "";
    private static String mICCID = "";
    private static int mGameID = 0;
    private static int mChannelID = 0;
    private static int mSubChannelID = 0;
    private static String mDevicePixel = "";
    private static int mDpi = 0;
    private static float mDensity = 0;
    private static Bitmap mAppIcon = null;
    private static int mPower = 0;
    private static MiitHelper mMittHelper = null;
    /**
     * Percent built as a level from 0 to 4 times 20, so callbacks give 0 to 80. The starting 100
     * holds until the first signal callback.
     */
    private static int signal = 100;

    /**
     * Holds -1 until init reaches getOperatorType.
     */
    private static int mOperatorType = -1;

    public static class OperatorType {
        public static final int UNKONW_TYPE = 0;
        public static final int China_Mobile = 1;
        public static final int China_Unicom = 2;
        public static final int China_Telecom = 3;
    }

    /**
     * Created during class initialisation after the fields above have taken their initial values,
     * so the constructor's assignment to mMittHelper is kept. If this line were placed above
     * mMittHelper's declaration, that field's initializer would run afterwards and reset it to
     * null.
     */
    private static DeviceInfo instance = new DeviceInfo();

    /**
     * Private, so the static instance is the only one; it passes itself to MiitHelper as the
     * AppIdsUpdater that receives OnIdsAvalid.
     */
    private DeviceInfo()
    {
        mMittHelper = new MiitHelper(this);
        Log.i(TAG, "DeviceInfo.DeviceInfo(), create MiitHelper object");
    }

    public void finalize()
    {

        if (mPowerReceiver != null)
        {
            mContext.unregisterReceiver(mPowerReceiver);
        }

        System.out.println("DeviceInfo is ending.");
    }

    /**
     * Turns a battery broadcast into a percent by integer division, e.g. level 45 with scale 50
     * gives 45 * 100 / 50 = 90. A missing scale extra counts as 100.
     */
    static private BroadcastReceiver mPowerLis = new BroadcastReceiver()
    {

        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action))
            {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                mPower = level * 100 / scale;
                ZLog.e("", "level=" + level + "/scale" + scale + "/power=" + mPower);
            }
        }
    };

    //不同手机网络强度情况
    static private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
    {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            // Maps the GSM ASU to a level from 0 to 4: 0–2 or 99 (unknown) give 0, 3–4 give 1, 5–7
            // give 2, 8–11 give 3, and 12 or more give 4. For example, ASU 9 gives 3, so signal
            // becomes 60.
            int strength = 0;
            if (signalStrength.isGsm())
            {
                int asu = signalStrength.getGsmSignalStrength();
                if (asu <= 2 || asu == 99)
                {
                    strength = 0;
                }
                else if (asu >= 12)
                {
                    strength = 4;
                }
                else if (asu >= 8)
                {
                    strength = 3;
                }
                else if (asu >= 5)
                {
                    strength = 2;
                }
                else
                {
                    strength = 1;
                }
            }
            else
            {
                // Non-GSM readings take the weaker of the CDMA dBm and Ec/Io levels.
                strength = getCdmaLevel(signalStrength);
            }

            signal = strength * 20;
            super.onSignalStrengthsChanged(signalStrength);
        }

    };

    /**
     * Called by MiitHelper with the id string, possibly after getKeyElements has already set
     * mIMEI, which it then overwrites. An empty string falls back to the Android ID from
     * Settings.System. A result longer than 60 characters is replaced by Md5Tools.MD5 of it. It
     * needs mContext to be set.
     */
    @Override
    public void OnIdsAvalid(String ids)
    {
        Log.d(TAG, "DeviceInfo: ids = " + ids);
        if (ids.isEmpty()) {
            // 用android id
            String android_id = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
            mIMEI = android_id;
            Log.i(TAG, "DeviceInfo.OnIdsAvalid, empty, ANDROID_ID = " + android_id);
        }
        else {
            mIMEI = ids;
        }
        Log.i(TAG, "DeviceInfo.OnIdsAvalid,, imei length = " + mIMEI.length());
        if (mIMEI.length() > 60) {
            mIMEI = Md5Tools.MD5(mIMEI);
            Log.i(TAG, "DeviceInfo.OnIdsAvalid,, md5 imei = " + mIMEI + " ,imsi = " + mIMSI);
        }
        Log.i(TAG, "DeviceInfo.OnIdsAvalid,, OAID imei = " + mIMEI + " ,imsi = " + mIMSI);
    }


    private BroadcastReceiver mPowerReceiver = null;

    private static final String TAG = "DeviceInfo";

    /**
     * Available memory in whole MB, as bytes divided twice by 1024, e.g. 3,221,225,472 bytes gives
     * 3072.
     */
    static private long getAvailableMemory(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / 1024 / 1024;
    }

    //单位MB
    static private long getTotalMemorySize(Context context)
    {
        // Reads only the first line of /proc/meminfo, keeps the text from "MemTotal:", strips
        // every non-digit and turns kB into MB. For example, "MemTotal: 3906200 kB" gives 3906200
        // / 1024 = 3814. An IOException yields 0.
        String filePath = "/proc/meminfo";
        String lineString;
        try
        {
            FileReader fileReader = new FileReader(filePath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 2048);
            lineString = bufferedReader.readLine();
            int beginIndex = lineString.indexOf("MemTotal:");
            lineString = lineString.substring(beginIndex);
            bufferedReader.close();

            lineString = lineString.replaceAll("\\D+", "");
            return Integer.parseInt(lineString) / 1024;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Formats "available/total" in MB, e.g. "1500/3814".
     */
    static public String getDeviceMemory()
    {
        long availableMemory = getAvailableMemory(mContext);    //当前可用内存
        long totalMemorySize = getTotalMemorySize(mContext);      //所有内存
        return availableMemory + "/" + totalMemorySize;
    }

    /**
     * Runs the identifier lookup again with bPermission false. On API 23 to 28 without
     * READ_PHONE_STATE it then no longer stops to wait, and goes on to the Android ID or a UUID.
     * It does nothing once mIMEI is non-empty.
     */
    public static void gainImeiAndOthers() {
        getKeyElements(false);
        Log.i(TAG, "DeviceInfo.gainImeiAndOthers, imei = " + mIMEI + " ,imsi = " + mIMSI);
    }

    /**
     * True only for channel 33800, 33600 or 3100 in app_config.xml. The asset is parsed again on
     * each call, and a missing or non-numeric channel makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static boolean isVivo() {
        int channelId = Integer.valueOf(getAppConfigValue("channel", "value"));
        int subChannelId = Integer.valueOf(getAppConfigValue("subChannel", "value"));
        return (channelId == 33800 || channelId == 33600 || channelId == 3100);
    }

    //---------------------------------------------------------初始化信息-----------------------------------------------------------------------------------------------------------

    public static void initContext(Context context)
    {
        // Stores only the Context and collects nothing; that is enough for the config lookups,
        // post and getScreenSize.
        mContext = context;
    }

    public static void init(Context context)
    {
        mContext = context;
        Log.e(TAG, "DeviceInfo:init 1");
        // Clears the identifiers so that getKeyElements, which returns at once while mIMEI is
        // non-empty, resolves them again.
        mIMSI = "";
        mIMEI = "";
        mICCID = "";
        try
        {
            //包名
            mPackageName = mContext.getPackageName();

            //系统版本
            mOsver = android.os.Build.VERSION.RELEASE;

            mOsName = "Android";

            // Joins brand and model and drops the spaces, e.g. brand "brand" with model "Model A"
            // gives "brand_ModelA".
            mMobileName = Build.BRAND + "_" + Build.MODEL;
            mMobileName = mMobileName.replace(" ", "");

            // dip2px and px2dip scale by this density.
            mDensity = mContext.getResources().getDisplayMetrics().density;

            // A missing or non-numeric entry makes parseInt throw NumberFormatException. The
            // IOException handler below does not catch it, so the exception leaves init.
            mGameID = Integer.parseInt(DeviceInfo.getAppConfigValue("gameid", "value"));
            mChannelID = Integer.parseInt(DeviceInfo.getAppConfigValue("channel", "value"));
            mSubChannelID = Integer.parseInt(DeviceInfo.getAppConfigValue("subChannel", "value"));

            //获取imsi,imei
            getKeyElements(true);

            // Reads the Wi-Fi MAC by running cat on the wlan0 address file and keeps the first
            // line read. If the stream ends with no line, macaddress keeps its earlier value.
            if (!isVivo()) {
                String address = "cat /sys/class/net/wlan0/address ";
                InputStreamReader reader = null;
                Process pp = Runtime.getRuntime().exec(address);
                reader = new InputStreamReader(pp.getInputStream());

                LineNumberReader input = new LineNumberReader(reader);
                String str = "";
                while (str != null) {
                    str = input.readLine();
                    if (str != null) {
                        macaddress = str.trim().replace(":", "");
                        break;
                    }
                }
                input.close();
                pp.destroy();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e(TAG, "DeviceInfo:" + e.toString());
        }

        // A separate try, so the version, label and icon still load after an IOException in the
        // block above.
        try
        {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);

            //游戏版本
            mVersion = pi.versionName;

            //游戏名称
            ApplicationInfo applicationInfo = pi.applicationInfo;
            mAppName = applicationInfo.loadLabel(pm).toString();

            //游戏图标
            ApplicationInfo info = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
            Drawable icon = info.loadIcon(pm);
            // Keeps the launcher icon, drawn into a bitmap (it may be an adaptive icon), for
            // getAppIcon.
            mAppIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, mAppIcon.getWidth(), mAppIcon.getHeight());
            icon.draw(new Canvas(mAppIcon));

            // Always UNKONW_TYPE, since getOperatorType(Context) ignores its argument.
            mOperatorType = getOperatorType(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "DeviceInfo:" + e.toString());
        }
    }

    public static String getBuildTime() {
        return getAppConfigValue("buildTime", "value");
    }

    /**
     * Parses assets/app_config.xml on every call and finds the first element named key below the
     * root. It returns that element's attribute named value, e.g. ("channel", "value") on <channel
     * value="3100"/> gives "3100". It returns null when the file, element or attribute is missing
     * or parsing fails.
     */
    public static String getAppConfigValue(Context context, String key, String value)
    {
        try
        {
            AssetManager assetManager = context.getAssets();
            InputStream open = assetManager.open("app_config.xml");

            Document parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(open);
            open.close();

            Element documentElement = parse.getDocumentElement();

            NodeList elementsByTagName = documentElement.getElementsByTagName(key);

            if (elementsByTagName.getLength() > 0)
            {
                Node item = elementsByTagName.item(0);
                if (item.getNodeType() == Node.ELEMENT_NODE)
                {
                    NamedNodeMap attributes = item.getAttributes();
                    Node namedItem = attributes.getNamedItem(value);
                    if (namedItem != null)
                    {
                        return namedItem.getNodeValue();
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads through mContext, so init or initContext must have run.
     */
    public static String getAppConfigValue(String key, String value)
    {
        return getAppConfigValue(mContext, key, value);
    }

    /**
     * The same lookup as getAppConfigValue, run against assets/sdk_config.xml.
     */
    public static String getSdkConfigValue(Context context, String key, String value)
    {
        try
        {
            AssetManager assetManager = context.getAssets();
            InputStream open = assetManager.open("sdk_config.xml");
            Document parse = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(open);
            open.close();

            Element documentElement = parse.getDocumentElement();

            NodeList elementsByTagName = documentElement.getElementsByTagName(key);

            if (elementsByTagName.getLength() > 0)
            {
                Node item = elementsByTagName.item(0);
                if (item.getNodeType() == Node.ELEMENT_NODE)
                {
                    NamedNodeMap attributes = item.getAttributes();
                    Node namedItem = attributes.getNamedItem(value);
                    if (namedItem != null)
                    {
                        return namedItem.getNodeValue();
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String getSdkConfigValue(String key, String value)
    {
        return getSdkConfigValue(mContext, key, value);
    }

    public static int getOsType()
    {
        return mOsType;
    }

    /**
     * Returns "unknow Os" when mOsver is null or empty.
     */
    public String getOSVersion()
    {
        if (mOsver != null && mOsver.length() > 0)
        {
            return mOsver;
        }
        else
        {
            return "unknow Os";
        }
    }

    public static String getOpenCode()
    {
        return mOpenCode;
    }

    public static String getPixel()
    {
        return mDevicePixel;
    }


    //dp->px
    public static int dip2px(float dipValue)
    {
        // Adds 0.5 before truncating, which rounds positive values to the nearest integer: 10 dp
        // at density 2.75 gives 27.5 + 0.5, so 28. Before init mDensity is 0, so the result is 0.
        return (int) (dipValue * mDensity + 0.5f);
    }

    //px->dp
    public static int px2dip(float pxValue)
    {
        // Same rounding in the other direction: 28 px at density 2.75 gives about 10.18 + 0.5, so
        // 10.
        return (int) (pxValue / mDensity + 0.5f);
    }


    public static Bitmap getAppIcon()
    {
        return mAppIcon;
    }

    public static String getOsVersion()
    {
        if (mOsver != null && mOsver.length() > 0)
        {
            return mOsver;
        }
        else
        {
            return "unknow Os";
        }
    }

    /**
     * Tries the standard subscriber id first, then three reflective fallbacks, each only while the
     * result is still null or empty. A failing fallback is ignored, and the last one stores the
     * result of getSimSerialNumber(int). It returns "" for the isVivo channels or when the first
     * lookup throws, and "000000" when nothing is found.
     */
    private static String getAllImsi()
    {
        if (isVivo())
            return "";
        String tmpImsi = null;
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            tmpImsi = telephonyManager.getSubscriberId();
            if (tmpImsi == null || "".equals(tmpImsi))
            {
                try
                {
                    Method mtd = telephonyManager.getClass().getDeclaredMethod("getSubscriberIdGemini", new Class[]{int.class});
                    mtd.setAccessible(true);
                    tmpImsi = (String) mtd.invoke(telephonyManager, new Object[]{Integer.valueOf(1)});
                }
                catch (Exception e)
                {
                }
            }
            if (tmpImsi == null || "".equals(tmpImsi))
            {
                try
                {
                    String nameClass = "com.android.internal.telephony.PhoneFactory";
                    Class<?> clazz = Class.forName(nameClass);
                    {
                        Method mtd = clazz.getMethod("getServiceName", new Class[]{String.class, int.class});
                        String serviceName = (String) mtd.invoke(clazz, new Object[]{"phone", Integer.valueOf(1)});
                        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(serviceName);
                        tmpImsi = manager.getSubscriberId();
                    }
                }
                catch (Exception e)
                {

                }
            }

            if (tmpImsi == null || "".equals(tmpImsi))
            {
                try
                {
                    Method mtd = telephonyManager.getClass().getDeclaredMethod("getSimSerialNumber", new Class[]{int.class});
                    mtd.setAccessible(true);
                    tmpImsi = (String) mtd.invoke(telephonyManager, new Object[]{Integer.valueOf(1)});
                }
                catch (Exception e)
                {
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        if (tmpImsi == null || "".equals(tmpImsi))
        {
            tmpImsi = "000000";
        }
        return tmpImsi;
    }

    /**
     * Resolves mIMEI in this order: MiitHelper first, then telephony ids for channels outside
     * isVivo, then the Android ID, then GetUUID.
     */
    public static void getKeyElements(boolean bPermission)
    {
        if (!mIMEI.isEmpty())
            return;
        // INIT_ERROR_RESULT_DELAY means the id will arrive later through OnIdsAvalid, so no
        // fallback is tried now.
        int oaidRet = mMittHelper.getDeviceIds(mContext);
        if (oaidRet == ErrorCode.INIT_ERROR_RESULT_DELAY) {
            return;
        }
        if (!isVivo()) {
            // Below API 23 the telephony ids are read without a runtime permission check. Above
            // API 28 neither branch runs, so telephony is skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                mIMSI = telManager.getSubscriberId();
                mIMEI = telManager.getDeviceId();
                mICCID = telManager.getSimSerialNumber();
                telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // The SDK_INT test is already true here; the permission check alone decides
                // between reading the ids and waiting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    mIMSI = telManager.getSubscriberId();
                    mIMEI = telManager.getDeviceId();
                    mICCID = telManager.getSimSerialNumber();
                    telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    Log.d("mIMEI.per:", "" + mIMEI);
                } else if (bPermission) {
                    // wait for the permission grant before falling back
                    Log.d("mIMEI.wait4permission:", "");
                    // Leaves mIMEI empty, so a later gainImeiAndOthers call with bPermission false
                    // can complete the lookup.
                    return;
                }
            }
        }

        // The Android ID is used unless it equals the one fixed value excluded below. Values
        // longer than 60 characters are hashed. A device without telephony gives a null device id.
        if (TextUtils.isEmpty(mIMEI))
        {
            String androidId = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);

            // When the Android ID equals the excluded value, mIMEI stays empty and the UUID below
            // is used instead.
            if (!androidId.equalsIgnoreCase("9774d56d682e549c"))
            {
                mIMEI = androidId;
                Log.d("mIMEI.androidId:", androidId);
                if (androidId.length() > 60)
                    mIMEI = Md5Tools.MD5(androidId);
            }
        }
        // Last resort, reached after the telephony and Android ID steps have left mIMEI empty.
        if (TextUtils.isEmpty(mIMEI))
        {
            mIMEI = GetUUID.getUUID();
            Log.d("mIMEI.GetUUID:", mIMEI);
        }
    }

    //三大运营商网络
    public static int getOperatorType(Context context)
    {
        // Ignores its context and returns UNKONW_TYPE.
        return OperatorType.UNKONW_TYPE;
    }

    public static int getOperatorType()
    {
        return mOperatorType;
    }

    public static void registeredPower()
    {
        try
        {
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state to
            // mPowerLis at once. Failures are only printed.
            mContext.registerReceiver(mPowerLis, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void unRegisteredPower()
    {
        try
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here, so a repeated call only prints a stack trace.
            mContext.unregisterReceiver(mPowerLis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Bands dBm and Ec/Io each into a level from 0 to 4 and returns the lower one. For example,
     * -80 dBm gives 3 and Ec/Io -140 (-14 dB) gives 1, so the level is 1.
     */
    private static int getCdmaLevel(SignalStrength signalStrength)
    {
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();

        int levelDbm;
        int levelEcio;

        if (cdmaDbm >= -75)
        {
            levelDbm = 4;
        }
        else if (cdmaDbm >= -85)
        {
            levelDbm = 3;
        }
        else if (cdmaDbm >= -95)
        {
            levelDbm = 2;
        }
        else if (cdmaDbm >= -100)
        {
            levelDbm = 1;
        }
        else
        {
            levelDbm = 0;
        }

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90)
        {
            levelEcio = 4;
        }
        else if (cdmaEcio >= -110)
        {
            levelEcio = 3;
        }
        else if (cdmaEcio >= -130)
        {
            levelEcio = 2;
        }
        else if (cdmaEcio >= -150)
        {
            levelEcio = 1;
        }
        else
        {
            levelEcio = 0;
        }

        return (levelDbm < levelEcio) ? levelDbm : levelEcio;
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and otherwise queues it.
     * mContext must be an Activity, or the cast throws ClassCastException.
     */
    public static void post(Runnable runnable)
    {
        ((Activity) mContext).runOnUiThread(runnable);
    }

    /**
     * Takes the size from the Activity's default display, so it needs an Activity context.
     */
    public static ZSize getScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The metrics are already in pixels.
        return new ZSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Concatenates the Build fields with no separator between entries, e.g.
     * "device-BRAND=adevice-BOOTLOADER=b".
     */
    @Override
    public String toString()
    {
        String strInfo = "";

        strInfo += "device-BRAND=" + android.os.Build.BRAND;
        strInfo += "device-BOOTLOADER=" + android.os.Build.BOOTLOADER;
        strInfo += "device-DEVICE=" + android.os.Build.DEVICE;
        strInfo += "device-DISPLAY=" + android.os.Build.DISPLAY;
        strInfo += "device-DISPLAY=" + android.os.Build.FINGERPRINT;
        strInfo += "device-HARDWARE=" + android.os.Build.HARDWARE;
        strInfo += "device-HOST=" + android.os.Build.HOST;
        strInfo += "device-ID=" + android.os.Build.ID;
        strInfo += "device-MANUFACTURER=" + android.os.Build.MANUFACTURER;
        strInfo += "device-MODEL=" + android.os.Build.MODEL;
        strInfo += "device-PRODUCT=" + android.os.Build.PRODUCT;
        strInfo += "device-RADIO=" + android.os.Build.RADIO;
        strInfo += "device-SERIAL=" + android.os.Build.SERIAL;
        strInfo += "device-TAGS=" + android.os.Build.TAGS;
        strInfo += "device-TIME=" + android.os.Build.TIME;
        strInfo += "device-TYPE=" + android.os.Build.TYPE;

        return strInfo;
    }
}
