package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mesh service: sends the app's commands into the mesh through the central or the peripheral role.
 */
public class MeshService extends Service {
    private static final String TAG;
    /**
     * 0 routes commands through the central role and 1 through the peripheral role. With any other
     * value, the role-routed sends do nothing.
     */
    public static int join_mode;
    public static long startTime;
    public static byte[] pwd;
    public static byte[] own_vAddr;
    /**
     * Each broadcast or OTA frame copies 4 bytes from here at offset 1.
     */
    public static final byte[] broadcast_addr;
    public static final byte[] broadcast_mac_addr;
    public static boolean libClearList;
    public static boolean syncTimeGetByAdv;
    public static int sendAppearance;
    public static String test_func;
    public static int nearbyRssiLimit;
    public static boolean scanRawAdv;
    private BluetoothAdapter mBTAdapter;
    /**
     * The synchronized wrapper guards single calls only. Code that iterates over the list or
     * checks then gets, as setAllOffLine does, is not atomic.
     */
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<>());
    public boolean enableFingerPrint = false;


    /**
     * apiTagFind
     *
     * @param tag_de_addr   The destination address of the tags device
     * @param repeat_num    Repeated number of counts
     * @param interval_time The time interval between two tags
     */
    public boolean apiTagFind(byte[] tag_de_addr, byte repeat_num, byte interval_time) {
        if (!isAbleToSendData()) {
            return false;
        }

        // The frame is 19 bytes: [0]=3, [1..4] broadcast address, [5]=17, [6]=0x4A, [7..10] own
        // virtual address, [11..16] tag address, [17] repeat count, [18] interval. tag_de_addr
        // must hold at least 6 bytes, and only the first 6 are copied.
        byte[] nextData = new byte[15 + 4];
        nextData[0] = 3;
        System.arraycopy(broadcast_addr, 0, nextData, 1, 4);
        nextData[5] = 17;
        nextData[6] = (byte) 0x4A;
        System.arraycopy(own_vAddr, 0, nextData, 7, 4);
        System.arraycopy(tag_de_addr, 0, nextData, 11, 6);
        nextData[17] = repeat_num;
        nextData[18] = interval_time;

        mesh_send_data(nextData);
        return true;
    }

    public boolean apiOtaConfig(byte[] dstAddr, boolean isProvisioner, boolean fastReboot, boolean encrypt) {
        boolean ret = false;
        byte[] nextData = new byte[207];
        byte immediately = 0;
        short offset = 0;

        // The do/while(false) lets each failed check break straight to the common exit. ret turns
        // true only after dstAddr is present and is 4 or 6 bytes long.
        do {
            if (!isAbleToSendData() || dstAddr == null || (4 != dstAddr.length && 6 != dstAddr.length)) {
                break;
            }
            ret = true;
            PlLog.d(TAG, "apiOtaConfig " + isProvisioner + ", " + fastReboot + ", " + encrypt);
            offset = 1;
            // The opcode depends on role and reboot mode: provisioner 0x06/0x07, other 0x09/0x0A.
            // Fast reboot always adds one to the base value.
            if (isProvisioner) {
                if (fastReboot) {
                    nextData[0] = 0x07;
                } else {
                    nextData[0] = 0x06;
                }
            } else {
                if (fastReboot) {
                    nextData[0] = 0x0A;
                } else {
                    nextData[0] = 0x09;
                }
            }
            System.arraycopy(own_vAddr, 0, nextData, offset, 4);
            offset += 4;
            // The trailing byte exists only with fast reboot, and it is 1 only when encrypt is
            // also set. Example: provisioner, fast reboot, no encrypt gives [0x07, vaddr x4, 0]
            // with offset 6. Without fast reboot, offset stops at 5.
            if (fastReboot) {
                if (encrypt) {
                    immediately = 1;
                }
                nextData[offset] = immediately;
                offset += 1;
            }
        } while (false);

        if (ret) {
            // A 6-byte dstAddr is sent as a Bluetooth MAC target and a 4-byte one as a mesh
            // address. Only the first offset bytes of the 207-byte buffer are handed on, and both
            // calls use type 22.
            if (6 == dstAddr.length) {
                (getInstance()).API_send_btmac_profile_data(dstAddr, nextData, offset, (byte) 22);
            } else {
                (getInstance()).API_send_profile_data(dstAddr, nextData, offset, (byte) 22);
            }
        }

        return ret;
    }


    public void apiSetFingerPrintEnable(boolean bEnable) {
        PlLog.d(TAG, "apiSetFingerPrintEnable " + bEnable);
        enableFingerPrint = bEnable;
    }

    public void apiClearFingerPrint(String product) {
        PlLog.d(TAG, "apiClearFingerPrint " + product);
        FingerPrint.getInstance().clearFingerPrint(product);
    }

    public boolean apiGetFingerPrint() {
        if (!isAbleToSendData()) {
            return false;
        }

        // The local command is [1, 0x42]. A join_mode other than 0 or 1 sends nothing, but the
        // method still returns true.
        byte[] buf = new byte[2];
        buf[0] = 1;
        buf[1] = 0x42;

        // join_mode 0: central role, 1: peripheral role
        if (join_mode == 0) {
            (PlMeshCentral.getInstance()).sendBtData(buf);
        } else if (1 == join_mode) {
            (PlMeshPeripheral.getInstance()).sendBtData(buf);
        }
        return true;
    }

    public boolean API_CMD_remove_device(byte[] blockingDeviceAddr) {
        if (!isAbleToSendData() || blockingDeviceAddr == null || is_array_length_invalid(blockingDeviceAddr, 4)) {
            return false;
        }

        // The frame is [0]=3, [1..4] target, [5]=17, [6]=0x04, [7..10] own virtual address,
        // [11..14] the first 4 bytes of pwd. pwd must therefore hold at least 4 bytes.
        byte[] nextData = new byte[15];

        nextData[0] = 3;
        System.arraycopy(blockingDeviceAddr, 0, nextData, 1, blockingDeviceAddr.length);

        nextData[5] = 17;
        nextData[6] = 0x04;
        System.arraycopy(own_vAddr, 0, nextData, 7, 4);

        System.arraycopy(pwd, 0, nextData, 11, 4);

        mesh_send_data(nextData);
        return true;
    }

    public boolean apiGetOwnBtAddr() {
        if (!isAbleToSendData()) {
            return false;
        }

        // The local command is [1, 0x06], routed by join_mode in the same way as
        // apiGetFingerPrint.
        byte[] buf = new byte[2];
        buf[0] = 1;
        buf[1] = 0x06;

        if (join_mode == 0) {
            (PlMeshCentral.getInstance()).sendBtData(buf);
        } else if (1 == join_mode) {
            (PlMeshPeripheral.getInstance()).sendBtData(buf);
        }
        return true;
    }

    public boolean apiGetRemoteRssi() {
        if (!isAbleToSendData()) {
            return false;
        }

        // The local command is [1, 0x51], routed by join_mode in the same way.
        byte[] buf = new byte[2];
        buf[0] = 1;
        buf[1] = 0x51;

        if (join_mode == 0) {
            (PlMeshCentral.getInstance()).sendBtData(buf);
        } else if (1 == join_mode) {
            (PlMeshPeripheral.getInstance()).sendBtData(buf);
        }
        return true;
    }

    public boolean apiLinkWatchTimerSet(byte linmWatchIntervalSec) {
        if (!isAbleToSendData()) {
            return false;
        }

        // The local command is [1, 0x53, interval in seconds], 3 bytes in all.
        byte[] buf = new byte[3];
        buf[0] = 1;
        buf[1] = 0x53;
        buf[2] = linmWatchIntervalSec;

        if (join_mode == 0) {
            (PlMeshCentral.getInstance()).sendBtData(buf);
        } else if (1 == join_mode) {
            (PlMeshPeripheral.getInstance()).sendBtData(buf);
        }
        return true;
    }


    public boolean API_ping(byte[] PingDstAddr) {

        if (PingDstAddr == null || is_array_length_invalid(PingDstAddr, 4)) {
            return false;
        }

        // The frame is 10 bytes: [0]=3, [1..4] target, [5]=254, [6..9] own virtual address.
        // Because the target is 4 bytes, the 254 byte always lands at index 5.
        byte nextData[] = new byte[6 + 4];

        nextData[0] = 3;
        System.arraycopy(PingDstAddr, 0, nextData, 1, PingDstAddr.length);
        nextData[PingDstAddr.length + 1] = (byte) 254;
        System.arraycopy(own_vAddr, 0, nextData, 6, 4);

        mesh_send_data(nextData);
        return true;
    }

    public boolean API_CMD_ota_cmd(byte[] nextData1) {

        if (!isAbleToSendData() || nextData1 == null) {
            return false;
        }

        // The header is [0]=3, [1..4] broadcast address, [5]=252, and the payload starts at byte
        // 6. That layout needs broadcast_addr to be exactly 4 bytes. Null is rejected, but an
        // empty payload sends just the header.
        byte[] nextData = new byte[nextData1.length + 6];

        nextData[0] = 3;

        System.arraycopy(broadcast_addr, 0, nextData, 1, broadcast_addr.length);

        nextData[5] = (byte) 252;
        System.arraycopy(nextData1, 0, nextData, 6, nextData1.length);

        mesh_send_data(nextData);
        return true;
    }

    public boolean API_CMD_ota_data(byte[] nextData1) {

        if (!isAbleToSendData() || nextData1 == null) {
            return false;
        }

        // This uses the same layout as API_CMD_ota_cmd, with command byte 253 marking OTA data
        // rather than an OTA command.
        byte[] nextData = new byte[nextData1.length + 6];

        nextData[0] = 3;
        System.arraycopy(broadcast_addr, 0, nextData, 1, broadcast_addr.length);

        nextData[5] = (byte) 253;

        System.arraycopy(nextData1, 0, nextData, 6, nextData1.length);

        mesh_send_data(nextData);
        return true;
    }


    public boolean API_send_user_defined_data_without_vaddr(byte[] dstAddr, byte cmd, byte[] data) {
        if (!isAbleToSendData() || dstAddr == null || is_array_length_invalid(dstAddr, 4) || data == null) {
            Log.e(TAG, "API_send_user_defined_data_without_vaddr fail");
            return false;
        }
        PlLog.d(TAG, "API_send no vaddr, target addr " + Util.byte2HexStr(dstAddr)
                + " " + cmd + " " + Util.byte2HexStr(data));
        // The frame is a 6-byte header, [0]=3, [1..4] target, [5] command, followed by the data
        // unchanged. Empty data gives a 6-byte frame.
        byte[] nextData = new byte[data.length + 6];
        nextData[0] = 3;
        System.arraycopy(dstAddr, 0, nextData, 1, 4);
        nextData[5] = cmd;
        // Only command 0x20 is shifted by sendAppearance, so 0x20 with sendAppearance 2 goes out
        // as 0x22. The sum is cast to a byte and wraps past 0xFF.
        if (0x20 == cmd) {
            nextData[5] = (byte) (cmd + sendAppearance);
        }

        System.arraycopy(data, 0, nextData, 6, data.length);

        mesh_send_data(nextData);
        return true;
    }


    public boolean API_send_user_defined_data(byte[] dstAddr, byte cmd, byte[] data) {

        if (!isAbleToSendData() || dstAddr == null || is_array_length_invalid(dstAddr, 4) || data == null) {
            PlLog.e(TAG, "API_send_user_defined_data fail");
            return false;
        }
        PlLog.d(TAG, "API_send with vaddr, target addr " + Util.byte2HexStr(dstAddr)
                + " " + cmd + " " + Util.byte2HexStr(data));
        byte[] nextData = MeshCommon.makeDataEventLocalCmd(dstAddr, cmd, data);

        mesh_send_data(nextData);
        return true;
    }


    public boolean API_is_in_discoverable(byte[] PairConnectName) {
        boolean is_in_discoverable = false;

        // Any result other than -1 counts as discoverable.
        if (Util.is_device_discoverable(PairConnectName) != -1) {
            is_in_discoverable = true;
        }

        return is_in_discoverable;
    }


    /**
     * Start to scan all the devices and get the HomeID
     *
     * @return PL_OK  is Success Always.
     */
    public int API_scan_homeid(boolean start) {
        PlLog.d(TAG, "API_scan_homeid:" + start);
        (PlMeshCentral.getInstance()).plMeshScan(start, 1);
        return Util.PL_OK;
    }

    /**
     * Start to scan all the devices and get the MAC address of the connectable devices.
     */
    public int API_scan_connectable_dev(boolean start) {
        PlLog.d(TAG, "API_scan_connectable_dev " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 2);
        return Util.PL_OK;

    }

    /**
     * Start to scan all the devices and get the MAC address of the discoverable devices.
     */
    public int API_scan_discoverable_dev(boolean start) {
        PlLog.d(TAG, "API_scan_discoverable_dev " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 3);
        return Util.PL_OK;
    }

    public int API_scan_nearby_dev(boolean start, int rssi) {
        PlLog.d(TAG, "API_scan_nearby_dev " + start + ", " + rssi);

        // The RSSI limit is stored in the static field before scan mode 7 starts.
        nearbyRssiLimit = rssi;
        PlMeshCentral.getInstance().plMeshScan(start, 7);
        return Util.PL_OK;
    }

    /**
     * Scan for the devices of a HomeId.
     */
    public int API_scan_homeid_dev(boolean start) {
        PlLog.d(TAG, "API_scan_homeid_dev " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 4);
        return Util.PL_OK;
    }

    public int scanRawAdvEnable(boolean start) {
        scanRawAdv = start;
        PlLog.d(TAG, "scanRawAdv " + start);
        return Util.PL_OK;
    }

    public int apiGetSyncTimeByAdv(boolean start) {

        // The flag is stored before scan mode 8 starts, and it is cleared again when start is
        // false.
        syncTimeGetByAdv = start;
        PlMeshCentral.getInstance().plMeshScan(start, 8);
        return Util.PL_OK;
    }


    public int scanShareHomeIdResult(boolean start, boolean isRemoteControl) {
        PlLog.d(TAG, "scanShareHomeIdResult " + start + " " + isRemoteControl);
        PlMeshCentral.getInstance().gIsRemoteControlSend = isRemoteControl;//set this flag before scanning
        PlMeshCentral.getInstance().plMeshScan(start, 5);
        return Util.PL_OK;
    }

    public int scanMeshDevies(boolean start) {

        PlLog.d(TAG, " scanMeshDevies " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 6);
        return Util.PL_OK;

    }

    public int API_central_connect_dev(BluetoothDevice device) {
        // The mode is forced to central, so every later command is routed through PlMeshCentral.
        // The remote address is recorded before the connect starts.
        join_mode = 0;
        MeshCommon.MeshRemoteAddr = device.getAddress();
        PlLog.e(TAG, "API_central_connect_dev " + device.getAddress());
        PlMeshCentral.getInstance().connect(device);
        return Util.PL_OK;
    }


    public boolean API_is_mesh_supported() {
        if (mBTAdapter != null) {
            return true;
        }

        return false;
    }

    public boolean API_CMD_send_pwm(byte[] mDevAddress, byte[] RMVPWM_VALUE) {

        // Both the address and the PWM value are checked against length 4 before use. The value
        // travels as the data of local command 162.
        if (!isAbleToSendData() || mDevAddress == null || is_array_length_invalid(mDevAddress, 4) || RMVPWM_VALUE == null || is_array_length_invalid(RMVPWM_VALUE, 4)) {
            return false;
        }

        byte[] nextData = MeshCommon.makeDataEventLocalCmd(mDevAddress, (byte) 162, RMVPWM_VALUE);
        mesh_send_data(nextData);

        return true;
    }

    public static void set_filelog_level(int set_log_level) {
        Util.g_filelog_level = set_log_level;
    }

    public int composGet(byte[] DstAddr, int unit_mask) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            unit_mask = genUnitMask(unit_mask);
            MeshFunc.getInstance().composGet(DstAddr, unit_mask, false, 0);
            ret = Util.PL_OK;

        } while (false);

        return ret;
    }

    public int composGetGroup(byte GroupId) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            MeshFunc.getInstance().composGet(null, 0, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int ping(byte[] DstAddr) {
        // The default is PL_INPUT_ERR, so a bad address is reported as an input error. The join
        // check runs first, so an unjoined mesh reports PL_MESH_NOT_JOINED even when the address
        // is also bad.
        int ret = Util.PL_INPUT_ERR;

        do {
            if (!isAbleToSendData()) {
                ret = Util.PL_MESH_NOT_JOINED;
                break;
            }
            if (DstAddr == null || 4 != DstAddr.length) {
                break;
            }

            // Group-name updates and the storage ping check are stopped before each ping.
            // startTime is stamped just before sending, so it marks when this ping went out.
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(DstAddr, null, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int pingGroup(int GroupId) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(null, null, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int pingAll() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            // The cached device list is emptied only when libClearList is set, and this happens
            // before the broadcast ping goes out.
            if (libClearList) {
                list.clear();
            }
            startTime = System.currentTimeMillis();
            TestLog.writeData(test_func, "#  #   pingAll ");
            MeshFunc.getInstance().ping(broadcast_addr, null, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int ping(byte[] DstAddr, byte test_log_page) {
        byte[] testLogPage = new byte[1];
        testLogPage[0] = test_log_page;
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            if (DstAddr == null || 4 != DstAddr.length) {
                ret = Util.PL_INPUT_ERR;
                break;
            }

            // For a broadcast target, test page 3 keeps the cached devices but marks them all
            // offline. Any other page empties the cache only when libClearList is set.
            if (Util.byte_equal(DstAddr, broadcast_addr, 0, 4)) {
                if (3 == test_log_page) {
                    setAllOffLine();
                } else {
                    if (libClearList) {
                        list.clear();
                    }
                }
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(DstAddr, testLogPage, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int pingGroup(int GroupId, byte test_log_page) {
        byte[] testLogPage = new byte[1];
        testLogPage[0] = test_log_page;
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(null, testLogPage, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int ping(byte[] DstAddr, byte test_log_page, short sn) {
        // The payload is the page byte followed by sn written at offsets 1 and 2, 3 bytes in all.
        byte[] testLogPage = new byte[3];
        testLogPage[0] = test_log_page;
        Util.short2byte(sn, testLogPage, 1);
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            // Unlike the 2-argument overload, this one does not check DstAddr for null or length
            // before the broadcast comparison.
            if (Util.byte_equal(DstAddr, broadcast_addr, 0, 4)) {
                if (3 == test_log_page) {
                    setAllOffLine();
                } else {
                    if (libClearList) {
                        list.clear();
                    }
                }
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(DstAddr, testLogPage, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int pingGroup(int GroupId, byte test_log_page, short sn) {
        byte[] testLogPage = new byte[3];
        testLogPage[0] = test_log_page;
        Util.short2byte(sn, testLogPage, 1);
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(null, testLogPage, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public void setAllOffLine() {
        int i = 0;

        // The size and the list are read again on every pass. If entries vanish between the size
        // check and get, the exception ends the loop rather than escaping the method.
        while (i < (getInstance()).API_get_list().size()) {
            try {
                DeviceBean device = (DeviceBean) (getInstance()).API_get_list().get(i);
                device.online = false;
                i++;
            } catch (IndexOutOfBoundsException e) {
                PlLog.d(TAG, "setAllOffLine ");
                break;
            }
        }
    }

    /**
     * The low-power broadcast targets broadcast_mac_addr rather than broadcast_addr.
     */
    public int pingLowPowerAll() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().pingLowPower(broadcast_mac_addr);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int pingLowPower(byte[] DstAddr) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().pingLowPower(DstAddr);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int lowPowerGoSleep(byte[] DstAddr, int sleepTime) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            // sleepTime is narrowed to a short, so values above 32767 wrap.
            MeshFunc.getInstance().lowPowerGoSleep(DstAddr, (short) sleepTime);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int  testCountClear() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            TestLog.writeData(test_func, "##testCountClear");
            MeshFunc.getInstance().testCounterClear(broadcast_addr, false);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int testCountAdd(short value) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            // Valid counts are 0 to 200, because a negative value cannot size the array below.
            // Every byte carries the count itself: 5 becomes {5,5,5,5,5}, and 0 sends an empty
            // payload.
            if (value > 200) {
                ret = Util.PL_INPUT_ERR;
                break;
            }

            byte[] add = new byte[value];
            for (int i = 0; i < value; i++) {
                add[i] = (byte) value;
            }
            MeshFunc.getInstance().testCounterAdd(broadcast_addr, add, false);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int testCountGet() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            TestLog.writeData(test_func, "##testCountGet ");

            MeshFunc.getInstance().testCounterGet(broadcast_addr, false);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public void dbgClear(byte[] target) {
        MeshFunc.getInstance().dbgClear(target);
    }

    public void dbgGet(byte[] target) {
        MeshFunc.getInstance().dbgGet(target);
    }

    /**
     * If bit 31 is set, the low 16 bits are taken as the mask itself: 0x80000005 gives 0x0005,
     * while 0x8000F000 gives 0xFFFFF000. Otherwise a value not already in units mode is read as a
     * unit index, so index 3 gives 0x8. Java shifts use only the low 5 bits, so index 33 also
     * gives 0x2.
     */
    public int genUnitMaskSupportUnits(int unit_mask) {
        if (0 != (unit_mask & 0x80000000)) {
            // keep the low 16 bits, sign-extended
            unit_mask = (short) unit_mask;
        } else if (!isUnitsMode(unit_mask)) {
            unit_mask = 1 << unit_mask;
        }

        return unit_mask;
    }

    public int onoffSet(byte[] DstAddr, int unit_mask, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffSet " + on + ", unitIndex " + unit_mask);

            if (!isAbleToSendData()) {
                break;
            }

            // The same mask conversion is used by onoffSetGroupWithUnit, before the unit flag is
            // ORed in.
            unit_mask = genUnitMaskSupportUnits(unit_mask);

            MeshFunc.getInstance().onoffSet(DstAddr, unit_mask, (byte) (on ? 1 : 0), value, step, lum_time, false, false, null, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int onoffSetGroup(int GroupId, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffSetGroup " + GroupId + ", " + on);

            if (!isAbleToSendData()) {
                break;
            }

            // This local list holds the single group ID, and it hides the device list field of the
            // same name.
            List<Integer> list = new ArrayList<>();
            list.add(GroupId);

            MeshFunc.getInstance().onoffSet(null, 0, (byte) (on ? 1 : 0), value, step, lum_time, false, true, list, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int onoffSetGroupWithUnit(int GroupId, int unit_mask, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffSetGroup " + GroupId + ", " + on);

            if (!isAbleToSendData()) {
                break;
            }

            List<Integer> list = new ArrayList<>();
            list.add(GroupId);

            unit_mask = genUnitMaskSupportUnits(unit_mask);

            // 0x20000000 flags the mask as a unit mask
            MeshFunc.getInstance().onoffSet(null, unit_mask | 0x20000000, (byte) (on ? 1 : 0), value, step, lum_time, false, true, list, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int onoffSetGroups(List<Integer> list, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().onoffSet(null, 0, (byte) (on ? 1 : 0), value, step, lum_time, false, true, list, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int onoffToggle(byte[] DstAddr, int unit_mask, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffToggle ");

            if (!isAbleToSendData()) {
                break;
            }

            // Toggle and composGet go through genUnitMask, not genUnitMaskSupportUnits, so the
            // bit-31 form is not handled here.
            unit_mask = genUnitMask(unit_mask);

            MeshFunc.getInstance().onoffToggle(DstAddr, unit_mask, 0, 0, lum_time, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    public int onoffToggleGroup(int GroupId, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffToggleGroup " + GroupId);
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().onoffToggle(null, 0, 0, 0, lum_time, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }
}
