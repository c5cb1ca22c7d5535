package com.ralrirex.connectedmesh.lib.util;

import java.io.File;

/**
 * The test log: lines of the test named by MeshService.test_func, kept in test_log.txt in the
 * app's log dir under that name. Nothing is written while no test is named ("").
 */
public class TestLog {

    private static final String FILE_NAME = "test_log.txt";
    private static File file;

    public static void init() {
        file = UtilLog.logFile(FILE_NAME);
    }

    public static void writeData(String testFunc, String line) {
        if (testFunc == null || testFunc.isEmpty()) {
            return;
        }
        UtilLog.append(file, UtilLog.refFormatNowDate() + " " + testFunc + " " + line);
    }
}
