/*
 * Starts the app and checks its first answers to the JS side. It then joins the mesh and checks
 * the broadcast on/off packet the light receives.
 */
package standin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: the app starts, the JS side initialises it and its first calls are answered. */
public class StartTest extends AppTestBase {
    @Test
    public void appComesUp() {
        String out = run("PlBleApi.plIsNotch []", "PlBleApi.getVersion []", "PlBleApi.isStartService []");
        assertTrue(out, out.contains("event isNotch {\"data\":\"0\"}"));
        assertTrue(out, out.contains("event version {\"data\":\"1.0\"}"));
        assertTrue(out, out.contains("return 1"));
    }

    @Test
    public void joinsMeshAndSwitchesLightOn() {
        String out = joinMesh();
        assertTrue(out, out.contains("event onMeshStatus {\"data\":\"1\"}"));
        out = run("PlBleApi.onoffSet [[255,255,255,255],0,true,0,0,0]");
        // The packet goes to FF FF FF FF from the phone's address 11 22 33 44, the source the
        // other tests expect by default.
        assertTrue(out, out.contains("device " + LIGHT + " got 03FFFFFFFF2000010000011122334442030100"));
    }
}
