package com.talrelor.oversea.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.talrelor.oversea.api.PlBleApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.LogServer;

/** J37: plTest writes to the app's log, and uploadLog sends the log files to the log server. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadLogSendsTheLogFiles() throws Exception {
        File received = folder.newFolder();
        LogServer server = new LogServer(8765, received); // the port of log_upload_url
        server.start();
        try {
            PlBleApi api = new PlBleApi(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
            api.plBleInit();
            api.plTest("js", "hello from js");
            api.uploadLog();

            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith("Log uploaded: "));
            String log = new String(Files.readAllBytes(new File(received, "app.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains(" PlBleApijs: hello from js\n"));
        } finally {
            server.stop();
        }
    }
}
