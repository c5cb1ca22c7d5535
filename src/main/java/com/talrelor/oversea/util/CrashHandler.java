/*
 * A singleton handler that init installs as the JVM's default uncaught-exception handler. On a
 * crash it logs to logcat, then writes a timestamped report with the device, app version, thread
 * and stack trace, then delegates to the handler that was in place before.
 */
package com.talrelor.oversea.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception in a crash log in the app's log directory, then hands it on to
 * the handler that was installed before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = Constant.PRE_LOG + " CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * Captured once at install time. When no handler was set before, it is null and
     * uncaughtException returns after writing the report, calling nothing further.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Replaced on every init call. The latest context supplies the log directory and the package
     * info for the report.
     */
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // init runs each time the mesh starts; installing twice would make this its own
        // previous handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // The report is written before delegating, because the previous handler normally ends the
        // process.
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        Date now = new Date();
        // The name carries milliseconds, so two crashes in the same second do not overwrite each
        // other. The name and the time line come from the same Date, so they match.
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log";
        File file = new File(MyLog.getLogDir(mContext), name);
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now));
            writer.println("model: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT);
            // A missing package entry only changes the app line to "unknown"; the rest of the
            // report is still written.
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                writer.println("app: " + info.versionName + " (" + info.versionCode + ")");
            } catch (PackageManager.NameNotFoundException e) {
                writer.println("app: unknown");
            }
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            // A write failure is only logged, so the exception still reaches the previous handler.
            Log.e(TAG, "crash log write failed: " + e);
        }
    }
}
