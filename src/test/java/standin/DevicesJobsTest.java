/*
 * These tests add devices to the mesh, remove, reset and re-address them, keep the device list and
 * move devices to another mesh. Each test joins through joinMesh or shows a light, then runs JS
 * calls and device packets through run. The assertions check the hex packets the phone sends, the
 * events JS receives and, through advertised, what the phone advertises. advertised reaches into
 * the mesh library's singleton with reflection and reads the last data from the Robolectric shadow
 * of its advertiser.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.le.AdvertiseData;

import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;

/**
 * J5-J8: adding devices, removing / resetting / re-addressing them, the device list, moving devices
 * to another mesh. The mesh device 01 02 03 04 answers through LIGHT with status packets addressed
 * to the phone (11 22 33 44).
 */
public class DevicesJobsTest extends AppTestBase {
    /** Header of a ctrlMode-0 status from device 01 02 03 04 to the phone, opcode and params follow. */
    private static final String FROM_DEVICE = "send " + LIGHT + " 031122334420000100000101020304";
    /** Ping status (opcode 3) of LIGHT: 2 units, unit 0 CTL in groups 0 and 5, unit 1 on/off in group 1. */
    private static final String PING_LIGHT = FROM_DEVICE + "0300010001020100020033221169950002012102040000808813000002000100";
    /** Ping status of 00:AA:11:22:33:44 (vaddr 05 06 07 08), one on/off unit. */
    private static final String PING_SWITCH = "send " + LIGHT
        + " 0311223344200001000001050607080300010001020100020044332211AA00010100020000";

    /** What the phone last advertised (manufacturer data), as hex. */
    private static String advertised() throws Exception {
        // the advertiser the mesh library holds (its singleton keeps the one of the first app booted)
        Field field = MeshCommon.class.getDeclaredField("mBTAdvertiser");
        // The field is private, so access has to be opened before get.
        field.setAccessible(true);
        // Shadow.extract returns the Robolectric shadow that records what the advertiser was
        // given.
        PhoneAdvertiserShadow advertiser = Shadow.extract(field.get(MeshCommon.getInstance()));
        AdvertiseData data = advertiser.getLastAdvertisingData();
        // Takes the manufacturer data stored under key 0 and turns it into a hex string.
        return Util.byte2HexStr(data.getManufacturerSpecificData().get(0));
    }

    @Test
    public void addDevices() throws Exception {
        joinMesh();
        String out = run("device 00:95:69:AA:BB:01 new 0201060affb905c0ff8200000000",
            "PlBleApi.addSingleDevice [\"00:95:69:AA:BB:01\"]", "send 00:95:69:AA:BB:01 022200");
        // homeid, password, rssi A6, checksum of homeid and password
        assertTrue(out, out.contains("device 00:95:69:AA:BB:01 got 01220102030435363738A6E400"));
        assertTrue(out, out.contains("event onDeviceAddStatus {\"data\":\"{\\\"addr\\\":\\\"00:95:69:AA:BB:01\\\",\\\"status\\\":0,"));

        out = run("device 00:95:69:AA:BB:02 new 0201060affb905c0ff8200000000",
            "PlBleApi.addSingleDeviceLevel [\"00:95:69:AA:BB:02\",2]", "send 00:95:69:AA:BB:02 020305");
        assertTrue(out, out.contains("device 00:95:69:AA:BB:02 got 0103010203043536373800000000"));
        // The device's reply 02 03 05 is reported with status 5.
        assertTrue(out, out.contains("\\\"addr\\\":\\\"00:95:69:AA:BB:02\\\",\\\"status\\\":5,"));

        run("PlBleApi.addAllDevice []");
        // The advertisement for adding all devices ends with FF 21 and then the same homeid,
        // password, rssi and checksum as the single add.
        assertTrue(advertised(), advertised().endsWith("FF210102030435363738A6E400"));
        out = run("PlBleApi.addAllDeviceStop []", "wait 5500");
        // Within 5.5 s of the stop, the phone sends LIGHT a packet starting 01 20, the same start
        // that the join checks.
        assertTrue(out, out.contains("device " + LIGHT + " got 0120"));
    }

    @Test
    public void removeResetReaddress() throws Exception {
        joinMesh();
        String out = run("PlBleApi.deleteDevice [[1,2,3,4],0,0]", FROM_DEVICE + "370000",
            "PlBleApi.deleteDevice [[],0,0]", "PlBleApi.deleteDeviceNoExit [[1,2,3,4],1]");
        // The two deletes differ in one byte after the header and in the last byte, 00 for
        // deleteDevice and 01 for deleteDeviceNoExit.
        assertTrue(out, out.contains("got 0301020304200001000001112233443500353637380000\n"));
        // The 4-byte address is reported padded to 6 bytes with zeros.
        assertTrue(out, out.contains("event onDeviceDeleted {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[1,2,3,4,0,0],\\\"status\\\":0}\"}"));
        assertTrue(out, out.contains("got 0301020304200001000001112233443400353637380001\n"));
        // Exactly two packets go out, so deleteDevice with an empty address sends nothing.
        assertEquals(out, 2, out.split(" got ").length - 1);

        out = run("PlBleApi.exitDevice [[1,2,3,4]]", FROM_DEVICE + "330000",
            "PlBleApi.setReconfigKeepSetting [[1,2,3,4]]", FROM_DEVICE + "7900",
            "PlBleApi.set3rdBtaddr [[1,2,3,4],[1,2,3,4,5,6],3]", FROM_DEVICE + "70000066554433221100");
        assertTrue(out, out.contains("got 030102030420000100000111223344300001\n"));
        assertTrue(out, out.contains("event onDeviceExited "));
        assertTrue(out, out.contains("got 0301020304200001000001112233447800\n"));
        assertTrue(out, out.contains("event onReconfigKeepSettingStatus "));
        // The new address [1,2,3,4,5,6] is sent as 01..06, followed by 03.
        assertTrue(out, out.contains("got 0301020304200001000001112233446F0001020304050603\n"));
        // The reply bytes 66 55 44 33 22 11 are reported in the same order as the decimal values
        // 102..17.
        assertTrue(out, out.contains("\\\"newAddr\\\":[102,85,68,51,34,17]"));

        // reset: the device's MAC advertised with type 7, a 7th byte 01
        run("PlBleApi.resetDevice [[51,34,17,105,149,0]]");
        // [51,34,17,105,149,0] is 33 22 11 69 95 00 in hex.
        assertTrue(advertised(), advertised().endsWith("FF07332211699500" + "01"));
    }

    @Test
    public void exitDeviceTouch() {
        String touchData = "72616C7269726578546F75636844617461"; // "ralrirexTouchData"
        // The light must be seen before exitDeviceTouch can reach it.
        String out = run("device " + LIGHT + " light 0201060affb905c0ff8201020304",
            "PlBleApi.exitDeviceTouch [[51,34,17,105,149,0]]", "wait 300",
            "send " + LIGHT + " " + touchData + "00112233445566778899AABBCCDDEEFF", "wait 100",
            "send " + LIGHT + " 72616C7269726578546F7563684F4B"); // "ralrirexTouchOK"
        assertTrue(out, out.contains("got 72616C7269726578546F7563685072655374617274\n")); // "ralrirexTouchPreStart"
        assertTrue(out, out.contains("got 72616C7269726578546F7563685374617274")); // "ralrirexTouchStart" + key
        assertTrue(out, out.contains("event onTouchStatus {\"data\":\"{\\\"status\\\":1,\\\"btAddr\\\":\\\"55:44:33:22:11:00\\\"}\"}"));
    }

    @Test
    public void deviceList() {
        joinMesh();
        String out = run(PING_LIGHT, PING_SWITCH, FROM_DEVICE + "0100341202020400030001020000",
            "PlBleApi.allDevicesGroup []", "PlBleApi.allDevicesStatus []", "PlBleApi.allDevicesStatus []",
            "PlBleApi.getDeviceBean [\"00:95:69:11:22:33\"]",
            "PlBleApi.isFuncSupport [67305985,1,2,0,0]", "PlBleApi.isFuncSupport [67305985,1,4,0,0]",
            "PlBleApi.getApperance [1,2,1]");
        assertTrue(out, out.contains("event allDevicesGroup {\"data\":\"{\\\"00:95:69:11:22:33\\\":[{\\\"unit\\\":0,\\\"groups\\\":[0,5]},"
            + "{\\\"unit\\\":1,\\\"groups\\\":[1]}],\\\"00:AA:11:22:33:44\\\":[{\\\"unit\\\":0,\\\"groups\\\":[]}]}\"}"));
        assertTrue(out, out.contains("\\\"functionId\\\":4,\\\"level\\\":32768,"));
        // Two allDevicesStatus calls give a single event.
        assertEquals(out, 1, out.split("event allDevicesStatus").length - 1);
        assertTrue(out, out.contains("return {\"btAddrStr\":\"00:95:69:11:22:33\""));
        // The two isFuncSupport calls differ only in their third argument: 2 gives 1 and 4 gives
        // 0. 67305985 is 0x04030201, device 01 02 03 04 read little-endian. 4660 is 0x1234, the
        // bytes 34 12 of the status just sent.
        assertTrue(out, out.contains("return 1\nreturn 0\nreturn 4660\n"));

        out = run("PlBleApi.removeDevice [[\"00:AA:11:22:33:44\"]]", "PlBleApi.allDevices []",
            "PlBleApi.API_clear_list []", "PlBleApi.allDevices []");
        assertTrue(out, out.contains("\\\"btAddrStr\\\":\\\"00:95:69:11:22:33\\\""));
        assertFalse(out, out.contains("00:AA:11:22:33:44"));
        // After removeDevice and API_clear_list, the list is empty.
        assertTrue(out, out.endsWith("event allDevices {\"data\":\"[]\"}\n"));
    }

    @Test
    public void welcomeClearsTheListOnlyWhenTold() {
        joinMesh();
        // The packet 02 20 00 clears the device list only after setlibClearList [true]; with
        // false, the pinged light stays in the list.
        String out = run(PING_LIGHT, "PlBleApi.setlibClearList [false]", "send " + LIGHT + " 022000",
            "PlBleApi.allDevices []", "PlBleApi.setlibClearList [true]", "send " + LIGHT + " 022000",
            "PlBleApi.allDevices []");
        assertTrue(out, out.contains("event allDevices {\"data\":\"[{\\\"btAddrStr\\\":\\\"00:95:69:11:22:33\\\""));
        assertTrue(out, out.endsWith("event allDevices {\"data\":\"[]\"}\n"));
    }

    @Test
    public void changeMesh() {
        joinMesh();
        // 16909060 is 0x01020304 and goes out little-endian as 04 03 02 01; "1234" goes out as
        // ASCII 31 32 33 34.
        String out = run("PlBleApi.changeMesh [[1,2,3,4],3,\"16909060\",\"1234\",0,0]",
            "PlBleApi.changeMeshGroup [5,3,\"16909060\",\"1234\",0,1]");
        // delay 3, new homeid 04 03 02 01, password "1234", rssi 0
        assertTrue(out, out.contains("got 0301020304200001000001112233447C0003040302013132333400\n"));
        assertTrue(out, out.contains("got 03FFFFFFFF200101050001112233447B0003040302013132333400\n"));

        out = run("PlBleApi.apiMeshSwitchPrepareRandom []", "PlBleApi.apiMeshSwitchPrepare [[1,2,3,4],\"16909060\",\"1234\"]",
            "PlBleApi.apiMeshSwitchPrepare [[],\"16909060\",\"1234\"]", "PlBleApi.apiMeshSwitchStart [[1,2,3,4],1,5]",
            "send " + LIGHT + " 0311223344122D010203040233221169950000");
        // Three parts means exactly two packets: prepare with an empty address sends nothing.
        String[] sent = out.split("device " + LIGHT + " got ");
        assertEquals(out, 3, sent.length);
        // step 1 with the new key and name, step 2 with role and parent, one identify for both
        assertTrue(out, sent[1].matches("0301020304112D1122334401(\\w{8})040302010431323334\n"));
        // The 24 characters before the key run up to step byte 01, so substring(24, 32) is the key
        // from step 1. The length 37 is 24 + 8 + "0105\n".
        assertEquals(out, "0301020304112D1122334402" + sent[1].substring(24, 32) + "0105\n", sent[2].substring(0, 37));
        assertTrue(out, out.contains("event onMeshSwitchResult {\"data\":\"{\\\"addr\\\":\\\"00:95:69:11:22:33\\\",\\\"status\\\":0,\\\"subOp\\\":2}\"}"));
    }
}
