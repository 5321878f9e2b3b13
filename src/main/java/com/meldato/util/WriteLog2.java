/*
 * Appends timestamped log lines to a file on behalf of ZLog. getInstance hands out one shared
 * writer. write does nothing until startLog has picked log.txt under
 * PlatformUtils.getZstarEnvironmentPath and created its folder.
 */
package com.meldato.util;

import com.meldato.platform.PlatformUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log file writer: after startLog, each ZLog line "time level tag message" is appended to log.txt
 * under PlatformUtils.getZstarEnvironmentPath().
 */
public class WriteLog2 {
    private static WriteLog2 mInstance = null;
    private File mFile = null;
    /**
     * SimpleDateFormat is not thread-safe. Here it is used only inside the synchronized write.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized WriteLog2 getInstance() {
        if (mInstance == null) {
            mInstance = new WriteLog2();
        }
        return mInstance;
    }

    public void startLog() {
        File file = new File(PlatformUtils.getZstarEnvironmentPath(), "log.txt");
        Util.checkParentPath(file);
        mFile = file;
    }

    /**
     * Does nothing until startLog has run.
     */
    synchronized void write(String level, String tag, String msg) {
        if (mFile == null) {
            return;
        }
        try {
            // The file is opened in append mode and closed after each line. Each line therefore
            // reaches the file at once, and lines from earlier runs are kept.
            FileWriter writer = new FileWriter(mFile, true);
            writer.write(mFormat.format(new Date()) + " " + level + " " + tag + " " + msg + "\n");
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
