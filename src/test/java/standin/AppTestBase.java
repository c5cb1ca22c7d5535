package standin;

import com.talrelor.oversea.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The app as the start runs it: MainApplication, MainActivity launched, the JS side's plBleInit and
 * the user allowing the permissions. A test feeds console lines (see AppHost) and reads what they
 * printed: "event ..." lines, "device <mac> got <hex>" lines, "return ..." lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class,
    shadows = {ServiceStarter.class, DeviceGattShadow.class, PhoneGattServerShadow.class, PhoneAdvertiserShadow.class})
public abstract class AppTestBase {
    protected final AppHost host = new AppHost();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void startApp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        console = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        host.boot();
        run("PlBleApi.plBleInit []", "allow");
    }

    @After
    public void stopApp() {
        System.setOut(console);
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The mesh device that {@link #joinMesh()} joins through. */
    protected static final String LIGHT = "00:95:69:11:22:33";

    /**
     * Joins mesh 67305985 (homeid 01 02 03 04) as central through LIGHT, which welcomes the phone and
     * gives it the virtual address 11 22 33 44. Returns what the join printed.
     */
    protected String joinMesh() {
        return run("PlBleApi.saveJoinMethod [2]",
            "PlBleApi.API_set_mesh_info [\"67305985\",\"5678\",\"home\",true]",
            "PlBleApi.joinNet []",
            "device " + LIGHT + " light 0201060affb905c0ff8201020304",
            "send " + LIGHT + " 022000",
            "send " + LIGHT + " 010a11223344");
    }

    /** Runs the lines; returns what they printed. */
    protected String run(String... lines) {
        int from = printed.size();
        for (String line : lines) {
            host.run(line);
        }
        return new String(printed.toByteArray(), from, printed.size() - from, StandardCharsets.UTF_8);
    }
}
