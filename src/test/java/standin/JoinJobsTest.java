/*
 * These tests join a mesh and count its devices, switch to another mesh, scan for meshes and new
 * devices, and follow Bluetooth going off and on. A last test checks that a central join which
 * times out falls back to advertising. Each test sends JS calls and device events through run and
 * checks the packets the devices receive and the events sent to JS. LIGHT2 and OFFICE_ADV describe
 * a second mesh and its central.
 */
package standin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrirex.connectedmesh.lib.MeshService;

import org.junit.Test;

/** J3 join a mesh, J4 scans, J42 Bluetooth off/on, and the central-join fallback (issue 9). */
public class JoinJobsTest extends AppTestBase {
    private static final String LIGHT2 = "00:95:69:44:55:66";
    /** Mesh 84281096 (homeid 08 07 06 05), its central 00:95:69:44:55:66, one device. */
    private static final String OFFICE_ADV = "02010611ffb905c0ff820807060566554469950001";

    @Test
    public void j3JoinCountsDevicesAndWrongPasswordLeaves() {
        String out = joinMesh();
        assertTrue(out, out.contains("device " + LIGHT + " got 0120"));
        assertTrue(out, out.contains("event onMeshStatus {\"data\":\"1\"}"));
        // the mesh has 2 devices; both answer the ping (mac, vaddr, app id, version)
        out = run("send " + LIGHT + " 01020000000000000200", "wait 600",
            "send " + LIGHT + " 0311223344FF33221169950055667788010001020304",
            "send " + LIGHT + " 0311223344FF44332211AA00A1A2A3A4010001020304");
        assertTrue(out, out.contains("event deviceNum {\"data\":\"2\"}"));
        assertTrue(out, out.contains("event pingNum {\"data\":\"1\"}"));
        // load 1 follows right after the last expected ping answer.
        assertTrue(out, out.contains("event pingNum {\"data\":\"2\"}\nevent load {\"data\":\"1\"}"));
        // switching to another mesh rejoins there; its device refuses the password
        out = run("PlBleApi.switchNet [\"84281096\",\"123456789\",\"office\",true]", "wait 400",
            "device " + LIGHT2 + " light2 " + OFFICE_ADV, "send " + LIGHT2 + " 022001");
        assertTrue(out, out.contains("device " + LIGHT + " disconnected"));
        assertTrue(out, out.contains("device " + LIGHT2 + " got 0120"));
        // A refused password is reported as mesh status 9, and the phone then disconnects.
        assertTrue(out, out.contains("event onMeshStatus {\"data\":\"9\"}"));
        assertTrue(out, out.contains("device " + LIGHT2 + " disconnected"));
    }

    @Test
    public void j4ScansFindNetworksAndNewDevices() {
        // stopScanNet must follow the advertisement, or the found homeid would not be reported.
        String out = run("PlBleApi.scanNet []", "device " + LIGHT2 + " light2 " + OFFICE_ADV, "PlBleApi.stopScanNet [1]");
        assertTrue(out, out.contains("event onHomeidFound {\"data\":\"[{\\\"homeid\\\":\\\"84281096\\\""));
        out = run("PlBleApi.scanDevice []",
            "device 00:95:69:77:88:99 newlamp 0201060effb905c0ff09000000001100220033",
            "PlBleApi.scanStopDevice []");
        assertTrue(out, out.contains("event onDiscoverableDeviceFound {\"data\":\"{\\\"btAddr\\\":\\\"00:95:69:77:88:99\\\""));
        assertTrue(out, out.contains("\\\"level\\\":17,\\\"apperance\\\":34"));
    }

    @Test
    public void j42BluetoothOffAndOnThenTheMeshRejoins() {
        joinMesh();
        String out = run("bluetooth off", "wait 500");
        assertTrue(out, out.contains("device " + LIGHT + " disconnected"));
        // Status 0 is the last thing printed after Bluetooth goes off.
        assertTrue(out, out.endsWith("event onMeshStatus {\"data\":\"0\"}\n"));
        // on: MainActivity binds the mesh service again; the JS side joins again on onServiceConnected
        out = run("bluetooth on", "wait 500", "PlBleApi.joinNet []",
            "device " + LIGHT + " light 0201060affb905c0ff8201020304", "send " + LIGHT + " 022000");
        assertTrue(out, out.contains("event onServiceConnected"));
        assertTrue(out, out.contains("device " + LIGHT + " got 0120"));
        assertTrue(out, out.endsWith("event onMeshStatus {\"data\":\"1\"}\n"));
    }

    /** Issue 9: the central join that times out advertises homeid + the phone's MAC (copied from index 0). */
    @Test
    public void centralJoinTimeoutFallsBackToPeripheral() {
        run("PlBleApi.API_set_mesh_info [\"67305985\",\"5678\",\"home\",true]");
        // The join is started on the service singleton directly, not through a JS call.
        MeshService.getInstance().API_join_mesh();
        // Waiting 3100 ms lets the central join time out before the device answers the
        // advertisement.
        String out = run("device " + LIGHT2 + " light2 " + OFFICE_ADV, "wait 3100", "send " + LIGHT2 + " 0101");
        assertFalse(out, out.contains("error"));
        assertTrue(out, out.contains("device " + LIGHT2 + " connected to the phone"));
        assertTrue(out, out.contains("event onMeshStatus {\"data\":\"1\"}"));
    }
}
