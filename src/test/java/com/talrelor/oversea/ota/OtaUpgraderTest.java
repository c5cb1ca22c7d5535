/*
 * Runs a firmware upgrade from PlBleApi.otaUpdate and steps the main looper through it. Mesh
 * packets are captured from onDataGenerated and onOtaStatus events from an overridden
 * sendEventStr. The 300-byte file is sent as a start packet (command 252), three blocks of up to
 * 128 bytes (command 253) and an end packet carrying the block count and CRC32, one packet per 60
 * ms tick. After a rewind, sending resumes from the requested block. A later timeout reports
 * status 0, and with no mesh link the run ends in status 11.
 */
package com.talrelor.oversea.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.talrelor.oversea.api.PlBleApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * J31: otaUpdate sends the file through the mesh in blocks, a device's request for a block
 * (setOtaPreRetransmitSeq, the same rewind MainActivity makes for a 0xFB message) is followed by
 * sending again from that block, and onOtaStatus reports progress, then the finish.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgraderTest {
    private final List<byte[]> packets = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private PlBleApi api;
    private final byte[] firmware = new byte[300];
    private File dir;

    @Before
    public void setUp() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The context needs a resumed activity before PlBleApi is built on it.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // sendEventStr is overridden so events are recorded as "name json" instead of being sent
        // over the bridge.
        api = new PlBleApi(context) {
            @Override
            public void sendEventStr(String eventName, String param) {
                events.add(eventName + " " + param);
            }
        };
        MeshService.getInstance().API_register_mesh_callback(new MeshCallback() {
            @Override
            public void onDataGenerated(byte[] data) {
                packets.add(data);
            }
        });
        // Firmware byte i is (byte)(i * 7), so every block's content differs and a wrong offset
        // shows.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "fw.bin"))) {
            out.write(firmware);
        }
    }

    @After
    public void tearDown() {
        // The MeshService singleton keeps the transport flag and callback, so they are reset for
        // the next test.
        api.otaStop();
        MeshService.getInstance().setDataTransmitByBLE(true);
        MeshService.getInstance().API_register_mesh_callback(null);
    }

    @Test
    public void blocksGoOutAndARequestedBlockIsSentAgain() {
        // Without BLE transport, each packet comes out through onDataGenerated instead of needing
        // a link.
        api.setDataTransmitByBLE(false); // packets come out as onDataGenerated
        api.otaUpdate(dir.getPath() + "/", "fw.bin", 0);
        // start: [1][size 300][block size 128]
        assertPacket(252, new byte[]{1, 0x2C, 0x01, 0, 0, (byte) 128, 0}, packets.remove(0));

        // Four 60 ms ticks are enough for the three blocks and the end packet.
        idle(4 * 60);
        assertBlock(0, 0, 128);
        assertBlock(1, 128, 256);
        assertBlock(2, 256, 300);
        assertEnd();
        // Percent is truncated: 128/300 gives 42 and 256/300 gives 85.
        assertEquals(Arrays.asList(
                "onOtaStatus {\"status\":16,\"percent\":42,\"realSize\":128,\"totalSize\":300}",
                "onOtaStatus {\"status\":16,\"percent\":85,\"realSize\":256,\"totalSize\":300}",
                "onOtaStatus {\"status\":16,\"percent\":100,\"realSize\":300,\"totalSize\":300}"), events);
        events.clear();

        // Asking for block 1 rewinds the sender to it, as if the device had requested it again.
        api.setOtaPreRetransmitSeq(1);
        idle(60); // one tick of waiting
        assertEquals(0, packets.size());
        // Block 0 is not repeated: sending resumes at block 1, then the end packet follows.
        idle(3 * 60);
        assertBlock(1, 128, 256);
        assertBlock(2, 256, 300);
        assertEnd();
        assertEquals(0, packets.size());

        // About 5 s with nothing from the device ends the transfer with status 0 and zeroed
        // progress, and a further second shows no more packets.
        idle(5000);
        assertEquals("onOtaStatus {\"status\":0,\"percent\":0,\"realSize\":0,\"totalSize\":300}",
                events.get(events.size() - 1));
        idle(1000);
        assertEquals(0, packets.size());
    }

    @Test
    public void aMeshThatTakesNothingTimesOut() {
        // BLE transport with no mesh connection: no packet can be sent
        api.otaUpdate(dir.getPath() + "/", "fw.bin", 0);
        // 11 s pass without a single packet, and the run reports status 11.
        idle(11000);
        assertEquals(Arrays.asList("onOtaStatus {\"status\":11,\"percent\":0,\"realSize\":0,\"totalSize\":300}"), events);
        assertEquals(0, packets.size());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertBlock(int seq, int from, int to) {
        // Byte 1 of a block is left 0; the data starts at byte 2.
        byte[] data = new byte[2 + to - from];
        data[0] = (byte) seq;
        System.arraycopy(firmware, from, data, 2, to - from);
        assertPacket(253, data, packets.remove(0));
    }

    private void assertEnd() {
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // The CRC32 is written as its four little-endian bytes after the two-byte block count.
        int value = (int) crc.getValue();
        // end: [2][block count 3][CRC32]
        assertPacket(252, new byte[]{2, 3, 0, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)},
                packets.remove(0));
    }

    /** A mesh packet to every device: [3][broadcast address][command][payload]. */
    private static void assertPacket(int command, byte[] payload, byte[] packet) {
        // The first six bytes are the broadcast header and command; the payload is everything
        // after them.
        assertArrayEquals(new byte[]{3, -1, -1, -1, -1, (byte) command}, Arrays.copyOf(packet, 6));
        assertArrayEquals(payload, Arrays.copyOfRange(packet, 6, packet.length));
    }
}
