/*
 * These tests drive the app through text lines given to run and check what it prints: JS calls
 * such as PlBleApi.x [args] and world events such as tag, qr, device, send and wait. They cover
 * NFC, QR scans, an APK download, log and crash uploads, local storage, the background service and
 * beacon presence. keepPrinted copies everything written to System.out into a buffer. until uses
 * that buffer to wait for output that other threads print later. appUpdate serves files from a
 * local HttpServer, and logs and crashLog receive uploads through a LogServer on a fixed port.
 */
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.talrelor.oversea.Beacon.PlBeaconService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J34-J38, J40, J41, J43 from the start: the lines JS and the world play, what comes back. */
public class AppsJobsTest extends AppTestBase {
    /**
     * Gives each test a new directory, which JUnit deletes afterwards; logs and crashLog point the
     * LogServer at one of these directories.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** All that is printed, also by other threads between lines. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void keepPrinted() {
        // The current stream is captured before it is replaced, so every byte still reaches the
        // console and is also copied into printed, byte by byte and in arrival order, whichever
        // thread writes it.
        final PrintStream app = System.out;
        // With autoflush on, each println is flushed at once, so its bytes are already in printed
        // when until next looks.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                app.write(b);
                printed.write(b);
            }
        }, true));
    }

    /** Runs the lines, then lets time pass until what was printed since contains expected (work on other threads). */
    private String until(String expected, String... lines) throws InterruptedException {
        // This is a byte offset into printed, taken before the lines run. Output from earlier
        // steps of the same test is therefore never matched.
        int from = printed.size();
        run(lines);
        // The budget is up to 1000 rounds of 20 ms, about 20 s. If expected never shows up, the
        // assertion below fails and its message holds everything printed since from.
        for (int i = 0; i < 1000 && !since(from).contains(expected); i++) {
            Thread.sleep(20);
            // The real sleep lets other threads print, and the wait line lets time pass for the
            // app as well.
            run("wait 20");
        }
        String out = since(from);
        assertTrue(out, out.contains(expected));
        return out;
    }

    private String since(int from) {
        // Decodes only the bytes after from: with from 120 and 150 bytes printed, 30 bytes are
        // turned into text.
        byte[] all = printed.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    @Test
    public void nfcCurrentTag() throws Exception {
        // The same tag line follows each command, so every read or write is answered by this tag.
        String tag = "tag E002240011223344";
        assertTrue(run("PlBleApi.startSTNFC []").contains("return true"));
        // The first read also completes tag discovery, which reports duty cycle 0 before the read
        // returns 50.
        String out = until("event onReadCurrentPwmConfiguration", "PlBleApi.readCurrent [true]", tag);
        assertTrue(out, out.contains("event onTagDiscoveryCompleted {\"data\":\"{\\\"status\\\":0,\\\"pwm1DutyCycle\\\":0,\\\"error\\\":\\\"\\\"}\"}"));
        assertTrue(out, out.contains("{\\\"status\\\":0,\\\"pwm1DutyCycle\\\":50}"));
        out = until("event onWritePwmConfiguration", "PlBleApi.writeCurrent [true,30]", tag);
        assertTrue(out, out.contains("{\\\"status\\\":0,\\\"pwm1DutyCycle\\\":30}"));
        // a duty cycle the tag refuses
        out = until("event onWritePwmConfiguration", "PlBleApi.writeCurrent [true,150]", tag);
        // The tag refuses 150: the reply echoes 150 with status 1.
        assertTrue(out, out.contains("{\\\"status\\\":1,\\\"pwm1DutyCycle\\\":150}"));
        // Reading back gives 30, so the refused write of 150 left the earlier value in place.
        out = until("event onReadCurrentPwmConfiguration", "PlBleApi.readCurrent [true]", tag);
        assertTrue(out, out.contains("{\\\"status\\\":0,\\\"pwm1DutyCycle\\\":30}"));
    }

    @Test
    public void qrScan() {
        // Scan mode is started again before each code. The data comes back unchanged, colon, dash
        // and space included, and the trailing newline in the checks shows nothing is appended.
        String out = run("PlBleApi.startDefaultScanMode []", "qr PL:home-42", "PlBleApi.startDefaultScanMode []", "qr PL:office 7");
        assertTrue(out, out.contains("event onScanDataQR {\"data\":\"PL:home-42\"}\n"));
        assertTrue(out, out.contains("event onScanDataQR {\"data\":\"PL:office 7\"}\n"));
    }

    @Test
    public void appUpdate() throws Exception {
        // A 150000-byte body whose bytes wrap through 0..255, because (byte) 300 is 44. A
        // shortened or shifted download fails the array compare below.
        byte[] apk = new byte[150 * 1000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port, which is read back to build site.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, "/app.apk", apk);
        // A 1000-byte body, used for the "too short" case further down.
        serve(server, "/small.apk", new byte[1000]);
        server.start();
        String site = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The app's own package counts as installed, while the market package is not present
            // here.
            assertTrue(run("PlBleApi.isAvilible [\"com.talrelor.oversea\"]").contains("return true"));
            assertTrue(run("PlBleApi.isAvilible [\"com.huawei.appmarket\"]").contains("return false"));

            String out = run("PlBleApi.goToMarket [\"" + site + "/app.apk\",\"android-apk\"]");
            // The APK is opened through a content URI from the file provider, with the Android
            // package MIME type.
            assertTrue(out, out.contains("activity content://com.talrelor.oversea.fileProvider/download/Ralrirex_TalreLor_To_Server.apk"
                + "#Intent;type=application/vnd.android.package-archive;"));
            File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Ralrirex_TalreLor_To_Server.apk");
            // The saved copy in the app's cache directory must equal the served bytes exactly.
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            // not on shared storage, where other apps could swap it
            assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/Ralrirex_TalreLor_To_Server.apk").exists());

            // too short to be the APK
            out = run("PlBleApi.goToMarket [\"" + site + "/small.apk\",\"android-apk\"]");
            assertTrue(out, out.contains("toast Download failed"));
            // After the failed download no install activity is started.
            assertFalse(out, out.contains("activity"));
        } finally {
            // Stops at once in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, exchange -> {
            // Passing body.length sends a fixed Content-Length; closing the body stream in the try
            // block completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void logs() throws Exception {
        File received = folder.newFolder();
        // Both this test and crashLog bind port 8765, so each stops its server in finally.
        LogServer server = new LogServer(8765, received); // the port of log_upload_url
        server.start();
        try {
            // While local logging is on, the log line for join method 2 is sent to JS as
            // onPlLogData. After it is turned off, the line for join method 1 is not sent.
            String out = run("PlBleApi.logLocal [true]", "PlBleApi.saveJoinMethod [2]", "PlBleApi.logLocal [false]", "PlBleApi.saveJoinMethod [1]");
            // (?s) lets .* span newlines; the timestamp may hold only digits, '-', ' ', ':' and
            // '.'.
            assertTrue(out, out.matches("(?s).*event onPlLogData \\{\"data\":\"[-0-9 :.]+ D/MeshJoinMethod: save_result join_method:2\"}\n.*"));
            assertFalse(out, out.contains("join_method:1"));

            // The upload runs on another thread, so until waits for its toast. The plTest line
            // must appear in the uploaded log under the tag PlBleApijs.
            until("toast Log uploaded: ", "PlBleApi.plTest [\"js\",\"hello from js\"]", "PlBleApi.uploadLog []");
            // The LogServer stores the uploaded log as app.log in the received folder.
            String log = new String(Files.readAllBytes(new File(received, "app.log").toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains(" PlBleApijs: hello from js\n"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void localStorage() {
        // Address bytes 17,34,51,68 are 0x11,0x22,0x33,0x44, which the stored JSON shows as
        // "11223344".
        String lamp = "[17,34,51,68],\"AA:BB:CC:DD:EE:FF\"";
        String out = run("PlBleApi.storageExist [\"5678\"]",
            "PlBleApi.storageEnable [\"5678\",true]",
            "PlBleApi.storeDeviceName " + "[" + lamp + ",\"Lamp\"]",
            "PlBleApi.storeDeviceName [[17,34,51,69],\"AA:BB:CC:DD:EE:01\",\"Desk\"]",
            "PlBleApi.storeDeviceName [[],\"AA:BB:CC:DD:EE:02\",\"No address\"]",
            "PlBleApi.storeUnitName [" + lamp + ",1,\"Left\"]",
            "PlBleApi.storeSwitchGroup [" + lamp + ",[3,4]]",
            "PlBleApi.storeSwitchBtnName [" + lamp + ",2,\"Btn\"]",
            "PlBleApi.storeSceneVersion [" + lamp + ",[1,2,0,0]]",
            "PlBleApi.setGroupName [1,3,\"Kitchen\"]",
            "PlBleApi.setSceneName [1,2,\"Evening\"]",
            "PlBleApi.setTheme [2,300,1]",
            "PlBleApi.getTheme []",
            "PlBleApi.getSceneVersion [\"AA:BB:CC:DD:EE:FF\"]",
            "PlBleApi.storageExist [\"5678\"]",
            "PlBleApi.storageExist [\"9999\"]",
            "PlBleApi.allStoreDeviceNames []",
            "PlBleApi.allStoreGroupNames []",
            "PlBleApi.allStoreSceneNames []",
            "PlBleApi.clearStoreDevice [\"AA:BB:CC:DD:EE:01\"]",
            "PlBleApi.allStoreDeviceNames []",
            "PlBleApi.clearStoreAll []",
            "PlBleApi.allStoreGroupNames []",
            "PlBleApi.allStoreSceneNames []");
        // In order: return 0 just before getTheme; getTheme gives 300 as set; getSceneVersion
        // gives 513, which is [1,2,0,0] read little-endian as 0x0201; storageExist gives 1 for the
        // enabled id 5678 and 0 for 9999.
        assertTrue(out, out.contains("return 0\nreturn 300\nreturn 513\nreturn 1\nreturn 0\n"));
        // The lamp entry collects every store call for its MAC: name, unit 1, groups [3,4], button
        // 2, and a scene version written as the hex of [1,2,0,0].
        String lampJson = "\\\"AA:BB:CC:DD:EE:FF\\\":{\\\"addr\\\":\\\"11223344\\\",\\\"name\\\":\\\"Lamp\\\",\\\"units\\\":{\\\"1\\\":\\\"Left\\\"},"
            + "\\\"groups\\\":[3,4],\\\"buttons\\\":{\\\"2\\\":\\\"Btn\\\"},\\\"sceneVersion\\\":\\\"01020000\\\"}";
        // Desk's address 17,34,51,69 shows up as "11223345". Only the start of the event is
        // checked, because the lamp entry follows it.
        assertTrue(out, out.contains("event allStoreDeviceNames {\"data\":\"{\\\"AA:BB:CC:DD:EE:01\\\":{\\\"addr\\\":\\\"11223345\\\",\\\"name\\\":\\\"Desk\\\""));
        assertTrue(out, out.contains("event allStoreGroupNames {\"data\":\"{\\\"3\\\":{\\\"type\\\":1,\\\"name\\\":\\\"Kitchen\\\"}}\"}\n"));
        assertTrue(out, out.contains("event allStoreSceneNames {\"data\":\"{\\\"2\\\":{\\\"type\\\":1,\\\"name\\\":\\\"Evening\\\"}}\"}\n"));
        // After clearStoreDevice removes EE:01, only the lamp is left.
        assertTrue(out, out.contains("event allStoreDeviceNames {\"data\":\"{" + lampJson + "}\"}\n"));
        // After clearStoreAll, both the group list and the scene list are empty.
        assertTrue(out, out.contains("event allStoreGroupNames {\"data\":\"{}\"}\n"));
        // the same JSON as the group names just sent, but another list
        assertTrue(out, out.contains("event allStoreSceneNames {\"data\":\"{}\"}\n"));
        // The entry with an empty address appears in no output at all.
        assertFalse(out, out.contains("EE:02"));

        // The storageSet calls send packets through LIGHT, so the mesh must be joined first.
        joinMesh();
        // a record of 200 bytes (issue 9: the length went out as 0xFFC8); the 4 bytes after the crc are the time
        out = run("PlBleApi.storageSet [[255,255,255,255],1,2,3,200,305419896,[1,2,3],0]", "PlBleApi.storageSet [[],1,2,3,4,0,[1],0]");
        // matches covers the whole output, so exactly one packet goes out; the second storageSet,
        // with an empty address, sends nothing. 305419896 is 0x12345678 and goes out as 78 56 34
        // 12, 200 goes out as C8 00, and the time may be any 8 hex digits.
        assertTrue(out, out.matches("device " + LIGHT + " got 03FFFFFFFF2000010000011122334466000102" + "03C80078563412[0-9A-F]{8}010203\n"));
        // the device 55667788 joins the list (ping response), answers as a mesh device; a device by its mac answers; a record arrives
        out = run("send " + LIGHT + " 0311223344FF665544332211556677880100010203",
            "send " + LIGHT + " 031122334420000100000155667788670000010201",
            "send " + LIGHT + " 03112233442000010000025544332211FF6700030102",
            "send " + LIGHT + " 03112233442000010000025544332211FF68000102030300785634120000000000AABBCC");
        assertTrue(out, out.contains("event onMeshStorageSetResult {\"data\":\"{\\\"mac\\\":\\\"\\\",\\\"status\\\":0,\\\"sid\\\":1,\\\"vid\\\":2,\\\"sceneVersion\\\":0}\"}\n"));
        // The MAC FF:11:22:33:44:55 is the bytes 55 44 33 22 11 FF from the third packet, read in
        // reverse.
        assertTrue(out, out.contains("event onDeviceStorageSetResult {\"data\":\"{\\\"mac\\\":\\\"FF:11:22:33:44:55\\\",\\\"status\\\":3,\\\"sid\\\":1,\\\"vid\\\":2,\\\"sceneVersion\\\":0}\"}\n"));
        assertTrue(out, out.contains("event onStorageStatus {\"data\":\"0\"}\n"));
    }

    @Test
    public void backgroundService() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Stopping a service that was never started prints nothing.
        assertEquals("", run("PlBleApi.backgroundTaskService [false]"));
        // Two starts print "started" only once.
        String out = run("PlBleApi.backgroundTaskService [true]", "PlBleApi.backgroundTaskService [true]");
        assertEquals("service .util.BackgroundTaskService started\n", out);
        // While the service runs, notification id 2 is posted; stopping it removes the
        // notification.
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals("service .util.BackgroundTaskService stopped\n", run("PlBleApi.backgroundTaskService [false]"));
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void beaconPresence() {
        String beacon = "device C0:11:22:33:44:55 desk 0201061AFF4C00021500000000000000000000000000000000" + "12345678C5";
        // With the background service on, the beacon result also starts PlBeaconService.
        String out = run("PlBleApi.backgroundTaskService [true]", beacon);
        assertTrue(out, out.contains("service .Beacon.PlBeaconService started"));
        // The first sighting sends one "in".
        assertEquals(List.of("in"), presence());
        run(beacon, "wait 5000", beacon, "wait 8000"); // IN -> WAIT_OUT, seen again: the quiet time starts again
        // Only 8000 ms have passed since the last sighting, under the 11 s quiet time, so there is
        // still no "out".
        assertEquals(List.of("in"), presence());
        run("wait 4000");
        // 8000 + 4000 = 12000 ms without a sighting is past 11000, so "out" is sent.
        assertEquals(List.of("in", "out"), presence());
        // Android destroys the service; the next results start it again, and the quiet time is still 11 s
        Context app = RuntimeEnvironment.getApplication();
        // Stopping the service here stands for Android destroying it.
        app.stopService(new Intent(app, PlBeaconService.class));
        run("wait 10", beacon, beacon, "wait 7000");
        // Two beacons produce only one "in"; 7000 ms later it is still inside.
        assertEquals(List.of("in", "out", "in"), presence());
        run("wait 5000");
        // 7000 + 5000 = 12000 ms without a sighting, so "out" again.
        assertEquals(List.of("in", "out", "in", "out"), presence());
        run(beacon);
        // A sighting after "out" sends "in" straight away.
        assertEquals(List.of("in", "out", "in", "out", "in"), presence());
        run("PlBleApi.backgroundTaskService [false]", beacon); // the scan ends with the service
        assertEquals(List.of("in", "out", "in", "out", "in"), presence());
    }

    /**
     * Rebuilds the sequence of moves from the log lines of PlBeaconService, in log order. Only
     * lines that begin "start to send '" count: one containing "inside" becomes "in", any other
     * becomes "out".
     */
    private static List<String> presence() {
        List<String> moves = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlBeaconService")) {
            if (item.msg.startsWith("start to send '")) {
                moves.add(item.msg.contains("inside") ? "in" : "out");
            }
        }
        return moves;
    }

    @Test
    public void crashLog() throws Exception {
        // Collects every exception that reaches the default handler, so the test can count how
        // many times the crash is passed on.
        final List<Throwable> handedOn = new ArrayList<>();
        // Kept so that finally can restore the handler; later tests in the same JVM then see the
        // original.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        File received = folder.newFolder();
        LogServer server = new LogServer(8765, received);
        server.start();
        try {
            run("allow"); // the mesh starts again: CrashHandler goes in front of the handler now installed
            run("allow"); // and once more
            // a home id that is not a number: the JS call throws, as on a phone, to the default handler
            String change = "PlBleApi.changeMesh [[85,102,119,136],0,\"home\",\"5678\",0,0]";
            String out = run(change, "PlBleApi.getVersion []");
            // The error line comes first, and getVersion is still answered after it, so the app
            // keeps handling calls after the crash.
            assertTrue(out, out.startsWith("error " + change + ": java.lang.NumberFormatException"));
            assertTrue(out, out.contains("event version"));
            // Exactly one, even though the handler was chained in front twice: the exception
            // reaches the test's handler only once.
            assertEquals(1, handedOn.size());
            assertTrue(handedOn.get(0) instanceof NumberFormatException);

            until("toast Log uploaded: ", "PlBleApi.uploadLog []");
            // The crash is uploaded as a single file whose name starts with crash_.
            File[] logs = received.listFiles((dir, name) -> name.startsWith("crash_"));
            assertEquals(1, logs.length);
            String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("\njava.lang.NumberFormatException: "));
        } finally {
            server.stop();
            // Restored after the server stops, whatever the outcome of the test.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
