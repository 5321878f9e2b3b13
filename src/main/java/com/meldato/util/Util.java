/*
 * Static helpers for the platform layer: a main-process check, copying and reading files, decoding
 * an image from a content Uri, string lookup, and creating a file's parent folder. The methods
 * share no state. isMainProcess, copyFileToPath and getBitmapFormUri catch and print their
 * exceptions, so a failure shows only as false, null or a partly written file. getFileBytes lets
 * an IOException reach its caller.
 */
package com.meldato.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {
    /**
     * True when this process's name equals the package name.
     */
    public static boolean isMainProcess(Context context) {
        String name = null;
        try {
            // Application.getProcessName exists from API 28. Older releases search the running
            // processes for this pid instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        // If no entry matches, or the lookup throws, name stays null and the
                        // equals below gives false.
                        name = info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName().equals(name);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static void copyFileToPath(File src, File dest) {
        try {
            InputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file. An empty source copies nothing, but dest is still
            // created or truncated.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image through the content resolver; null when it cannot be read.
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, so null can mean an unreadable
            // image as well as an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getFileBytes(File file) throws IOException {
        // The array is sized from file.length() before reading. readFully throws EOFException if
        // fewer bytes arrive.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Creates the parent folder of file if it is missing.
     */
    public static void checkParentPath(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // mkdirs also creates any missing ancestors, so a nested path needs only one call.
            parent.mkdirs();
        }
    }
}
