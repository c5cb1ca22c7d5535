/*
 * Drives the app with scripted steps through run: PlBleApi calls with JSON argument arrays, plus
 * simulated steps such as a device advert, a device packet, Bluetooth off or a wait. Each test
 * then searches the returned transcript of events, returns and device-received bytes. The tests
 * cover phone helpers, a firmware update that re-sends a block, a direct link with touch pairing,
 * routing over the remote path instead of BLE, and send-format switches. Mesh tests call joinMesh
 * first, and the temporary folder holds the firmware file.
 */
package standin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** Jobs J2, J31, J32, J33, J39 from the start, through the module the app registered. */
public class LinkJobsTest extends AppTestBase {
    /**
     * The simulated directly linked device: it is announced in the scan, then addressed by
     * connect, disconnect and send.
     */
    private static final String PLUG = "AA:BB:CC:00:00:01";
    /**
     * Two quoted ids kept as raw JSON text so they drop straight in as the last element of
     * sendPacket's argument array.
     */
    private static final String CONNECTED = "\"88121427-11e2-52a2-4615-ff00dec16800\",\"88121427-11e2-52a2-4615-ff00dec16801\"";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void j2PhoneHelpers() {
        // Each argument is one scripted step, and run returns all they produced as one transcript
        // that the assertions below search by substring.
        String out = run("PlBleApi.show [\"hello\"]", "PlBleApi.isStartService []", "PlBleApi.openBluetooth []",
            "PlBleApi.toBleSetting []", "PlBleApi.gotoApp [\"com.example.notinstalled\"]");
        // no such app: nothing to start
        assertFalse(out, out.contains("error"));
        assertTrue(out, out.contains("toast hello\n"));
        // isStartService answers 1 here, as it does at start-up.
        assertTrue(out, out.contains("return 1\n"));
        // Bluetooth is on: no request to enable it.
        assertFalse(out, out.contains("REQUEST_ENABLE"));
        // Started from the application context, so it needs a new task.
        assertTrue(out, out.contains("activity #Intent;action=android.settings.BLUETOOTH_SETTINGS;launchFlags=0x10000000;end"));
        out = run("bluetooth off", "PlBleApi.openBluetooth []");
        // With Bluetooth off the enable request appears, and unlike the settings intent it carries
        // no new-task launch flag.
        assertTrue(out, out.contains("activity #Intent;action=android.bluetooth.adapter.action.REQUEST_ENABLE;end"));
    }

    @Test
    public void j31OtaSendsBlocksFollowsAcksAndFinishes() throws Exception {
        File fw = folder.newFile("fw.bin");
        // 300 bytes holding i mod 256 (0..255, then 0..43); at a block size of 128 that makes
        // three blocks of 128, 128 and 44 bytes.
        byte[] patch = new byte[300];
        for (int i = 0; i < patch.length; i++) {
            patch[i] = (byte) i;
        }
        Files.write(fw.toPath(), patch);
        joinMesh();
        // The 150 ms wait lets the transfer start before the device asks for block 1 again, and
        // the 6000 ms wait gives the rest of the transfer time to finish.
        String out = run("PlBleApi.otaUpdate [\"" + folder.getRoot() + "/\",\"fw.bin\",2]", "wait 150",
            // The device missed block 1 and asks for it on channel 0xFB.
            "send " + LIGHT + " 03ffffffffFB000000000000000100", "wait 6000");
        // start: size 300, block size 128
        assertTrue(out, out.contains("got 03FFFFFFFFFC012C0100008000\n"));
        // Block numbers are little-endian, so FD0100 is block 1; finding it twice, the second
        // after the first, shows the re-request was served.
        int first = out.indexOf("got 03FFFFFFFFFD0100");
        assertTrue(out, first > 0 && out.indexOf("got 03FFFFFFFFFD0100", first + 1) > first);
        assertTrue(out, out.contains("got 03FFFFFFFFFD0200"));
        // end: 3 blocks, CRC32 of the file
        assertTrue(out, out.contains("got 03FFFFFFFFFC020300EEFCBC3A\n"));
        // percent is 128*100/300 = 42.67, truncated to 42.
        assertTrue(out, out.contains("{\\\"status\\\":16,\\\"percent\\\":42,\\\"realSize\\\":128,\\\"totalSize\\\":300}"));
        assertTrue(out, out.contains("{\\\"status\\\":0,\\\"percent\\\":0,\\\"realSize\\\":0,\\\"totalSize\\\":300}"));
        // A missing file reports status 1.
        out = run("PlBleApi.otaUpdate [\"" + folder.getRoot() + "/\",\"none.bin\",2]");
        assertTrue(out, out.contains("{\\\"status\\\":1,"));
    }

    @Test
    public void j32DirectLinkAndTouch() {
        String out = run("PlBleApi.scanBleDevice [true]", "device " + PLUG + " plug 020106",
            "PlBleApi.connect [\"" + PLUG + "\",\"1\"]", "wait 100",
            "PlBleApi.sendPacket [[1,2,3],0,false," + CONNECTED + "]", "PlBleApi.getCommandSize []",
            "send " + PLUG + " 0a0b");
        assertTrue(out, out.contains("event onBleDeviceFound {\"data\":\"{\\\"btAddr\\\":\\\"" + PLUG));
        assertTrue(out, out.contains("event onDeviceStatusChanged {\"data\":\"{\\\"addr\\\":\\\"" + PLUG + "\\\",\\\"status\\\":2}\"}"));
        // The connect's notify enables and reads are done, so the packet goes out at once.
        assertTrue(out, out.contains("device " + PLUG + " got 010203\n"));
        assertTrue(out, out.contains("event onDataSent {\"data\":\"{\\\"data\\\":[1,2,3]"));
        assertTrue(out, out.contains("return 0\n"));
        assertTrue(out, out.contains("event onDataReceived {\"data\":\"{\\\"data\\\":[10,11]"));
        out = run("PlBleApi.sendPacket [[],0,false," + CONNECTED + "]", "PlBleApi.disconnect [\"" + PLUG + "\"]",
            // Touch pairing: login, pre-start, the device's key, start, the device's OK.
            "PlBleApi.exitDeviceTouch [[1,0,0,204,187,170]]", "wait 100",
            "send " + PLUG + " 72616c7269726578546f756368446174610102030405060708090a0b0c0d0e0f10", "wait 100",
            "send " + PLUG + " 72616c7269726578546f7563684f4b");
        // An empty packet is refused with -1, and that return is the first line of the transcript.
        assertTrue(out, out.startsWith("return -1\n"));
        assertTrue(out, out.contains("got 01160238383838\n"));
        assertTrue(out, out.contains("got 72616C7269726578546F7563685072655374617274\n"));
        // The reported btAddr 06:05:04:03:02:01 is the key's first six bytes, 01 to 06, in reverse
        // order.
        assertTrue(out, out.contains("event onTouchStatus {\"data\":\"{\\\"status\\\":1,\\\"btAddr\\\":\\\"06:05:04:03:02:01\\\"}\"}"));
    }

    @Test
    public void j33RemoteDataPath() {
        joinMesh();
        // With BLE sending off, the command is handed to JS as onDataGenerated, and the light gets
        // nothing.
        String out = run("PlBleApi.setDataTransmitByBLE [false]", "PlBleApi.onoffSet [[255,255,255,255],0,true,0,0,0]",
            // The phone is given virtual address 09 08 07 06 over the remote path.
            "PlBleApi.appLayerRecvData [[1,10,9,8,7,6]]", "PlBleApi.getPhoneVAddr []");
        assertFalse(out, out.contains(" got "));
        // Bytes are signed, so FF shows as -1 and 0x20 as 32; the source is still 17,34,51,68 (11
        // 22 33 44) because the virtual address arrives only afterwards.
        assertTrue(out, out.contains("event onDataGenerated {\"data\":\"{\\\"data\\\":[3,-1,-1,-1,-1,32,0,1,0,0,1,17,34,51,68,66,3,1,"));
        assertTrue(out, out.contains("return {\"data\":[9,8,7,6],\"uuid\":\"\"}"));
        out = run("PlBleApi.setDataTransmitByBLE [true]", "PlBleApi.onoffSet [[255,255,255,255],0,true,0,0,0]");
        // With BLE back on, the same command carries 09 08 07 06 as its source, where the start
        // test shows 11 22 33 44.
        assertTrue(out, out.contains("got 03FFFFFFFF2000010000010908070642"));
    }

    @Test
    public void j39TuningSwitches() {
        joinMesh();
        String out = run("PlBleApi.setSendAppearance [5]", "PlBleApi.onoffSet [[255,255,255,255],0,true,0,0,0]",
            "PlBleApi.setSendAppearance [0]", "PlBleApi.setGroupSceneUnit16 [true]",
            "PlBleApi.onoffSetGroup [300,true,0,0,0]", "PlBleApi.setCmdDelayTime [50]");
        assertFalse(out, out.contains("error"));
        // setSendAppearance 5 turns the 20 after the broadcast address into 25; the rest matches
        // the default on/off packet.
        assertTrue(out, out.contains("got 03FFFFFFFF2500010000011122334442"));
        // Group 300 goes out as two bytes, little-endian.
        assertTrue(out, out.contains("got 03FFFFFFFF200B012C0100011122334442"));
    }
}
