package standin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrelor.oversea.MainActivity;

import java.util.regex.Pattern;

import org.junit.Test;

/**
 * J23-J30: sensors, control targets, vendor messages, ping/RSSI/battery, beacons, tags,
 * fingerprint, gateway IP. The device 01:02:03:04:05:06 is addressed by its mac ([1,2,3,4,5,6]) or,
 * once pinged in, by its virtual address 55 66 77 88; it answers through LIGHT.
 */
public class SensorsJobsTest extends AppTestBase {
    private static final String MAC = "[1,2,3,4,5,6]";
    private static final String VADDR = "[85,102,119,136]";
    /** Its ping status: basic (2 units), restore (unit 0 ctl 1000), status (ctl off), sensor 0x42, vendor TLV 0x30. */
    private static final String PING_STATUS = "send " + LIGHT + " 03FFFFFFFF20000100000155667788" + "0400"
        + "1000" + "0100010202010300" + "060504030201" + "02"
        + "0908" + "0400E80388130000"
        + "0901" + "0400000088130000"
        + "0505" + "42000000"
        + "0330" + "AABB";

    /** A packet the app sent to the device by its mac (the phone's own mac in between varies). */
    private static void assertSentToMac(String out, String opcodeAndParams) {
        assertTrue(out, Pattern.compile("device " + LIGHT + " got 03FFFFFFFF14010203040506200001000002[0-9A-F]{12}"
            + opcodeAndParams + "\n").matcher(out).find());
    }

    /** The device's status packet from its mac. */
    private static String reply(String opcodeAndParams) {
        return "send " + LIGHT + " 03FFFFFFFF200001000002010203040506" + opcodeAndParams;
    }

    /** JSON text as it shows inside an event's data string ('x' for \"x\"). */
    private static String json(String quoted) {
        return quoted.replace("'", "\\\"");
    }

    private static String zeros(int bytes) {
        return new String(new char[bytes * 2]).replace('\0', '0');
    }

    @Test
    public void j23Sensors() {
        joinMesh();
        String out = run("PlBleApi.sensorSettingSensitivitySet [" + MAC + ",0,66,300,1]", reply("5404" + "00" + "42" + "01" + "2C01"));
        assertSentToMac(out, "5804422C01");
        assertTrue(out, out.contains(json("'sensorProperty':66,'onoff':1,'sensitivity':300")));
        // the active limit status always holds 10 records of 13 bytes
        out = run("PlBleApi.sensorMotionActiveLimitGet [" + MAC + ",0]",
            reply("6B04" + "0001" + "01" + "6400" + "060504030201" + "0800121E" + zeros(9 * 13)));
        assertSentToMac(out, "6704");
        assertTrue(out, out.contains("event onSensorMotionActiveLimit") && out.contains(json(
            "'limits':[{'type':1,'luxLimit':100,'mac':[6,5,4,3,2,1],'startHour':8,'startMinute':0,'endHour':18,'endMinute':30}]")));
        assertFalse(run("PlBleApi.sensorSettingGet [[],0,66]").contains(" got "));
    }

    @Test
    public void j24ControlTargetsAndRelationships() {
        joinMesh();
        String out = run("PlBleApi.clientControlTargetSet [" + MAC + ",0,1,[1,2,3,4,5,6,7],1]", reply("4405" + "00" + "01" + "01020304050607"),
            "PlBleApi.setRelationship [" + MAC + ",1,[6,5,4,3,2,1]]");
        assertSentToMac(out, "410501" + "01020304050607");
        assertTrue(out, out.contains(json("'status':0,'controlType':1,'controlTarget':[1,2,3,4,5,6,7]")));
        assertSentToMac(out, "940001" + "060504030201");
    }

    @Test
    public void j25VendorMessages() {
        joinMesh();
        // vendor opcodes go out less 0x8000
        String out = run("PlBleApi.vendorSend [" + MAC + ",0,32769,[1,2,3]]", reply("0180" + "0A0B"));
        assertSentToMac(out, "0100" + "010203");
        assertTrue(out, out.contains("event onVendorDataReceived") && out.contains(json("'opcode':-32767,'data':[10,11]")));
        out = run("PlBleApi.getStatusChangeHistory [" + MAC + "]", reply("8100" + "060504030201" + "4203" + "0100" + "00102030"));
        assertSentToMac(out, "8000");
        assertTrue(out, out.contains(json("'changeHistory':[{'addr':[6,5,4,3,2,1],'opcode':834,'value':1,'utcTime':807407616}]")));
    }

    @Test
    public void j26PingRssiBattery() {
        joinMesh();
        String out = run("PlBleApi.ping [" + VADDR + "]", PING_STATUS);
        assertTrue(out, out.contains("device " + LIGHT + " got 0355667788200001000001112233440200\n"));
        assertTrue(out, out.contains("event onPingStatusVendorHandler") && out.contains(json("'type':48,'appId':1")));
        out = run("PlBleApi.getMeshRssi [" + VADDR + "]", "send " + LIGHT + " 03FFFFFFFF122555667788C50A0B0C0D0E0FB0");
        assertTrue(out, out.contains("device " + LIGHT + " got 0355667788112511223344\n"));
        assertTrue(out, out.contains("event onSettingRssiGot {\"data\":\"{\\\"mac\\\":\\\"01:02:03:04:05:06\\\",\\\"setting_rssi\\\":-59}\"}"));
        out = run("PlBleApi.getBattery [" + MAC + "]", reply("8105" + "5A"));
        assertSentToMac(out, "8005");
        assertTrue(out, out.contains(json("'batteryPercent':90")));
        // a ping status with no basic TLV is only logged
        out = run("send " + LIGHT + " 03FFFFFFFF20000100000155667788" + "0400" + "0330AABB");
        assertTrue(out, !out.contains("error") && out.contains("event pingNum"));
        // a Tuya device (app id F105) answers the ping: online, as any other device
        out = run("send " + LIGHT + " 03FFFFFFFF20000100000199887766" + "0300" + "05F1" + "0100" + "0000" + "0000" + "0A0908070605"
            + "01" + "000000", "PlBleApi.getDeviceBean [\"05:06:07:08:09:0A\"]");
        assertTrue(out, out.contains("\"appId\":-3835") && out.contains("\"online\":true"));
    }

    /** A status that arrives before the JS side's plBleInit has set the module is dropped. */
    @Test
    public void statusBeforeTheModuleIsSet() {
        joinMesh();
        MainActivity.init(null);
        String out = run(reply("8105" + "5A"), reply("6A00" + "0102030405065A00000000"), reply("2B03" + "0007" + "0100" + "AA"),
            reply("2C03" + "00"), reply("2D03" + "00"));
        assertFalse(out, out.contains("error"));
    }

    @Test
    public void j27Beacons() {
        joinMesh();
        String out = run("PlBleApi.beaconConfig [" + VADDR + ",100,3,[2,1,6]]", "send " + LIGHT + " 03FFFFFFFF12435566778800",
            "PlBleApi.beaconCheck [" + VADDR + "]", "send " + LIGHT + " 03FFFFFFFF1245556677880164000300020106",
            "PlBleApi.genMeshSetData []");
        assertTrue(out, out.contains("device " + LIGHT + " got 035566778811431122334464000303020106\n"));
        assertTrue(out, out.contains("event onBeaconConfig {\"data\":\"{\\\"addr\\\":[85,102,119,-120],\\\"status\\\":0"));
        assertTrue(out, out.contains("device " + LIGHT + " got 0355667788114511223344\n"));
        assertTrue(out, out.contains("\\\"mode\\\":1,\\\"interval\\\":100,\\\"powerLevel\\\":3,\\\"advData\\\":[2,1,6]"));
        assertTrue(out, out.contains("return {\"data\":[1,2,3,4,"));
        assertFalse(run("PlBleApi.beaconConfig [" + VADDR + ",100,3,[]]").contains(" got "));
    }

    @Test
    public void j28Tags() {
        joinMesh();
        String out = run("PlBleApi.apiTagFind [[1,2,3,4,5,6],5,70]", "send " + LIGHT + " 03FFFFFFFF114B0605040302010A0B0C0D0E0FC4",
            "PlBleApi.scanMTag [true]", "device AA:BB:CC:DD:EE:01 mTag 020106");
        assertTrue(out, out.contains("device " + LIGHT + " got 03FFFFFFFF114A1122334401020304050605BA\n"));
        assertTrue(out, out.contains("event onTagFound {\"data\":\"01:02:03:04:05:06\"}"));
        assertTrue(out, out.contains("event onMTagFound {\"data\":\"{\\\"btAddr\\\":\\\"AA:BB:CC:DD:EE:01\\\""));
    }

    @Test
    public void j29FingerPrint() {
        String deviceNum1 = "send " + LIGHT + " 01020000000000000100", fingerPrint = "send " + LIGHT + " 02420102030405060708";
        run("PlBleApi.setFingerEnable [1]");
        joinMesh();
        // first time: the mesh's fingerprint is saved once every device has answered
        String out = run(deviceNum1, fingerPrint, PING_STATUS, "PlBleApi.exitNet []", "wait 1000");
        assertTrue(out, out.contains("device " + LIGHT + " got 0142\n"));
        // a known mesh: its device list loads from the fingerprint, no device has to answer
        out = joinMesh() + run(deviceNum1, fingerPrint, "PlBleApi.allDevicesStatus []");
        assertTrue(out, out.contains("device " + LIGHT + " got 0142\n"));
        assertTrue(out, out.contains("event load {\"data\":\"1\"}") && out.contains("event allDevicesStatus {\"data\":\"{\\\"01:02:03:04:05:06\\\""));
        out = run("PlBleApi.apiGetFingerPrint []", fingerPrint);
        assertTrue(out, out.contains("device " + LIGHT + " got 0142\n"));
        assertTrue(out, out.contains("event onFingerPrintStatus {\"data\":\"0102030405060708\"}"));
    }

    @Test
    public void j30GatewayIp() {
        joinMesh();
        String out = run("PlBleApi.setIpStatic [" + MAC + ",[192,168,1,10,255,255,255,0,192,168,1,1],0]", reply("C405" + "00"),
            "PlBleApi.getIpInfo [" + MAC + "]", reply("C605" + "C0A8010AFFFFFF00C0A801010808"));
        assertSentToMac(out, "C205" + "C0A8010AFFFFFF00C0A80101" + "00");
        assertTrue(out, out.contains("event onIpSetStatus {\"data\":\"{\\\"srcType\\\":2,\\\"addr\\\":[1,2,3,4,5,6],\\\"status\\\":0}\"}"));
        assertSentToMac(out, "C505");
        assertTrue(out, out.contains("\\\"ip\\\":[-64,-88,1,10,-1,-1,-1,0,-64,-88,1,1,8,8]"));
    }

    /** Sensor statuses: the motion step setting (10 fields after state and on/off) and sensor data TLVs (length counts the type). */
    @Test
    public void sensorStatusesParsed() {
        joinMesh();
        String out = run(reply("6104" + "0201" + "0A00" + "3200" + "0100" + "0200" + "1400" + "0A00" + "0300" + "1E00" + "0400" + "0500"),
            reply("5C04" + "03023412" + "0401010203"));
        assertTrue(out, out.contains(json("'status':2,'enable':1,'step1Time':10,'funcion':50,'step1Level':1,'step1Para1':2,"
            + "'step1Para2':20,'step2Time':10,'step2Level':3,'finalLevel':30,'offDuration':4")));
        assertTrue(out, out.contains(json("'sensorProperty':2,'data':[52,18]")) && out.contains(json("'sensorProperty':1,'data':[1,2,3]")));
    }

    /** Channel data: a registered mesh channel's raw data, and a channel message (control mode 2) from a mac. */
    @Test
    public void channelDataReachesJs() {
        joinMesh();
        String out = run("send " + LIGHT + " 03FFFFFFFF05AABBCC", "PlBleApi.API_register_mesh_data_channel [5]",
            "send " + LIGHT + " 03FFFFFFFF05AABBCC", "send " + LIGHT + " 03FFFFFFFF2002010500020605040302014142");
        assertTrue(out, out.indexOf("event onChannelDataReceived") == out.lastIndexOf("event onChannelDataReceived"));
        assertTrue(out, out.contains("event onChannelDataReceived {\"data\":\"{" + json("'channel':5,'data':[-86,-69,-52]")));
        assertTrue(out, out.contains("event onChannelMsgReceived {\"data\":\"{" + json("'btAddr':'01:02:03:04:05:06','channel':5,'data':[65,66]")));
    }

    /** Issue 9: the restore TLV is read by its own function id, whatever the status TLV set before or after it. */
    @Test
    public void pingStatusRestoreTlvReadByRestoreFunctionId() {
        joinMesh();
        // unit 0 is off, so its level is the restored ctl lightness (1000)
        String out = run("PlBleApi.ping [" + VADDR + "]", PING_STATUS, "PlBleApi.allDevicesStatus []");
        assertTrue(out, out.contains("\\\"unit\\\":0,\\\"functionId\\\":4,\\\"level\\\":1000"));
    }

    /** Issue 9: a sensor setting status updates the sensors of the unit it comes from only. */
    @Test
    public void sensorSettingStatusUpdatesItsOwnUnit() {
        joinMesh();
        run("PlBleApi.ping [" + VADDR + "]", PING_STATUS);
        Pattern unchanged = Pattern.compile("\"property\":66,[^}]*\"sensitivity\":0[,}]");
        // from unit 1, which has no sensors: unit 0's sensor 0x42 keeps sensitivity 0
        String out = run("send " + LIGHT + " 03FFFFFFFF2000010001015566778854040042012C01", "PlBleApi.getDeviceBean [\"01:02:03:04:05:06\"]");
        assertTrue(out, unchanged.matcher(out).find());
        out = run("send " + LIGHT + " 03FFFFFFFF2000010000015566778854040042012C01", "PlBleApi.getDeviceBean [\"01:02:03:04:05:06\"]");
        assertTrue(out, Pattern.compile("\"property\":66,[^}]*\"sensitivity\":300[,}]").matcher(out).find());
    }
}
