package com.talrelor.oversea.util;

import android.content.Context;
import android.util.Log;

import com.talrelor.oversea.MainApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's second log sink: besides logcat, each line is appended to a file in the app's log
 * directory, which LogUpload sends to the log server.
 */
public class MyLog {
    private static final String LOG_DIR = "log";
    private static final String LOG_FILE = "app.log";

    /**
     * The directory that holds the app's log files (this one, crash logs); LogUpload sends all of it.
     */
    public static File getLogDir(Context context) {
        File dir = context.getExternalFilesDir(LOG_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), LOG_DIR);
        }
        dir.mkdirs();
        return dir;
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(getLogDir(MainApplication.getContext()), LOG_FILE), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(tag, "log file write failed: " + e);
        }
    }
}
