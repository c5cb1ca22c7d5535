package com.talrelor.oversea.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J43: an uncaught exception is recorded in a crash log, and still ends the thread as before. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            // startMeshLighting can run more than once
            CrashHandler.getInstance().init(app);
            CrashHandler.getInstance().init(app);

            final RuntimeException crash = new IllegalStateException("mesh callback failed");
            Thread thread = new Thread(() -> {
                throw crash;
            }, "worker");
            thread.start();
            thread.join();

            assertEquals(Collections.singletonList(crash), handedOn);
            File[] logs = MyLog.getLogDir(app).listFiles((dir, name) -> name.startsWith("crash_"));
            assertEquals(1, logs.length);
            String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("thread: worker"));
            assertTrue(text, text.contains("java.lang.IllegalStateException: mesh callback failed"));
            assertTrue(text, text.contains("at " + CrashHandlerTest.class.getName()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
