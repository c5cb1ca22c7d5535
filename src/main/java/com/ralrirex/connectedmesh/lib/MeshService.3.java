package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android Service that keeps the list of known mesh devices and builds command frames for them.
 * Most commands share one layout: 0x03 at 0, target vaddr at 1..4, 0x11 at 5, sub-command at 6,
 * own_vAddr at 7..10, payload from 11. An 11-byte frame therefore has no payload. own_vAddr must
 * hold at least 4 bytes before any command is sent, or arraycopy throws.
 */
public class MeshService extends Service {
    private static final String TAG;

    public static long startTime;

    public static final byte[] exit_cmd;

    public MeshCallback mCallback;//mesh lib callback

    //mesh vars
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());
    private boolean dataTransmitByBLE = true;

    public static byte[] own_vAddr; //broadcast source
    public static final byte[] broadcast_addr;
    public static String test_func;

    private int gMeshChangeIdentify = 0;

    public List<Byte> type_list = new ArrayList<>();

    public static int join_mode;

    //for connection manage
    public static int device_num;//number of connecting devices
    public static boolean connection_st; //current connection status

    public int getOnlineNum() {
        int num = 0;
        // The size is re-read on every pass. A get that runs past a list shrunk by another thread
        // is caught and skipped. The synchronized list guards single calls, not this loop.
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            try {
                if (getInstance().API_get_list().get(i).online) {
                    num++;
                }
            } catch (IndexOutOfBoundsException ex) {
                PlLog.d(TAG, "online IndexOutOfBoundsException "+ i + ", " + getInstance().API_get_list().size());
            }
        }
        return num;
    }

    /**
     * Advertising stops first. The exit frame then goes to every backup device and to the default
     * link, and device_num is reset to 0.
     */
    public void API_exit_cmd() {
        MeshCommon.getInstance().stopAdvertise();
        for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
            PlMeshPeripheral.getInstance().sendBtData(exit_cmd, PlMeshPeripheral.MeshBackupDevList.get(i).device);
            Log.d(TAG, "exit back"+PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress());
        }
        PlMeshPeripheral.getInstance().sendBtData(exit_cmd);
        device_num = 0;
    }

    public void resetDevice(byte[] vaddr) {
        // Stop the current advertisement so the reset beacon for vaddr replaces it.
        MeshCommon.getInstance().stopAdvertise();
        MeshCommon.getInstance().startIBeaconAdvertise(vaddr, (byte) 7);//advertise reset
        PlLog.d(TAG, "adv reset");
    }

    public boolean API_get_connection_status() {
        return connection_st;
    }

    public int API_get_mtu() {
        return MeshCommon.getInstance().real_mtu;
    }

    public int API_get_dev_num() {
        return device_num;
    }

    public List<DeviceBean> API_get_list() {
        return this.list;
    }

    public DeviceBean getDeviceBeanFromList(int position) {
        if (list == null) {
            return null;
        }
        // A negative position passes this check, but list.get then throws
        // IndexOutOfBoundsException, which is caught below. Any bad position therefore yields
        // null.
        if (position >= list.size()) {
            return null;
        }
        try {
            return list.get(position);
        } catch (IndexOutOfBoundsException ex) {
            PlLog.w(TAG, "getDeviceBeanFromList err " + position);
            return null;
        }
    }

    /**
     * get deviceBean from list through device vaddr
     *
     * @param vaddr
     * @return deviceBean
     */
    public DeviceBean API_get_device_by_vaddr(byte[] vaddr) {
        if (vaddr == null || vaddr.length < 4) {
            return null;
        }
        DeviceBean db = null;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            db = getInstance().getDeviceBeanFromList(i);
            if (db == null) {
                continue;
            }
            // Only the first 4 bytes are compared, so a longer vaddr matches by prefix. The first
            // matching device wins.
            if (Util.byte_equal(db.getvAddr(), vaddr, 0, 4)) {
                return db;
            }
        }
        return null;
    }

    /**
     * get deviceBean from list through mac
     *
     * @param mac
     * @return deviceBean
     */
    public DeviceBean API_get_device_by_mac(byte[] mac) {
        if (mac == null || mac.length < 6) {
            return null;
        }
        DeviceBean db = null;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            db = getInstance().getDeviceBeanFromList(i);
            if (db == null) {
                continue;
            }
            // btAddrStr is converted with Util.hexStringToBytesInv before its first 6 bytes are
            // compared with mac.
            if (Util.byte_equal(Util.hexStringToBytesInv(db.btAddrStr), mac, 0, 6)) {
                return db;
            }
        }
        return null;
    }

    public DeviceBean getDeviceBean(byte[] address) {
        if (address == null) {
            return null;
        }
        // Exactly 4 bytes means a vaddr and exactly 6 a MAC. Any other length yields null.
        if(address.length == 4) {
            return API_get_device_by_vaddr(address);
        } else if (address.length == 6) {
            return API_get_device_by_mac(address);
        } else {
            return null;
        }
    }
    /**
     * address_type 1 selects the vaddr lookup and 2 the MAC lookup. Other types yield null.
     */
    public DeviceBean getDeviceBeanByType(byte address_type, byte[] address) {
        if(1 == address_type) {
            return API_get_device_by_vaddr(address);
        } else if (2 == address_type) {
            return API_get_device_by_mac(address);
        } else {
            return null;
        }
    }

    public DeviceBean getDeviceByMac(String mac) {
        if (mac == null)
            return null;
        // 17 characters is the colon-separated form, e.g. "AA:BB:CC:DD:EE:FF". The match ignores
        // case.
        if (17 != mac.length()) {
            return null;
        }
        DeviceBean db = null;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            db = getInstance().getDeviceBeanFromList(i);
            if (db == null) {
                continue;
            }
            if (db.btAddrStr.equalsIgnoreCase(mac)) {
                return db;
            }
        }
        return null;
    }

    public void API_register_mesh_callback(MeshCallback meshCallback) {
        mCallback = meshCallback;
        PlLog.d(TAG, "API_register_mesh_data_callback");
    }

    public boolean API_register_mesh_data_channel(byte mesh_channel) {
        // Adding a channel twice keeps one entry. The call always returns true.
        if (!type_list.contains(mesh_channel)) {
            type_list.add(mesh_channel);
        }
        return true;
    }

    /**
     * unregister channel for data receive
     *
     * @param mesh_channel
     * @return always true
     */
    public boolean API_unregister_mesh_data_channel(byte mesh_channel) {
        if (type_list.contains(mesh_channel)) {
            // type_list holds Byte objects, and remove(mesh_channel) would pick remove(int index)
            // by widening the byte. So the element's index is looked up first and the entry is
            // removed by position.
            type_list.remove(type_list.indexOf(mesh_channel));
        }
        return true;
    }

    private boolean isAbleToSendData() {
        // When data does not travel over BLE, sending is always allowed. Otherwise it needs a live
        // connection.
        if (!dataTransmitByBLE) {
            return true;
        }
        return connection_st;
    }

    public boolean API_ping_all() {
        if (!isAbleToSendData()) {
            return false;
        }
        PlLog.d(TAG, "API_ping_all");
        byte[] send_data = new byte[10];
        // The device list is emptied before the ping, so only devices that answer this round
        // appear again. The ping has no sub-command byte: -2 sits at 5 and the source at 6..9,
        // making 10 bytes.
        list.clear();
        send_data[0] = 0x03;
        System.arraycopy(broadcast_addr, 0, send_data, 1, 4);
        send_data[5] = -2;
        System.arraycopy(own_vAddr, 0, send_data, 6, 4);
        getInstance();
        TestLog.writeData(test_func, "#  #   API_ping_all ");
        mesh_send_data(send_data);
        startTime = System.currentTimeMillis();
        return true;
    }

    public boolean API_get_rssi(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        // A broadcast target clears the RSSI state of every device. Otherwise only the first
        // device with that vaddr is cleared, so the replies fill in fresh values.
        if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).child_rssi_list.clear();
                    list.get(i).setting_rssi = 0;
                    break;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).child_rssi_list.clear();
                list.get(i).setting_rssi = 0;
            }
        }

        PlLog.d(TAG, "API_get_rssi");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 37;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }

    public boolean API_set_rssi(byte[] vaddr, byte rssi) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_set_rssi");
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 38;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = rssi;
        mesh_send_data(send_data);
        return true;
    }

    public boolean apiGetPhy(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            // As with RSSI, a unicast resets only the first device with this vaddr, and a
            // broadcast resets all of them.
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).child_phy_list.clear();
                    list.get(i).phy = -1;
                    list.get(i).net_type = -1;
                    break;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).child_phy_list.clear();
                list.get(i).phy = -1;
                list.get(i).net_type = -1;
            }
        }

        PlLog.d(TAG, "apiGetPhy");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 46;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }



    public boolean apiSetSubnet(byte[] vaddr, byte subnet, byte[] bdaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4) ||
                bdaddr == null || is_array_length_invalid(bdaddr, 6)) {
            return false;
        }
        PlLog.d(TAG, "apiSetSubnet");
        // 18 bytes: the 11-byte header, subnet at 11, bdaddr at 12..17.
        byte[] send_data = new byte[18];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 19;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = subnet;
        System.arraycopy(bdaddr, 0, send_data, 12, 6);
        mesh_send_data(send_data);
        return true;
    }

    public boolean API_beacon_config(byte[] vaddr, short ts, byte atype, byte[] beacon) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_beacon_config "+ ts + ", " + atype + ", " + Util.byte2HexStr(beacon));
        // Frame size is the 11 header bytes + ts (2) + atype + a length byte + the beacon, so a
        // 20-byte beacon gives 35. beacon must be non-null. The length field keeps only the low 8
        // bits of beacon.length.
        byte[] send_data = new byte[beacon.length + 15];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 67;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        Util.short2byte(ts, send_data, 11);
        send_data[13] = atype;
        send_data[14] = (byte) (beacon.length & 0xff);
        System.arraycopy(beacon, 0, send_data, 15, beacon.length);
        mesh_send_data(send_data);
        return true;
    }

    public boolean API_beacon_start(byte[] vaddr, byte enable ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_beacon_start "+ enable);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 68;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = enable;

        mesh_send_data(send_data);
        return true;
    }

    public boolean API_beacon_check(byte[] vaddr ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_beacon_check ");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 69;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }

    public boolean API_set_loglevel(byte[] vaddr, byte level) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_set_loglevel "+ level);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 39;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = level;

        mesh_send_data(send_data);
        return true;
    }

    public boolean API_get_loglevel(byte[] vaddr ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_get_loglevel ");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 40;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }

    public boolean API_get_logdata(byte[] vaddr, byte onoff ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_get_logdata "+ onoff);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 41;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = onoff;

        mesh_send_data(send_data);
        return true;
    }

    public boolean apiGetSignStatus(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        // A broadcast clears every entry. A unicast clears every entry with that vaddr, not only
        // the first as in API_get_rssi.
        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).signStatus = "";
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).signStatus = "";
                }
            }
        }

        PlLog.d(TAG, "apiGetSignStatus");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 48;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        mesh_send_data(send_data);
        return true;
    }

    public boolean apiGetSyncTime() {
        if (!isAbleToSendData()) {
            return false;
        }
        byte[] send_data = new byte[2];
        send_data[0] = 0x01;
        send_data[1] = 0x1A;
        // join mode 0: central, 1: peripheral
        if (join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(send_data);
        } else if (1 == join_mode) {
            PlMeshPeripheral.getInstance().sendBtData(send_data);
        }
        return true;
    }


    public boolean apiGetMlibVer(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }

        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                // The previous round's rtt2 moves into rtt and rtt2 restarts from 0. startTime is
                // taken just before the send, whereas API_ping_all takes it after.
                list.get(i).mlibVer = "";
                list.get(i).rtt = list.get(i).rtt2;
                list.get(i).rtt2 = 0;
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).mlibVer = "";
                    list.get(i).rtt = list.get(i).rtt2;
                    list.get(i).rtt2 = 0;
                }
            }
        }

        PlLog.d(TAG, "apiGetMlibVer");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 36;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        startTime = System.currentTimeMillis();
        mesh_send_data(send_data);
        return true;
    }

    public boolean apiGetSysResource(byte[] vaddr, boolean detailed) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).vendorData = "";
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).vendorData = "";
                }
            }
        }
        PlLog.d(TAG, "apiGetSysResource");
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 42;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = (byte) (detailed ? 1 : 0);
        mesh_send_data(send_data);
        return true;
    }


    public boolean apiSearchOutOfRssiLimit(byte[] vaddr, int limited) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "apiSearchOutOfRssiLimit");
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 44;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        // Only the low 8 bits are sent, e.g. -70 becomes 0xBA.
        send_data[11] = (byte) (limited & 0xff);
        mesh_send_data(send_data);
        return true;
    }

        /**
         * Picks the identify that both switch steps carry. Call it before apiMeshSwitchPrepare so
         * prepare and start send the same value. The result lies in 0..268435454, so it is never
         * negative.
         */
        public void apiMeshSwitchPrepareRandom() {
        gMeshChangeIdentify = ((int)(Math.random()*268435455));
    }

    /**
     * The frame is built in a 207-byte buffer and s counts the bytes used: 45 at 0, own_vAddr at
     * 1..4, step 1 at 5, the identify at 6..9, netkey at 10..13, name length at 14, name from 15.
     * An 8-byte name gives s = 23. A name longer than 192 bytes does not fit, and arraycopy
     * throws.
     */
    public boolean apiMeshSwitchPrepare(byte[] dest, int netkey, byte[] meshname) {
        byte[] send_data = new byte[207];
        if (!isAbleToSendData() || dest == null || (4 != dest.length && 6 != dest.length) || meshname == null) {
            return false;
        }
        PlLog.d(TAG, "apiMeshSwitchPrepare ");
        short s = 1;

        send_data[0] = 45;
        System.arraycopy(own_vAddr, 0, send_data, s, 4);
        s+=4;
        send_data[s++] = 1;
        Util.int2byte(gMeshChangeIdentify, send_data, s);
        s+=4;
        Util.int2byte(netkey, send_data, s);
        s+=4;
        send_data[s++] = (byte) meshname.length;
        System.arraycopy(meshname, 0, send_data, s, meshname.length);
        s += meshname.length;
        // A 6-byte dest is sent as a Bluetooth MAC and a 4-byte one as a vaddr. The length check
        // above leaves no other case.
        if (6 == dest.length) {
            getInstance().API_send_btmac_profile_data(dest, send_data, s, (byte) 0x11);
        } else {
            getInstance().API_send_profile_data(dest, send_data, s, (byte) 0x11);
        }
        return true;
    }

    /**
     * Same header as apiMeshSwitchPrepare, but with step 2 and no key or name, so s ends at 12 (1
     * + 4 + 1 + 4 + 1 + 1). gMeshChangeIdentify is reused unchanged, so this must follow the
     * matching prepare with no new random in between.
     */
    public boolean apiMeshSwitchStart(byte[] dest, byte role, byte parent) {
        byte[] send_data = new byte[207];
        if (!isAbleToSendData() || dest == null || (4 != dest.length && 6 != dest.length)) {
            return false;
        }
        PlLog.d(TAG, "apiMeshSwitchStart "+ role);
        short s = 1;

        send_data[0] = 45;
        System.arraycopy(own_vAddr, 0, send_data, s, 4);
        s+=4;

        send_data[s++] = 2;
        Util.int2byte(gMeshChangeIdentify, send_data, s);
        s+=4;
        send_data[s++] = role;
        send_data[s++] = parent;

        if (6 == dest.length) {
            getInstance().API_send_btmac_profile_data(dest, send_data, s, (byte) 0x11);
        } else {
            getInstance().API_send_profile_data(dest, send_data, s, (byte) 0x11);
        }
        return true;
    }

    public boolean apiGetLink(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }

        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).linkList.clear();
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).linkList.clear();
                }
            }
        }

        PlLog.d(TAG, "apiGetLink");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 64;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        mesh_send_data(send_data);
        return true;
    }

    public boolean apiSetLink(byte[] vaddr, boolean onoff) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "apiSetLink "+ onoff);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = 0x11;
        send_data[6] = 80;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = (byte) (onoff ? 1 : 0);
        mesh_send_data(send_data);
        return true;
    }

    /**
     * Unlike the other commands, this frame carries no own_vAddr: tagID at 7..10, tagVal at
     * 11..12, changeTag at 13, security_op at 14. dest is not checked, so it must be non-null with
     * at least 4 bytes or arraycopy throws.
     */
    public boolean apiTagSyncSet(byte[] dest, int tagID, short tagVal, byte changeTag, byte security_op) {
        if (!isAbleToSendData()) {
            return false;
        }
        byte[] send_data = new byte[15];
        short s = 0;

        send_data[s++] = 0x03;
        System.arraycopy(dest, 0, send_data, s, 4);
        s += 4;
        send_data[s++] = 0x11;
        send_data[s++] = 0x46;
        Util.int2byte(tagID, send_data, s);
        s+=4;
        Util.short2byte(tagVal, send_data, s);
        s+=2;
        send_data[s++] = changeTag;
        send_data[s++] = security_op;
        mesh_send_data(send_data);
        return true;
    }



}
