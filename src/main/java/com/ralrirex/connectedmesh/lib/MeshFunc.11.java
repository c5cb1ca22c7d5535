package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;

public class MeshFunc {

    public static class ChannelConfigParameter {
        public byte channel;
        public byte[] btAddr = new byte[6];
    }


    public void getIpInfo(byte[] packet) {
        SendPacket(packet, 1, (short) 1477, null, 0, false, 0);
    }

    public void getIpSetting(byte[] packet) {
        SendPacket(packet, 1, (short) 1472, null, 0, false, 0);
    }

    public void setIpDHCP(byte[] packet, byte is_dhcp) {
        byte[] tmp = new byte[1];
        tmp[0] = is_dhcp;
        SendPacket(packet, 1, (short) 1475, tmp, tmp.length, false, 0);
    }

    public void setIpStatic(byte[] packet, byte[] ip_setting, byte dhcp_flag) {
        // Anything other than exactly 12 bytes is dropped without sending.
        if (ip_setting==null||ip_setting.length != 12) return;
        byte[] tmp = new byte[13];
        System.arraycopy(ip_setting, 0, tmp, 0, 12);
        // The DHCP flag is appended after the 12 setting bytes, making a 13-byte payload.
        tmp[12] = dhcp_flag;
        SendPacket(packet, 1, (short) 1474, tmp, tmp.length, false, 0);
    }

    public void dbgGet(byte[] packet) {
        SendPacket(packet, 1, (short) 0x02F7, null, 0, false, 0);
    }

    public void dbgClear(byte[] packet) {
        SendPacket(packet, 1, (short) 0x02F6, null, 0, false, 0);
    }

    public void testCounterGet(byte[] packet, boolean is_mac) {
        // 207 bytes is the buffer GenUnitControlPacket fills; only unit 0 is targeted.
        byte[] t_buffer = new byte[207];
        ArrayList<Integer> unit_list = new ArrayList<>();
        unit_list.add(0);

        short t_len = GenUnitControlPacket(t_buffer, MeshFunc.unitListToMask(unit_list), (byte) 0, (byte) 1, MeshService.own_vAddr,
                (short) 762, null, (short) 0);

        // Nothing is sent unless a packet was generated.
        if (t_len > 0) {
            // is_mac selects sending by Bluetooth MAC instead of the normal profile path.
            if (!is_mac) {
                MeshService.getInstance().API_send_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            } else {
                MeshService.getInstance().API_send_btmac_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            }
        }
    }


    public void testCounterAdd(byte[] packet, byte[] params, boolean is_mac) {
        byte[] t_buffer = new byte[207];
        ArrayList<Integer> unit_list = new ArrayList<>();
        unit_list.add(0);

        // params must not be null, since its length is read here.
        short t_len = GenUnitControlPacket(t_buffer, MeshFunc.unitListToMask(unit_list), (byte) 0, (byte) 1, MeshService.own_vAddr,
                (short) 764, params, (short) params.length);

        if (t_len > 0) {
            if (!is_mac) {
                MeshService.getInstance().API_send_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            } else {
                MeshService.getInstance().API_send_btmac_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            }
        }
    }

    public void testCounterClear(byte[] packet, boolean is_mac) {
        byte[] t_buffer = new byte[207];
        ArrayList<Integer> unit_list = new ArrayList<>();
        unit_list.add(0);

        short t_len = GenUnitControlPacket(t_buffer, MeshFunc.unitListToMask(unit_list), (byte) 0, (byte) 1, MeshService.own_vAddr,
                (short) 761, null, (short) 0);

        if (t_len > 0) {
            if (!is_mac) {
                MeshService.getInstance().API_send_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            } else {
                MeshService.getInstance().API_send_btmac_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            }
        }
    }



    public static class PacketSource {
        public byte addrType;
        public byte[] addrData = new byte[6];
        public byte unitIndex;
        void print(){
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: "+ addrType +", addr:" + Util.byte2HexStr(addrData));
        }
    }

    public void GroupMsgHandler(PacketSource src, List<Integer> destunits, short opcode, byte[] parameters, short param_len){
        // The opcode argument is a byte offset into parameters where a two-byte command opcode
        // starts, so at least two bytes must be present from that offset.
        if (parameters == null || opcode < 0 || opcode + 2 > parameters.length) {
            PlLog.d("MeshFunc", "group msg too short");
            return;
        }
        short cmdOpCode = Util.byte2short(parameters, opcode);

        short t_opcode= (short)(opcode+2);
        // Payload runs from just past the command opcode up to param_len, capped at the array
        // length. For example, a 10-byte array, offset 0 and param_len 8 give 6 payload bytes
        // starting at index 2.
        int t_param_len = Math.min(param_len, parameters.length) - t_opcode;
        // avoid NegativeArraySizeException when there are no parameters
        byte[] t_parameters = null;
        if(t_param_len>0 ) {
            t_parameters = new byte[t_param_len];
            System.arraycopy(parameters, t_opcode, t_parameters, 0, t_param_len);
        }
        // Compared as unsigned, so any command with the top bit set counts as vendor data. It
        // returns before the status trackers and the switch below.
        if ((cmdOpCode&0xFFFF) >= 0x8000) {
            // vendor id specific packet from mesh
            if(MeshService.getInstance().mCallback!=null) {
                // Vendor data takes everything after the command opcode up to the array end, not
                // up to param_len.
                byte[] t_vendor_data = new byte[parameters.length-t_opcode];
                System.arraycopy(parameters, t_opcode, t_vendor_data, 0, parameters.length-t_opcode);
                MeshService.getInstance().mCallback.onVendorDataReceived(src.addrType, src.addrData, src.unitIndex, cmdOpCode, t_vendor_data, destunits);
            }
            return;
        }
        // Every non-vendor command, including ones the switch leaves unhandled, goes to exactly
        // one status tracker, chosen by the library calculation status.
        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().recvGroupCmdFromOtherDevice(destunits, cmdOpCode, t_parameters);
        }else{
            HandleStatus.getInstance().recvGroupCmdFromOtherDevice(destunits, cmdOpCode, t_parameters);
        }
        switch(cmdOpCode){

            case 1116:
                if (null == MeshService.getInstance().mCallback) {
                    break;
                }
                // Only a 4-byte payload starting 0x03 0x02 counts as typed sensor data, and its
                // last two bytes are passed on. Anything else, including a null payload, is
                // reported raw.
                if (null != t_parameters && 4 == t_parameters.length && 0x03 == t_parameters[0] && 0x02 == t_parameters[1]){
                    MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte)0x02, Util.subBytes(t_parameters, 2, 2));
                } else {
                    MeshService.getInstance().mCallback.onSensorRawDataReceived(src.addrType, src.addrData, t_parameters);
                }
               break;

            case 1283:
                // Dynamic group set needs at least one payload byte; shorter payloads are dropped
                // silently.
                if(null!=t_parameters &&  1<=t_parameters.length) {
                    if(null!=MeshService.getInstance().mCallback)
                        MeshService.getInstance().mCallback.onDynamicGroupSet(destunits, t_parameters[0]);
                }
                break;

            default:
                PlLog.d("MeshFunc", "group msg unHandled");
                break;
        }
    }

    /**
     * Each set bit 0..15 of the mask becomes a unit index, so 0x0005 gives [0, 2]. Bit 15 still
     * maps to unit 15 after sign extension.
     */
    public List<Integer> getUnitControlList(short target_mask){
        List<Integer> list = new ArrayList<>();
        for (int i=0;i<16;i++) {
            if ((1<<i&target_mask)!=0){
                list.add(i);
            }
        }
        return list;
    }


    public static class DbgInfo{
        public String device;
        public boolean reboot;
        static public class DisConnection{
            public String mac;
            public int rssi;
            public int reason;
            public int time;
        }
        List<DisConnection> dis = new ArrayList<>();
        static public class Vaddr{
            public String vaddr;
            public int time;
        }
        List<Vaddr> vaddrs = new ArrayList<>();
    }

    public static class DbgBase
    {
        static public class MacVaddr{
            public String mac;
            public String vaddr;
        }

        public List<MacVaddr> list = new ArrayList<>();
        public int time;
    }

    public static class ScheduleParameter {
        public byte    onoff;
        public byte    controlTargetType;
        public byte[]  controlTarget = new byte[7];
        public byte    action;
        public byte    actionPara;
        public byte    actionTransitionTime;

        public byte    minute;
        public byte    hour;
        public byte    dayOfWeek;
    }

    public static class IfParameter {
        public int    plIf;
        public int    type;
        public byte[]  para = new byte[2] ;
    }

    public static class IfPairParameter {
        public IfParameter if0;
        public IfParameter if1;

        public byte andOr;

        public IfPairParameter(){
            if0 = new IfParameter();
            if1 = new IfParameter();
            andOr = 0;
        }
    }

    public static class ConditionParameter {

        public IfPairParameter[] pair;
        public byte  andOr;
        public ConditionParameter(){
            // Only the array is allocated; both pair entries start null and must be filled before
            // use.
            pair = new IfPairParameter[2];
            andOr = 0;
        }
    }

    public static class MotionActiveLimit
    {
        public byte[] mac = new byte[6];
        public int type;
        public int luxLimit;
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
    }

    public static class StatusChangeHistory {
        public short    opcode;
        public short    value;
        public byte[]   addr= new byte[6];
        public int  utcTime;
    }
}
