/*
 * Uploads each regular file of MyLog's log directory on a new worker thread and counts the
 * successes and failures. It then posts a single summary message to the given handler, which shows
 * it through the PlBleApi registered by logInit.
 */
package com.talrelor.oversea.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talrelor.oversea.R;
import com.talrelor.oversea.api.PlBleApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the files of the app's log directory (MyLog's log, crash logs) to the log server named by
 * the string resource log_upload_url, one HTTP POST per file, and reports the outcome as a toast.
 */
public class LogUpload {
    private static final String TAG = Constant.PRE_LOG + " LogUpload";
    /**
     * Static, so it is shared by every instance. While it is null, the outcome only goes to
     * logcat.
     */
    private static PlBleApi mPlBleApi;

    private final Context mContext;
    private final Handler mHandler;

    /**
     * Keeps the React Native module, through which the outcome of an upload is shown.
     */
    public static void logInit(PlBleApi plBleApi) {
        mPlBleApi = plBleApi;
    }

    /**
     * @param handler the outcome is posted to this handler's thread
     */
    public LogUpload(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void logUpload() {
        final String serverUrl = mContext.getString(R.string.log_upload_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = MyLog.getLogDir(mContext).listFiles();
                int sent = 0;
                int failed = 0;
                // listFiles returns null when the directory cannot be listed. That case reports
                // "Log uploaded: 0 files".
                if (files != null) {
                    for (File file : files) {
                        // Subdirectories are skipped and count as neither sent nor failed.
                        if (!file.isFile()) {
                            continue;
                        }
                        if (upload(serverUrl, file)) {
                            sent++;
                        } else {
                            failed++;
                        }
                    }
                }
                Log.d(TAG, "log upload: " + sent + " sent, " + failed + " failed");
                // For example, 3 sent and 1 failed gives "Log upload failed: 1 of 4 files". An
                // empty directory gives "Log uploaded: 0 files".
                final String result = failed == 0 ? "Log uploaded: " + sent + " files" : "Log upload failed: " + failed + " of " + (sent + failed) + " files";
                // Posting moves the show call off the worker thread onto the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlBleApi != null) {
                            mPlBleApi.show(result);
                        }
                    }
                });
            }
        }, "LogUpload").start();
    }

    private boolean upload(String serverUrl, File file) {
        HttpURLConnection connection = null;
        try {
            // The name is URL-encoded as UTF-8, so a name with spaces or symbols stays a single
            // query value.
            URL url = new URL(serverUrl + "?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            // Sends the body without buffering it whole, with Content-Length set to the file size.
            // If the copy writes a different number of bytes, the request fails with an
            // IOException.
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            // Any status other than 200 counts as a failure, including other 2xx codes.
            int code = connection.getResponseCode();
            Log.d(TAG, "upload " + file.getName() + ": " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, "upload " + file.getName() + " failed: " + e);
            return false;
        } finally {
            // connection is null only when building the URL or opening the connection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
