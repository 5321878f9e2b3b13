/*
 * Downloads an APK from a URL on a new thread into update.apk in the game folder while a
 * horizontal progress dialog shows the percentage. When the stream ends it dismisses the dialog
 * and hands the file to PlatformUtils.installAPK. The dialog updates, the dismissal and the
 * install all go through runOnUiThread, because the download thread may not touch views. Any
 * exception dismisses the dialog and shows a failure toast instead of installing.
 */
package com.meldato.platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.meldato.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new APK into update.apk under the game folder, then asks to install it.
 */
public class QWYXUpdateManager {
    private Activity mActivity;
    /**
     * Created by UpdateClient on the UI thread; the download thread reaches it only through
     * runOnUiThread.
     */
    private ProgressDialog mDialog;

    public QWYXUpdateManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Call on the UI thread; the download runs on a new thread.
     */
    public void UpdateClient(final String url) {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMax(100);
        mDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(PlatformUtils.getZstarEnvironmentPath(), "update.apk");
                try {
                    Util.checkParentPath(file);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Is -1 when the server sends no length; then the total > 0 check below fails
                    // and the bar stays at 0 until the download ends.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    int done = 0;
                    int percent = 0;
                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // The 100L makes the product a long, so done * 100 cannot overflow int for
                        // files above about 21 MB. A post happens only when the whole percent
                        // changes, e.g. total 1,000,000 and done 16,384 gives 1, so there are at
                        // most about 100 posts.
                        if (total > 0 && done * 100L / total != percent) {
                            percent = (int) (done * 100L / total);
                            // A final copy is needed for the anonymous Runnable, since percent
                            // keeps changing.
                            final int p = percent;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.setProgress(p);
                                }
                            });
                        }
                    }
                    // The file is closed before the install is posted, so the installer sees the
                    // complete file.
                    out.close();
                    in.close();
                    conn.disconnect();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            PlatformUtils.installAPK(file);
                        }
                    });
                } catch (Exception e) {
                    // Reached by any failure, including an HTTP error status, which makes
                    // getInputStream throw; the result is a toast rather than an install.
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
