/*
 * Checks groups, names, scenes, advanced scenes, schedules, clock, astro clock and dynamic
 * settings. Each test matches the exact bytes the light got from a PlBleApi call, then feeds the
 * light's reply and checks the JS event it raises. Every test joins the mesh first. Outgoing
 * packets are matched as the TO or ALL prefix followed by opcode and data, and replies built by
 * reply swap the two addresses.
 */
package standin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J16-J22: groups, names, scenes, advanced scenes, schedules and clock, astro clock, dynamic / day-night. */
public class ScenesJobsTest extends AppTestBase {
    /**
     * The target device address, spliced into the argument array of the calls.
     */
    private static final String A = "[1,2,3,4]";
    /** What the phone sends to device 01 02 03 04 (unit 0), up to its opcode. */
    private static final String TO = "device " + LIGHT + " got 03010203042000010000011122334" + "4";
    /**
     * The same prefix as TO, but sent to the broadcast address FF FF FF FF.
     */
    private static final String ALL = "device " + LIGHT + " got 03FFFFFFFF2000010000011122334" + "4";

    /** Device 01 02 03 04 answers the phone (unit 0) with an opcode and its data, in hex. */
    private String reply(String opAndData) {
        return run("send " + LIGHT + " 031122334420000100000101020304" + opAndData);
    }

    /**
     * Asserts that every part occurs in out, naming the missing part and the whole transcript on
     * failure.
     */
    private static void has(String out, String... parts) {
        for (String p : parts) {
            assertTrue(p + " in\n" + out, out.contains(p));
        }
    }

    @Test
    public void groups() {
        joinMesh();
        String out = run("PlBleApi.addGroups [" + A + ",0,5]", "PlBleApi.addGroups [[],0,6]",
            "PlBleApi.setGroups [" + A + ",0,[5,6]]");
        has(out, TO + "1800050100", TO + "130060");
        // addGroups with an empty address sends nothing, so no packet adds group 6.
        assertFalse(out, out.contains("1800060100"));
        has(reply("1900" + "0005" + "0100"), "event onGroupStatus", "\\\"groupId\\\":5");
        // 67305985 is 0x04030201, the address 01 02 03 04 read little-endian; even so, the delete
        // goes to the broadcast address.
        has(run("PlBleApi.delGroupsAll [\"67305985\",0,5]"), ALL + "1B00050100", "event onGroupStatus");
    }

    @Test
    public void names() {
        joinMesh();
        // The hex after the opcodes is the text passed in: 6B69746368656E for kitchen, 68616C6C
        // for hall after its length 04, and 6C616D70 for lamp.
        has(run("PlBleApi.meshNameSetAll [\"kitchen\"]", "PlBleApi.groupNameSetAll [5,1,\"hall\"]",
                "PlBleApi.deviceNameSet [" + A + ",\"lamp\"]", "PlBleApi.getNextGroupNameVersion [5]"),
            ALL + "3E006D5F6B69746368656E", ALL + "48000501000468616C6C", TO + "44006C616D70", "return 2");
        has(reply("4500" + "00" + "6C616D70"), "event onDeviceNameChanged", "lamp");
        // The name status carries group 0005, version 0200 (2) and a 4-byte name, and version 2 is
        // what groupNameManagementGet then reports.
        has(reply("4A00" + "0005" + "0200" + "04" + "6B696473"), "event onGroupNameChanged", "kids");
        has(run("PlBleApi.groupNameManagementGet [\"67305985\"]"), "\\\"name\\\":\\\"kids\\\",\\\"version\\\":2");
        // Deleting group 5 also drops its stored name, so kids no longer appears.
        String out = run("PlBleApi.delGroupsAll [\"67305985\",0,5]", "PlBleApi.groupNameManagementGet [\"67305985\"]");
        has(out, "event groupNameManagementGet");
        assertFalse(out, out.contains("kids"));
    }

    @Test
    public void scenes() {
        joinMesh();
        has(run("PlBleApi.sceneAdd [" + A + ",0,7,0,0,1]", "PlBleApi.sceneDel [" + A + ",0,7,1]",
                "PlBleApi.sceneRecall [" + A + ",0,7,0,0,0]", "PlBleApi.sceneStatusGet [" + A + ",0,7]"),
            TO + "020307000000000000", TO + "060307", TO + "0C0307000000000000", TO + "0A0307");
        has(reply("2B03" + "0007" + "0100" + "AA"), "event onSceneGetStatus");
        has(reply("0503" + "0007"), "event onSceneRegStoreStatus", "\\\"sceneId\\\":7");
        has(reply("0903" + "0007"), "event onSceneRegDeleteStatus", "\\\"sceneId\\\":7");
        // A multi-command packet (control mode 4): source TLV, then TLV 14 "group 5 recalls scene 7".
        has(run("send " + LIGHT + " 03112233442004" + "0700000101020304" + "060E0500" + "0C0307"),
            "\\\"sceneId\\\":7");
        // the same from a source with mac and uid
        has(run("send " + LIGHT + " 03112233442004" + "0B000004010203040506AABB" + "060E0500" + "0C0307"),
            "\\\"sceneId\\\":7");
    }

    @Test
    public void advancedScenes() {
        joinMesh();
        has(run("PlBleApi.advancedSceneGet [" + A + "]", "PlBleApi.advancedSceneControl [" + A + ",[1,2]]",
                "PlBleApi.advancedSceneGetChanged [" + A + "]"),
            TO + "1203", TO + "14030102", TO + "2903");
        has(reply("1603" + "0102"), "event onAdvancedSceneStatus");
        has(reply("2A03"), "event onAdvancedSceneChanged");
    }

    @Test
    public void schedulesAndClock() {
        joinMesh();
        // 2024-03-01 was a Friday (5); Calendar months go out zero-based.
        has(run("PlBleApi.timeSet [" + A + ",0,2024,3,1,12,30,15,5,8,0]", "PlBleApi.timeGet [" + A + ",0]",
                "PlBleApi.scheduleGet [" + A + ",0]", "PlBleApi.scheduleOnoff [" + A + ",0,1,0,1]"),
            TO + "9204E80702010C1E0F050800000000", TO + "9004", TO + "C004", TO + "C1040100");
        // The status carries month 02 and is reported as month 3, undoing the zero-based shift.
        has(reply("9404" + "00E80702010C1E0F05"), "event onTimeStatus", "2024", "\\\"month\\\":3");
        StringBuilder list = new StringBuilder("C804");
        // Ten identical schedule records, each expected to come out with hour 7.
        for (int i = 0; i < 10; i++) {
            list.append("01007F071E00" + "00000000000000" + "016400");
        }
        has(reply(list.toString()), "event onScheduleList", "\\\"hour\\\":7");
    }

    @Test
    public void astroClock() {
        joinMesh();
        // 121.5 and 31.25 go out as little-endian IEEE floats: 0x42F30000 becomes 0000F342 and
        // 0x41FA0000 becomes 0000FA41.
        has(run("PlBleApi.astroSet [" + A + ",0,false,1,8,121.5,31.25,0,1]", "PlBleApi.astroGet [" + A + ",0]",
                "PlBleApi.astroRegGet [" + A + ",0,0]"),
            TO + "F10401080000F3420000FA4100", TO + "F004", TO + "F50400");
        has(reply("F404" + "000002" + "0000F342" + "0000FA41" + "08"), "event onAstroStatus", "121.5", "31.25");
        // The 0A00 in the record is 10 little-endian, reported as offsetMinute.
        has(reply("F904" + "0001" + "000A000200" + "000000000000"), "event onAstroRegStatus", "\\\"offsetMinute\\\":10");
    }

    @Test
    public void dynamicAndDayNight() {
        joinMesh();
        // The day/night times go out as 16-bit little-endian words: 360 is 6801, 1080 is 3804, 300
        // is 2C01, 1200 is B004, 420 is A401 and 1000 is E803.
        has(run("PlBleApi.dynamicGet [" + A + ",0]", "PlBleApi.dynamicFastSet [" + A + ",0,1,1]",
                "PlBleApi.dynamicDayNightSet [" + A + ",0,360,1080,300,1200,420,1000,1]",
                "PlBleApi.dynamicDayNightGet [" + A + ",0]"),
            TO + "0105", TO + "FA0401", TO + "FD04680138042C01B004A401E803", TO + "FC04");
        // Both statuses reuse the same six words, so 1080 appears decoded in each event.
        has(reply("0505" + "010203" + "680138042C01B004A401E803"), "event onDynamicStatus", "1080");
        has(reply("0005" + "01" + "680138042C01B004A401E803"), "event onDayNightStatus", "1080");
        // Group 5 is told to switch dynamics on (control mode 1, one group).
        has(run("send " + LIGHT + " 0311223344200101050001" + "01020304" + "0305" + "01"), "event onDynamicGroupSet", "\\\"groupList\\\":[5],\\\"enable\\\":1");
    }
}
