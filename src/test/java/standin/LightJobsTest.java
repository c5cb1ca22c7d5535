/*
 * These tests control the light of a joined mesh: on/off, level, colour temperature, colour,
 * cached state, limits and modes. Each test joins the mesh, and usually lets the light answer a
 * ping so it is in the device list. It then runs JS calls and the light's replies, and checks the
 * phone's packets and the JS events. TO_LIGHT and TO_GROUP5 are the packet starts that every check
 * extends with an opcode and its parameters. The light's values go on the wire little-endian: 1000
 * is E8 03.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J9-J15: the light's on/off, level, colour temperature, colour, cached state, limits and modes. */
public class LightJobsTest extends AppTestBase {
    /** The light (vaddr 0A 0B 0C 0D, mac LIGHT, one CTL unit in group 5) answers the phone's ping. */
    private static final String PING = "03112233442000010000010A0B0C0D0300"
        + "0100010002000300332211699500" + "010120" + "0400008088130000" + "00";
    /** What the light sends to the phone's vaddr; its opcode and parameters follow. */
    private static final String TO_PHONE = "03112233442000010000010A0B0C0D";
    /** A status the light publishes on the public channel with its mac; its opcode and parameters follow. */
    private static final String PUBLIC = "03FFFFFFFF14332211699500200001000002332211699500";
    /** The start of a packet from the phone to the light, unit 0 (mask 1). */
    private static final String TO_LIGHT = "device " + LIGHT + " got 030A0B0C0D20000100000111223344";
    /**
     * The start of a packet from the phone to group 5, where the light's unit sits.
     */
    private static final String TO_GROUP5 = "device " + LIGHT + " got 03FFFFFFFF20010105000111223344";
    /** The light's address, as JS passes it. */
    private static final String ADDR = "[10,11,12,13]";

    /**
     * The ping answer puts the light into the device list, so later group statuses and cached
     * calls have a unit to update.
     */
    private String joinWithLight() {
        joinMesh();
        return run("send " + LIGHT + " " + PING);
    }

    /**
     * On failure, the message shows the missing part and the whole output.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in:\n" + out, out.contains(part));
        }
    }

    private static int count(String out, String part) {
        // The pattern is quoted, so characters like '.' are matched literally. The limit -1 keeps
        // the trailing empty part: "a got b got " splits into 3 parts, giving 2; without -1 it
        // would give 1.
        return out.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void j9OnOff() {
        joinWithLight();
        String out = run("PlBleApi.onoffGet [" + ADDR + ",0]",
            "send " + LIGHT + " " + PUBLIC + "420301",
            "PlBleApi.onoffSet [[],0,false,0,0,1]",
            "PlBleApi.multiControl [[12,4,51,34,17,105,149,0,1,0,66,3,0]]",
            "PlBleApi.onoffSetWithAppearanceGroup [5,true,0,0,7,1,false,[1]]");
        // The group on/off packet carries 00 07 00 after its value: the appearance 7 from the
        // call.
        has(out, TO_LIGHT + "4003\n", TO_GROUP5 + "4103010000000000000700\n",
            "event onOnoffStatus {\"data\":\"{\\\"srcType\\\":2,\\\"addr\\\":[51,34,17,105,-107,0],\\\"unitIndex\\\":0,\\\"onoff\\\":1,",
            "device " + LIGHT + " got 03FFFFFFFF200407000001112233440C043322116995000100420300",
            "\\\"unitIndex\\\":0,\\\"onoff\\\":0,");
        // Three packets from four commands; onoffSet with an empty address sends nothing.
        assertEquals(out, 3, count(out, " got "));
        // one command for many devices (control mode 3) from a source with mac and uid
        out = run("send " + LIGHT + " 03112233442003" + "0B000004060504030201AABB" + "0401440301");
        // Bytes 06 05 04 03 02 01 of the source come through as addr in that order.
        has(out, "event onOnoffStatus {\"data\":\"{\\\"srcType\\\":4,\\\"addr\\\":[6,5,4,3,2,1],");
        // the second segment of a packet is lost; the next packet comes whole in two segments
        out = run("send " + LIGHT + " 0404210800000000000000FF", "send " + LIGHT + " 040421031122334420000100",
            "send " + LIGHT + " 04042200010A0B0C0D440301");
        has(out, "event onOnoffStatus {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[10,11,12,13,0,0],");
    }

    /** onoffSetWithAutoGroup cut the group to (byte): with 16-bit groups, group 300 was sent to group 44. */
    @Test
    public void autoOnGroupKeepsItsNumber() {
        joinMesh();
        String out = run("PlBleApi.setGroupSceneUnit16 [true]", "PlBleApi.onoffSetWithAutoGroup [300,true,0,0,0]",
            "PlBleApi.setGroupSceneUnit16 [false]");
        // Group 300 is 0x012C and goes out as 2C 01. A cast to byte would have made it 44 (0x2C).
        has(out, "got 03FFFFFFFF200B012C01000111223344490301");
    }

    @Test
    public void j10Level() {
        joinWithLight();
        String out = run("PlBleApi.levelSet [" + ADDR + ",0,1000,0,0,1]",
            "send " + LIGHT + " " + PUBLIC + "6203E803",
            "PlBleApi.levelSetGroup [5,2000,0,0,0]",
            "PlBleApi.levelSetWithAppearance [" + ADDR + ",0,1000,0,0,7,1,[1]]",
            "PlBleApi.levelSetWithAppearanceGroup [5,2000,0,0,7,1,[1]]");
        // 1000 is E8 03 and 2000 is D0 07 on the wire.
        has(out, TO_LIGHT + "6103E803", TO_LIGHT + "6103E8030000000000000700\n", TO_GROUP5 + "6103D0070000000000000700\n",
            "event onLevelStatus {\"data\":\"{\\\"srcType\\\":2,\\\"addr\\\":[51,34,17,105,-107,0],\\\"unitIndex\\\":0,\\\"level\\\":1000}\"}",
            TO_GROUP5 + "6203D007",
            "event onLevelStatus {\"data\":\"{\\\"srcType\\\":1,\\\"unitIndex\\\":0,\\\"level\\\":2000}\"}");
    }

    /** The Kelvin group calls sent the non-Kelvin opcodes (924, 927) before the mend. */
    @Test
    public void j11ColourTemperature() {
        joinWithLight();
        String out = run("PlBleApi.ctlSet [" + ADDR + ",0,1000,5000,0,0,0,1]",
            "send " + LIGHT + " " + PUBLIC + "9203E80388130000",
            "PlBleApi.ctlKelvinSetGroup [5,1000,3000,0,0,0,0]",
            "PlBleApi.ctlKelvinTemperatureSetGroup [5,4000,0,0,0]",
            "PlBleApi.ctlKelvinTemperatureDeltaSetGroup [5,100,0]");
        // 5000 is 88 13, 3000 is B8 0B, 4000 is A0 0F, and 100 goes out as 64 00 00 00.
        has(out, TO_LIGHT + "9103E8038813",
            "event onCTLStatus {\"data\":\"{\\\"srcType\\\":2,\\\"addr\\\":[51,34,17,105,-107,0],\\\"unitIndex\\\":0,"
                + "\\\"lightness\\\":1000,\\\"temperature\\\":5000,\\\"deltaUv\\\":0}\"}",
            TO_GROUP5 + "B103E803B80B",
            "event onCTLKelvinStatus {\"data\":\"{\\\"srcType\\\":1,\\\"unitIndex\\\":0,\\\"lightness\\\":1000,\\\"temperature\\\":3000,",
            TO_GROUP5 + "B503A00F",
            TO_GROUP5 + "B80364000000");
    }

    @Test
    public void j12Colour() {
        joinWithLight();
        String out = run("PlBleApi.hslSet [" + ADDR + ",0,4096,8192,12288,1]",
            "send " + LIGHT + " " + PUBLIC + "D203001000200030",
            "PlBleApi.hslSetAll [0,100,200,300,0]");
        // 4096, 8192 and 12288 are 00 10, 00 20 and 00 30. hslSetAll's 100, 200 and 300 are 64 00,
        // C8 00 and 2C 01.
        has(out, TO_LIGHT + "D103001000200030",
            "event onHSLStatus {\"data\":\"{\\\"srcType\\\":2,\\\"addr\\\":[51,34,17,105,-107,0],\\\"unitIndex\\\":0,"
                + "\\\"lightness\\\":4096,\\\"hue\\\":8192,\\\"saturation\\\":12288}\"}",
            "got 03FFFFFFFF20000100000111223344D2036400C8002C01",
            "event onHSLStatus {\"data\":\"{\\\"srcType\\\":1,\\\"unitIndex\\\":0,\\\"lightness\\\":100,\\\"hue\\\":200,\\\"saturation\\\":300}\"}");
    }

    /** setDeviceCtl passed its ackType on as deltaUv before the mend: deltaUv came back as 1. */
    @Test
    public void j13CachedState() {
        joinWithLight();
        String out = run("PlBleApi.setDeviceCtl [\"" + LIGHT + "\",0,2000,3000,1]",
            "PlBleApi.allDevicesStatus []",
            "PlBleApi.setDeviceSceneToggle [\"" + LIGHT + "\",0,3]",
            "PlBleApi.getDeviceSceneToggle [\"" + LIGHT + "\",0]",
            "PlBleApi.getDeviceSceneToggle [\"00:95:69:11:22:99\",0]");
        // The values come from the app's cache: a MAC it does not know gives -1.
        has(out, "\\\"level\\\":2000,", "\\\"temperature\\\":3000,", "\\\"deltaUv\\\":0,", "return 3\n", "return -1\n");
        // Nothing is sent to the mesh.
        assertFalse(out, out.contains(" got "));
    }

    @Test
    public void j14LightLimits() {
        joinWithLight();
        String out = run("PlBleApi.lightDefaultTransitionTimeGet [" + ADDR + ",0]",
            "send " + LIGHT + " " + TO_PHONE + "550300E8030000",
            "PlBleApi.lightLevelRangeSet [" + ADDR + ",0,10,500,1]",
            "send " + LIGHT + " " + TO_PHONE + "5A03000A00F401",
            "PlBleApi.lightTemperatureRangeSetGroup [5,3000,8000,0]",
            "send " + LIGHT + " " + TO_PHONE + "840600B80B401F",
            "PlBleApi.powerupStateSet [" + ADDR + ",0,[1,2,3],1]",
            "send " + LIGHT + " " + TO_PHONE + "5F03010203");
        // 10 and 500 go out as 0A 00 and F4 01; 3000 and 8000 go out as B8 0B and 40 1F.
        has(out, TO_LIGHT + "5103\n",
            "event onLightDefaultTransitionTimeChanged {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[10,11,12,13,0,0],\\\"status\\\":0,"
                + "\\\"min\\\":0,\\\"max\\\":0,\\\"time\\\":1000}\"}",
            TO_LIGHT + "57030A00F401",
            "event onLightnessRangeChanged {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[10,11,12,13,0,0],\\\"status\\\":0,"
                + "\\\"min\\\":10,\\\"max\\\":500,",
            TO_GROUP5 + "8206B80B401F",
            "event onTemperatureRangeChanged {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[10,11,12,13,0,0],\\\"status\\\":0,"
                + "\\\"min\\\":3000,\\\"max\\\":8000,",
            TO_LIGHT + "5C03010203",
            "event onPowerupStateChanged {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[10,11,12,13,0,0],\\\"unit\\\":0,\\\"opcode\\\":0,"
                + "\\\"data\\\":[2,3],\\\"status\\\":1,");
    }

    @Test
    public void j15LightModes() {
        joinWithLight();
        String point = "\"{\\\"func\\\":1,\\\"transitionTime\\\":10,\\\"waitTime\\\":20,\\\"value\\\":[1,2,3]}\"";
        String out = run("PlBleApi.lightModeConfigSet [" + ADDR + ",1,2,[" + point + "],1]",
            "PlBleApi.lightModeConfigSet [" + ADDR + ",1,2,[" + point + "," + point + "],1]",
            "PlBleApi.lightModeConfigGet [" + ADDR + ",1]",
            "send " + LIGHT + " " + TO_PHONE + "040601020304",
            "PlBleApi.lightModeStatusGet [" + ADDR + "]",
            "send " + LIGHT + " " + TO_PHONE + "0906010203");
        // The two-point set writes each point as 01 01 02 03 0A 00 14 00: transitionTime 10 is 0A
        // 00 and waitTime 20 is 14 00.
        has(out, TO_LIGHT + "0106010202010102030A001400010102030A001400\n",
            TO_LIGHT + "000601\n",
            "event onLightModeCfgStatus {\"data\":\"{\\\"srcType\\\":1,\\\"addr\\\":[10,11,12,13,0,0],\\\"unit\\\":0,\\\"opcode\\\":0,"
                + "\\\"data\\\":[1,2,3,4],",
            TO_LIGHT + "0506\n",
            "\\\"status\\\":1,\\\"running\\\":2,\\\"index\\\":3,");
        // Three packets: the first set, with a single point, sends nothing.
        assertEquals(out, 3, count(out, " got "));
    }

    /** A group CTL packet from another device (8-bit groups) changes the units of its group only. */
    @Test
    public void groupStatusFromAnotherDevice() {
        joinWithLight();
        // The first packet is addressed to group 6 and the second to group 5; only the second
        // changes the light's unit.
        String out = run("send " + LIGHT + " 03FFFFFFFF200101060001A1A2A3A49203E80388130000",
            "PlBleApi.allDevicesStatus []",
            "send " + LIGHT + " 03FFFFFFFF200101050001A1A2A3A49203D00710270000",
            "PlBleApi.allDevicesStatus []");
        // After the group 6 packet the light keeps its ping values. After the group 5 packet it
        // holds 2000 and 10000, which is 10 27 on the wire.
        has(out, "\\\"level\\\":32768,\\\"temperatureMax\\\":65535,\\\"temperature\\\":5000,",
            "event onCTLStatus {\"data\":\"{\\\"srcType\\\":1,\\\"unitIndex\\\":0,\\\"lightness\\\":2000,"
                + "\\\"temperature\\\":10000,\\\"deltaUv\\\":0}\"}",
            "\\\"level\\\":2000,\\\"temperatureMax\\\":65535,\\\"temperature\\\":10000,");
    }
}
