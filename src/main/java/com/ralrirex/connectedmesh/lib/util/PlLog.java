package com.ralrirex.connectedmesh.lib.util;

import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;

/**
 * The library's log: android.util.Log, plus the file log (UtilLog) while Util.g_filelog_level is
 * not 0, plus MeshCallback.onPlLogData while logLocal is set (PlBleApi.logLocal).
 */
public class PlLog {

    public static boolean logLocal = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        output("D", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        output("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        output("E", tag, msg);
    }

    private static void output(String level, String tag, String msg) {
        if (0 == Util.g_filelog_level && !logLocal) {
            return;
        }
        String line = UtilLog.refFormatNowDate() + " " + level + "/" + tag + ": " + msg;
        UtilLog.writeData(line);
        if (logLocal) {
            MeshCallback callback = MeshService.getInstance().mCallback;
            if (callback != null) {
                callback.onPlLogData(line);
            }
        }
    }
}
