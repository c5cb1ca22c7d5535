package com.ralrirex.connectedmesh.lib.util;

import com.ralrirex.connectedmesh.lib.MeshService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The library's file log: util_log.txt in the app's log dir (files dir "log"), one line per
 * call, written while Util.g_filelog_level is not 0. PlLog lines go here as well.
 */
public class UtilLog {

    private static final String LOG_DIR = "log";
    private static final String FILE_NAME = "util_log.txt";

    public static String refFormatNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public static void writeData(String line) {
        if (0 == Util.g_filelog_level) {
            return;
        }
        append(logFile(FILE_NAME), line);
    }

    /**
     * A file in the log dir of the running MeshService, or null before the service is created
     * (until then getInstance() is a placeholder with no context).
     */
    static File logFile(String name) {
        MeshService service = MeshService.getInstance();
        if (null == service.getBaseContext()) {
            return null;
        }
        // the app's log dir, which LogUpload sends: external files dir when there is one
        File dir = service.getExternalFilesDir(LOG_DIR);
        if (dir == null) {
            dir = new File(service.getFilesDir(), LOG_DIR);
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    static synchronized void append(File file, String line) {
        if (file == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            android.util.Log.e("UtilLog", "write " + file + " failed: " + e);
        }
    }
}
