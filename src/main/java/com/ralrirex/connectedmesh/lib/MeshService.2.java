package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.Handler;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Arrays;

public class MeshService extends Service {
    private static final String TAG;

    public static byte[] homeid;
    public static byte[] variablePwd; //可变长度密码
    public static byte[] pwd;
    public String btMac = "8B:FC:7F:D0:AB:38";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBTAdapter;

    public static int join_state;

    public static int device_num;

    /**
     * join_mode
     * 0:central
     * 1:peripheral
     */
    public static int join_mode;
    public static boolean flow_control_enable;
    public static boolean need_ask_join_method;
    public static boolean g_is_add_device;
    public static String g_add_device_str;
    public static int deviceAddLevel;
    public boolean g_central_joined = false; //用来标记加网过

    public static boolean peripheral_stop_adv_after_welcome;

    public static final byte[] broadcast_mac_addr;

    private byte rssi = (byte) 0xB0; //-80dbm

    public static boolean connection_st;

    public int getFingerPrintState = 0;

    public MeshCallback mCallback;

    public Handler mHandler = new Handler();
    /**
     * 用来结束discoverableControl控制广播的。
     */
    Runnable runableDiscoverableControlTimeout = new Runnable() {
        @Override
        public void run() {
            MeshCommon.getInstance().stopAdvertise();
            PlLog.d(TAG, "discoverableControl stop");
        }
    };
    /**
     * discoverableControl 控制包内的index字段
     */
    byte discoverableIndex = 0x00;

    Runnable runable_rejoin = new Runnable() {
        @Override
        public void run() {
            API_central_join_mesh();
        }
    };

    Runnable runable_peripheral_rejoin = new Runnable() {
        @Override
        public void run() {
            API_peripheral_join_mesh();
        }
    };

    Runnable runable_auto_rejoin = new Runnable() {
        @Override
        public void run() {
            API_auto_join_mesh();
        }
    };

    Runnable runableGetSyncTime = new Runnable() {
        @Override
        public void run() {
            // The sync request is skipped when no longer connected at run time.
            if (connection_st) {
                apiGetSyncTime();
            }
        }
    };

    public String API_get_mesh_homeid_from_scan(String deviceAddress, byte[] scanRecord) {
        String homeIdStr = null;
        // At least six bytes are needed from the address, since indexes 3 to 5 are compared. Any
        // address or record that does not match returns null.
        byte[] scanRecordTmp = Util.hexStringToBytesInv(deviceAddress);

        /**
         * 扫描的mac中是否有we_share pl_share的homeid
         */
        if (((0x69 == scanRecordTmp[3] && (byte)0x95 == scanRecordTmp[4] && 0x00 == scanRecordTmp[5])
                || ((byte)0xd7 == scanRecordTmp[3] && (byte)0xac == scanRecordTmp[4] && (byte)0xf0 == scanRecordTmp[5])) ) {
            // scanRecord is read up to index i + 6 with i at most 6, so it must hold at least 13
            // bytes. The first matching position wins, and the 4 bytes after the three-byte marker
            // are returned as a decimal string.
            for (int i = 0 ; i < 7; i++) {
                // The expected type byte changes with flow_control_enable, so a scan is only
                // recognised when this flag matches the advertiser's setting.
                byte dataTypeOffset = (byte)(flow_control_enable ? 0xc1 : 0xc0);
                if (dataTypeOffset == scanRecord[i] && (byte)0xff == scanRecord[i + 1] && ((byte)0x82 == scanRecord[i + 2] || (byte)0x01 == scanRecord[i + 2] || 0x02 == scanRecord[i + 2])) {
                    byte[] scanHomeid = new byte[4];
                    scanHomeid[0] = scanRecord[i + 3];
                    scanHomeid[1] = scanRecord[i+4];
                    scanHomeid[2] = scanRecord[i+5];
                    scanHomeid[3] = scanRecord[i+6];

                    return String.valueOf(Util.byte2int(scanHomeid));
                }
            }
        }

        return homeIdStr;
    }


    /**
     * These functions need to be called before creating or joining a mesh.
     */
    /**
     * You can set your own homeid and password to a service
     */
    public boolean API_set_mesh_info(byte[] homeid, byte[] pwd, byte rssi) {
        if (true == is_array_length_invalid(homeid, 4) || true == is_array_length_invalid(pwd, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid) + ", rssi:" + rssi);
        // Values are copied into the existing static arrays rather than assigned, so callers keep
        // ownership of their arguments. Only the first 4 bytes are used.
        System.arraycopy(homeid, 0, MeshService.homeid, 0, 4);
        System.arraycopy(pwd, 0, MeshService.pwd, 0, 4);
        this.rssi = rssi;
        // Clearing variablePwd makes the fixed 4-byte password the one in effect. Resetting
        // g_central_joined makes API_join_mesh use the 3000 ms timeout for this mesh.
        MeshService.variablePwd = null;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidPassword(MeshService.homeid, MeshService.pwd);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(MeshService.homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(MeshService.homeid));
        return true;
    }
    public boolean apiSetVariablePwdMeshInfo(byte[] homeid, byte[] pwd, byte rssi) {
        if (true == is_array_length_invalid(homeid, 4)) {
            return false;
        }
        // Any password of 4 bytes or more is accepted and copied whole. Only the 8-byte form works
        // with genRemoteBeaconMeshSetDataLongPwd.
        if (null == pwd ||  pwd.length < 4) {
            return false;
        }
        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid) + ", rssi:" + rssi);
        System.arraycopy(homeid, 0, MeshService.homeid, 0, 4);
        MeshService.variablePwd = new byte[pwd.length];
        System.arraycopy(pwd, 0, MeshService.variablePwd, 0, pwd.length);
        this.rssi = rssi;
        // The fixed password is zeroed, so API_get_mesh_info and genMeshSetData give zeros in its
        // place while the variable password is active.
        MeshService.pwd[0] = 0;
        MeshService.pwd[1] = 0;
        MeshService.pwd[2] = 0;
        MeshService.pwd[3] = 0;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidVariablePassword(MeshService.homeid, MeshService.variablePwd, MeshService.variablePwd.length);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(MeshService.homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(MeshService.homeid));
        return true;
    }

    /**
     * get the mesh homeid and password.
     *
     * @return
     */
    public byte[] API_get_mesh_info() {
        // Returns 8 bytes, homeid then pwd.
        byte[] data = new byte[8];
        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        return data;
    }

    /**
     * create a network. the homedi,password,rssi must have been correctedly set before creating
     */
    public void API_create_mesh() {
        // Layout is homeid at 0-3, pwd at 4-7 and rssi at 8, with no encryption.
        byte[] data = new byte[9];
        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        data[8] = rssi;
        MeshCommon.getInstance().startIBeaconAdvertise(data, (byte) 13);
        PlLog.d(TAG, "API_create_mesh");
    }

    /**
     * Output layout is the 8 encrypted bytes at 0-7, rssi at 8, and the checksum of the plain
     * bytes at 9-10. Returns null if encryption fails.
     */
    public byte[] genMeshSetData() {
        byte[] temp = new byte[8];
        byte[] data = new byte[11];
        System.arraycopy(homeid, 0, temp, 0, 4);
        System.arraycopy(pwd, 0, temp, 4, 4);

        byte[] encryData = MeshCommon.getInstance().genCreateData(temp, 8);
        if (null == encryData) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }

        System.arraycopy(encryData, 0, data, 0, 8);
        data[8] = rssi;
        short checksum = 0x00;
        // The checksum is taken over the unencrypted homeid and pwd, not over encryData. It is at
        // most 8 * 255 = 2040; for eight bytes of 0x01 it is 8.
        for (int i = 0 ; i < 8; i++) {
            checksum += (temp[i] & 0xff);
        }
        Util.short2byte((short)checksum, data, 9);

        return data;
    }

    public byte[] genMeshSetDataNoSecurity() {
        byte[] data = new byte[12];

        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        // The last four bytes are always zero.
        System.arraycopy(Util.hexStringToBytes("00000000"),0, data, 8, 4);

        return data;
    }

    public byte[] genRemoteBeaconMeshSetData(byte[] flagData) {
        byte[] rawdata = genMeshSetData();
        byte[] data;

        if (null == rawdata) {
            return null;
        }

        // Header is 7 bytes, then rawdata, then the optional flagData. data[0] counts every byte
        // after itself: 11 bytes of rawdata with no flags gives an 18-byte array and data[0] = 17.
        // It is a single byte, so totals above 255 wrap.
        data = new byte[7 + rawdata.length + (null == flagData ? 0 : flagData.length)];
        data[0] = (byte)(6 + rawdata.length + (null == flagData ? 0 : flagData.length));
        data[1] = (byte)0xff;
        Util.short2byte((short)0x05b9, data, 2);
        Util.short2byte((short)0xffc0, data, 4);
        data[6] = (byte)0x21;
        System.arraycopy(rawdata, 0, data, 7, rawdata.length);
        if (null != flagData) {
            System.arraycopy(flagData, 0, data, (7 + rawdata.length), flagData.length);
        }

        PlLog.w(TAG, "genRemoteBeaconMeshSetData " + Util.byte2HexStr(data));

        return data;
    }

    /**
     * Returns null unless variablePwd is exactly 8 bytes. temp holds homeid at 0-3, the password
     * at 4-11, rssi at 12 and the checksum at 13-14, and byte 15 stays zero.
     */
    public byte[] genRemoteBeaconMeshSetDataLongPwd() {
        byte[] data = new byte[31];
        byte[] temp = new byte[16];
        byte[] encTemp;

        if (null == MeshService.variablePwd || 8 != MeshService.variablePwd.length) {
            return null;
        }
        data[0] = 30;
        data[1] = (byte)0xff;
        Util.short2byte((short)0x05b9, data, 2);
        Util.short2byte((short)0xffc0, data, 4);
        data[6] = (byte)0x23;
        System.arraycopy(MeshService.broadcast_mac_addr, 0, data, 7, 6);
        /**
         * 加密偏移和长度
         */
        Util.short2byte((short)0x8e2a, data, 13);
        System.arraycopy(MeshService.homeid, 0, temp, 0, 4);
        System.arraycopy(MeshService.variablePwd, 0, temp, 4, MeshService.variablePwd.length);
        temp[12] = rssi;

        short checksum = 0x00;
        // The checksum covers 13 plain bytes, so it is at most 13 * 255 = 3315 and fits in a
        // short. It must be written before encryption because it sits inside the second 8-byte
        // half.
        for (int i = 0 ; i < 13; i++) {
            checksum += (temp[i] & 0xff);
        }
        Util.short2byte((short)checksum, temp, 13);

        encTemp = MeshCommon.getInstance().genCreateData(temp, 8);
        if (null == encTemp || 8 != encTemp.length) {
            return null;
        }
        System.arraycopy(encTemp, 0, data, 15, 8);

        // The 16 bytes are encrypted as two 8-byte halves, which fill data[15..22] and
        // data[23..30] and end exactly at the 31-byte limit.
        encTemp = MeshCommon.getInstance().genCreateData(Arrays.copyOfRange(temp, 8, 16), 8);
        if (null == encTemp || 8 != encTemp.length) {
            return null;
        }
        System.arraycopy(encTemp, 0, data, 15 + 8, 8);

        PlLog.w(TAG, "genRemoteBeaconMeshSetDataLongPwd " + Util.byte2HexStr(data));

        return data;
    }


    public void API_create_mesh_encry() {
        byte[] data = genMeshSetData();
        if (null == data) {
            return;
        }

        //iBeacon 广播格式

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(data));
        MeshCommon.getInstance().startIBeaconAdvertise(data, (byte)33);
    }

    /**
     * @param cid 如果存在这个参数，则修改,并使用此参数加密，否则为不改变使用缺省参数加密和设置
     * @param pid
     * @return
     */
    public byte[] genMeshSetData(short cid,short pid) {
        byte[] temp = new byte[8];
        byte[] data = new byte[11];
        int  cidPid;
        /**
         * 当配置　cid 和 pid的时候填充下面cid和pid
         * ┏━━━━━━┳━━━━━━┓
         * ┃0~0xffff┃cid       ┃
         * ┣━━━━━━╋━━━━━━┫
         * ┃0~0xffff┃pid       ┃
         * ┗━━━━━━┻━━━━━━┛
         */
        cidPid = ((pid&0xffff)<<16)|(cid&0xffff);
        PlLog.e(TAG,"cidpid "+Integer.toHexString(cidPid)+", "+Integer.toHexString(pid)+", "+Integer.toHexString(pid&0xffff)+", "+Integer.toHexString(((pid&0xffff)<<16))+", "+Integer.toHexString(((pid&0xffff)<<16)|cid));
        System.arraycopy(homeid, 0, temp, 0, 4);
        System.arraycopy(pwd, 0, temp, 4, 4);

        byte[] encryData = MeshCommon.getInstance().genCreateDataCidPid(temp, 8,cidPid);
        if (null == encryData) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }

        System.arraycopy(encryData, 0, data, 0, 8);
        data[8] = rssi;
        short checksum = 0x00;
        for (int i = 0 ; i < 8; i++) {
            checksum += (temp[i] & 0xff);
        }
        Util.short2byte((short)checksum, data, 9);

        return data;
    }


    public void API_create_mesh_encry(short cid, short pid) {
        byte[] data = genMeshSetData(cid,pid);
        if (null == data) {
            return;
        }

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(data));
        MeshCommon.getInstance().startIBeaconAdvertise(data, (byte)36);
    }

    /**
     * 创建mesh,with group add
     * @param group
     */
    public void API_create_mesh_with_groupAdd(int group) {
        // Group layout is the 11 bytes of mesh set data, the value 23 at 11-12, the group at 13
        // and 0xffff at 14-15. Only the low 8 bits of group are kept.
        byte[] data = genMeshSetData();
        if (null == data || data.length != 11) {
            PlLog.e(TAG, "genMeshSetData fail " + (null==data?"null":data.length));
            return ;
        }

        byte[] groupData = new byte[16];
        System.arraycopy(data, 0, groupData, 0, 11);
        Util.short2byte((short)23, groupData, 11);
        groupData[13] = (byte)group;
        Util.short2byte((short)0xffff, groupData, 14);
        //iBeacon 广播格式
        PlLog.w(TAG, "encry adv create mesh with_groupAdd"+group + Util.byte2HexStr(groupData));
        MeshCommon.getInstance().startIBeaconAdvertise(groupData,(byte)0x21);
    }

    public void clearDiscoverableControlTimeout ( ) {
        mHandler.removeCallbacks(runableDiscoverableControlTimeout);
    }

    /**
     * 中央广播控制包
     */
    public void discoverableControl (byte[] mac,short commandControl,byte[] controlData) {
        // Layout is the 6-byte mac, one index byte, the 2-byte command at 7-8, then controlData
        // from 9. Both mac and controlData must be non-null.
        byte[] data = new byte[9+controlData.length];

        System.arraycopy(mac, 0, data, 0, 6);
        // Each packet takes the current index and then increments it. The value 0xff is never sent
        // because it is replaced by 0xfe.
        data[6] = discoverableIndex++;
        if (discoverableIndex == (byte) 0xff) {
            discoverableIndex = -2;
        }
        Util.short2byte(commandControl, data, 7);
        System.arraycopy(controlData, 0, data, 9, controlData.length);

        // Each call cancels the earlier timeout and stops the current advertisement before
        // starting, so only the newest control packet is sent, for 1000 ms from this call.
        clearDiscoverableControlTimeout();

        MeshCommon meshCommon = MeshCommon.getInstance();
        meshCommon.stopAdvertise();
        mHandler.postDelayed(runableDiscoverableControlTimeout, 1000);

        meshCommon.startIBeaconAdvertise(data, (byte) 35);

        PlLog.d(TAG, "discoverableControl " + Util.byte2HexStr(data));
    }

    public void API_add_device(String macAddr) {
        if(mBTAdapter == null){
            PlLog.e(TAG,"API_add_device fail, adapter null");
            return;
        }
        // The target is recorded before connecting. The overload without a level uses level 0.
        g_is_add_device = true;
        g_add_device_str = macAddr;
        deviceAddLevel = 0;
        BluetoothDevice mDevice = mBTAdapter.getRemoteDevice(macAddr);
        API_central_connect_dev(mDevice);
    }

    public void API_add_device(String macAddr, int addLevel) {
        if(mBTAdapter == null){
            PlLog.e(TAG,"API_add_device fail, adapter null");
            return;
        }
        g_is_add_device = true;
        g_add_device_str = macAddr;
        deviceAddLevel = addLevel;
        PlLog.d(TAG, "API_add_device " + addLevel);
        BluetoothDevice mDevice = mBTAdapter.getRemoteDevice(macAddr);
        API_central_connect_dev(mDevice);
    }


    /**
     * let user choose the oob method to use.
     *
     * @param mode       0-use no oob, 1-static oob, 2-random oob, 3-ask user for oob
     * @param action
     * @param size
     * @param staticData
     */
    public void apiChooseOob(int mode, int action, int size, byte[] staticData) {

        // Modes 0 and 2 ignore staticData. For any other mode a null staticData makes the call
        // return without doing anything.
        if (0 == mode || 2 == mode) {
            MeshCommon.getInstance().provisionSetOOb(mode, action, size, null, 0);
        } else {
            if (null == staticData) {
                return;
            }
            MeshCommon.getInstance().provisionSetOOb(mode, action, size, staticData, staticData.length);

        }
    }

    /**
     * support to ask user for OOB.
     *
     * @param oob
     */
    public void apiSetOob(byte[] oob) {
        // oob must be non-null because its length is read.
        PlLog.d(TAG, "apiSetOob "+Util.byte2HexStr(oob));
        MeshCommon.getInstance().provisionOobInput(oob, oob.length);
    }

    public void API_exit_create_mesh() {
        MeshCommon.getInstance().stopAdvertise();
    }

    public void clear_central_join_timeout ( ) {
        mHandler.removeCallbacks(runable_central_join_timeout);
    }

    public int API_join_mesh_method_detect() {
        PlLog.e(TAG, "API_join_mesh_method_detect enter  " + MeshJoinMethod.getInstance().getJoinCheckType());
        // When connected, the mesh is left first and detection is delayed by 500 ms; otherwise
        // detection starts at once.
        if (connection_st) {
            libExitMesh();
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(500);
        } else {
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(0);
        }

        return Util.PL_OK;
    }

    public int API_auto_join_mesh() {
        // Method 0 sets need_ask_join_method and joins as central, 2 joins as central, and 1 joins
        // as peripheral. Any other value returns PL_INTERNAL_ERR after clearing
        // need_ask_join_method.
        if (0 == MeshJoinMethod.join_method) {
            need_ask_join_method = true;
        } else {
            need_ask_join_method = false;
        }
        if (2 == MeshJoinMethod.join_method
                || 0 == MeshJoinMethod.join_method) {
            API_central_join_mesh();
        } else if (1 == MeshJoinMethod.join_method) {
            peripheral_stop_adv_after_welcome = true;
            API_peripheral_join_mesh();
        } else {
            return Util.PL_INTERNAL_ERR;
        }
        return Util.PL_OK;
	}

    /**
     * use for auto join.
     */
    public void API_auto_rejoin_mesh() {
        PlLog.w(TAG, "API_auto_rejoin_mesh");
        // Pending retries are removed first, so repeated calls leave at most one queued. The retry
        // runs 300 ms after leaving the mesh.
        mHandler.removeCallbacks(runable_auto_rejoin);
        if (true == connection_st) {
            libExitMesh();
            mHandler.postDelayed(runable_auto_rejoin, 300);
        } else {
			API_auto_join_mesh();
		}
    }

    public int API_join_mesh(int i) {
        int ret;
        ret = API_central_join_mesh();
        return ret;
    }

    public int API_central_join_mesh() {
        PlLog.w(TAG, "API_central_join_mesh " + connection_st);
        g_is_add_device = false;
        // Status 13 is reported, then scanning starts, then status 0 is reported. Unlike
        // API_join_mesh, this path cancels the join timeout without posting a new one.
        if (false == connection_st) {
            MeshCallback mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(13, "");
            }
            join_state = 1;

            API_scan_connectable_dev(true);

            mHandler.removeCallbacks(runable_central_join_timeout);
            mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(0, "");
            }
        } else {
			return Util.PL_BT_ALREADY_CONNECTED;
		}
        // Reset only when a join actually started, not when already connected.
        getFingerPrintState = 0;
        return Util.PL_OK;
    }

    public int API_peripheral_join_mesh() {
        PlLog.w(TAG, "API_peripheral_join_mesh " + connection_st);
        g_is_add_device = false;
        if (false == connection_st) {
            PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);
            MeshCallback mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(13, "");
            }

            PlMeshPeripheral.getInstance().init();

            // Setting join_mode to 1 makes libExitMesh take the peripheral branch.
            join_mode = 1;
            byte[] advData = new byte[10];
            System.arraycopy(homeid, 0, advData, 0, 4);
            System.arraycopy(Util.hexStringToBytes(btMac), 0, advData, 4, 6);

            //iBeacon 广播格式
            MeshCommon.getInstance().stopAdvertise();
            // Advertising is stopped and this thread sleeps 100 ms before new data is advertised.
            // The payload is homeid at 0-3 and the 6 bytes parsed from btMac at 4-9.
            Util.sleep(100);
            MeshCommon.getInstance().startIBeaconAdvertise(advData, (byte) 5);

            mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(11, "");
            }

            PlLog.d(TAG, "API_peripheral_join_mesh: " + getInstance().join_state);
        } else {
			PlLog.d(TAG, "API_peripheral_join_mesh fail, connected");
            return Util.PL_BT_ALREADY_CONNECTED;
        }
        getFingerPrintState = 0;
        return Util.PL_OK;
    }

    public void API_peripheral_rejoin_mesh() {
        PlLog.w(TAG, "API_peripheral_rejoin_mesh");
        mHandler.removeCallbacks(runable_peripheral_rejoin);
        if (true == connection_st) {
            libExitMesh();
            mHandler.postDelayed(runable_peripheral_rejoin, 300);
        } else {
			API_peripheral_join_mesh();
		}
    }

    public void API_rejoin_mesh(){
        PlLog.w(TAG, "API_rejoin_mesh");
        // Unlike the other rejoin methods, this always leaves the mesh before posting the retry,
        // even when not connected.
        libExitMesh();
        mHandler.removeCallbacks(runable_rejoin);
        mHandler.postDelayed(runable_rejoin, 300);
    }

    /**
     * After calling this function, the device will automatically scan and connect to a service near you.
     *
     * @return
     */
    public int API_join_mesh() {
        int timeout = 3000;

        PlLog.w(TAG, "API_join_mesh " + connection_st);
        g_is_add_device = false;
        if (false == connection_st) {
            // A mesh that was joined before gets 8000 ms before the timeout runnable fires;
            // otherwise it gets 3000 ms.
            timeout = g_central_joined ? 8000 : 3000;
            PlLog.d(TAG, "API_join_mesh " + timeout);
            join_state = 1;

            MeshCallback mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(0, "");
            }
            API_scan_connectable_dev(true);

            mHandler.removeCallbacks(runable_central_join_timeout);
            mHandler.postDelayed(runable_central_join_timeout, timeout);
        } else {
			PlLog.e(TAG, "API_join_mesh fail, connected");
			return Util.PL_BT_ALREADY_CONNECTED;
        }
        return Util.PL_OK;
    }

    public void libExitMesh() {
        mHandler.removeCallbacks(runable_rejoin);
        mHandler.removeCallbacks(runableGetSyncTime);
        // Any join_mode other than 0 or 1 skips both branches, but scanning is still stopped and
        // device_num cleared.
        if (1 == join_mode) {
            //peripheral
            PlMeshPeripheral.getInstance().peripheralAppConnectionStatus = 1;
            API_exit_cmd();
            PlLog.d(TAG, "API_exit_mesh peripheral");
        } else if (0 == join_mode) {
            PlLog.d(TAG, "API_exit_mesh central");
            join_state = 0;
            PlMeshCentral.getInstance().disconnect();
        }
        PlMeshCentral.getInstance().plMeshScan(false, 0);
        device_num = 0;
    }

    /**
     * save the fingerprint status and leave the mesh.
     */
    public void API_exit_mesh() {
        PlLog.w(TAG, "API_exit_mesh ");
        // The fingerprint state is saved before disconnecting.
        FingerPrint.getInstance().saveStatus();
        libExitMesh();
    }


    public void stopRunableShareHomeid ( ) {
        MeshCommon.getInstance().stopAdvertise();
        mHandler.removeCallbacks(runableShareHomeid);
    }

    public void API_adv_homeid(byte[] curHomeId,byte[] curPassword) {
        byte[] advData = new byte[11];
        advData[0] = (byte)0xF0;
        advData[1] = (byte)0xFA;

        // Layout is two fixed bytes, homeid at 2-5, the password at 6-9 and 1 at byte 10. Both
        // arguments need at least 4 bytes. runableShareHomeid is rescheduled 5000 ms after each
        // call.
        System.arraycopy(curHomeId,0,advData,2,4);
        System.arraycopy(curPassword,0,advData,2 + 4,4);
        advData[10] = (byte)1;

        MeshCommon.getInstance().startIBeaconAdvertise(advData, (byte) 12);
        scanShareHomeIdResult(true, false);
        mHandler.removeCallbacks(runableShareHomeid);
        mHandler.postDelayed(runableShareHomeid, 5000);

        PlLog.d(TAG, "adv homeid: "+Util.byte2HexStr(advData));
    }

}
