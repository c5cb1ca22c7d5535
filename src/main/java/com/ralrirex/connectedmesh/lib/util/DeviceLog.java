package com.ralrirex.connectedmesh.lib.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The logs that devices upload over the mesh (MeshCommon, local event 41), kept in
 * device_log.txt in the app's log dir: the device's time stamp, its address and the text, one
 * line each.
 */
public class DeviceLog {

    private static final String FILE_NAME = "device_log.txt";
    private static File file;

    public static void init() {
        file = UtilLog.logFile(FILE_NAME);
    }

    /**
     * @param time seconds since 1970 (unsigned 32 bits), as the device sends it
     */
    public static void writeData(int time, String mac, String text) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((time & 0xffffffffL) * 1000));
        UtilLog.append(file, date + " " + mac + " " + text);
    }
}
