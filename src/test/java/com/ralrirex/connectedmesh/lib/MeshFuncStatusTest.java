/*
 * Feeds hand-built mesh PDUs straight into MeshFunc.funcDataHandler and checks which MeshCallback
 * method fires and with which decoded fields. setUp registers a recording callback on the
 * MeshService singleton. tearDown clears that callback and sets libCaclStatus back to true,
 * because both are shared state that would otherwise carry into later tests.
 */
package com.ralrirex.connectedmesh.lib;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Received mesh data events, as MeshCommon hands them to MeshFunc.funcDataHandler, reach the
 * registered MeshCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshFuncStatusTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        MeshService.getInstance().API_register_mesh_callback(new MeshCallback() {
            @Override
            public void onLevelStatus(byte src_type, byte[] addr, byte unit, short target) {
                // Only the first four address bytes are printed, and target is masked to an
                // unsigned value, so 0x8000 prints as 32768 rather than -32768.
                events.add("level " + src_type + " " + Arrays.toString(Arrays.copyOf(addr, 4)) + " " + unit + " " + (target & 0xffff));
            }

            @Override
            public void onVendorDataReceived(byte src_type, byte[] addr, byte unit, short opcode, byte[] payload, List<Integer> groupList) {
                // addr and groupList are concatenated as references, so a null from the handler
                // shows as the text "null".
                events.add("upload " + src_type + " " + addr + " " + unit + " " + opcode + " " + Arrays.toString(payload) + " " + groupList);
            }
        });
    }

    @After
    public void tearDown() {
        MeshService.getInstance().mCallback = null;
        MeshService.libCaclStatus = true;
    }

    @Test
    public void levelStatusFromDeviceReachesCallback() {
        //[3][dst vaddr][0x20] [ctrl 0][unit mask 1][unit 0][addr type 1][src vaddr 11223344] [LEVEL_STATUS 868][level 0x8000]
        byte[] pdu = {3, 0x11, 0x22, 0x33, 0x44, 0x20, 0, 1, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, 0x64, 0x03, 0x00, (byte) 0x80};
        // The opcode bytes 0x64 0x03 are read little-endian: 0x0364 = 868. The source address type
        // byte 1 comes out as src_type 1, and the vaddr bytes appear as 17, 34, 51, 68.
        MeshFunc.getInstance().funcDataHandler((byte) 0, pdu, (short) pdu.length, false);

        assertEquals(Arrays.asList("level 1 [17, 34, 51, 68] 0 32768"), events);
    }

    @Test
    public void commandFromOtherDeviceIsUploadedWhenLibDoesNotCalculate() {
        // With the library not calculating status itself, a received command is expected to be
        // passed up as vendor data rather than handled.
        MeshService.libCaclStatus = false;
        //a broadcast OnOff set unack (834) to on from vaddr 11223344
        byte[] pdu = {3, -1, -1, -1, -1, 0x20, 0, 1, 0, 0, 1, 0x11, 0x22, 0x33, 0x44, 0x42, 0x03, 1};
        // Opcode 0x42 0x03 is 0x0342 = 834, and the single trailing byte 1 becomes the payload;
        // address and group list are reported as null.
        MeshFunc.getInstance().funcDataHandler((byte) 0, pdu, (short) pdu.length, true);

        assertEquals(Arrays.asList("upload 1 null 0 834 [1] null"), events);
    }

    @Test
    public void publicSensorReportWithNoCallbackIsDropped() {
        // No callback is registered, and the test has no assertion: it passes as long as handling
        // this sensor report throws nothing.
        MeshService.getInstance().mCallback = null;
        //[3][dst vaddr][CHANNEL_MAC 20][sender mac][0x20][ctrl 0][opcode][unit 0][addr type 2][src mac] [1116][sensor 3, 2 bytes]
        byte[] pdu = {3, 0x11, 0x22, 0x33, 0x44, 20, 1, 2, 3, 4, 5, 6, 0x20, 0, 0, 0, 0, 2, 6, 5, 4, 3, 2, 1, 0x5C, 0x04, 3, 2, 1, 2};
        // First argument 1 here versus 0 in the other tests, with the PDU carrying MAC-style
        // addresses; the opcode 0x5C 0x04 is 0x045C = 1116.
        MeshFunc.getInstance().funcDataHandler((byte) 1, pdu, (short) pdu.length, false);
    }
}
