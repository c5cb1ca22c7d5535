package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.storage.StorageRx;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MeshFunc {

    public static class DbgInfo {
        public String device;
        public boolean reboot;

        public static class DisConnection {
            public int time;
            public String mac;
            public int reason;
            public int rssi;
        }

        List<DisConnection> dis = new ArrayList<>();

        public static class Vaddr {
            public int time;
            public String vaddr;
        }

        List<Vaddr> vaddrs = new ArrayList<>();
    }

    public static class MotionActiveLimit {
        public int type;
        public int luxLimit;
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
    }

    public static class StatusChangeHistory {
        public byte[] addr = new byte[6];
        public short opcode;
        public short value;
        public int utcTime;
    }

    public static class ScheduleParameter {
        public byte onoff;
        public byte scheduleType;
        public byte dayOfWeek;
        public byte hour;
        public byte minute;
        public byte controlTargetType;
        public byte[] controlTarget = new byte[7];
        public byte action;
        public byte actionPara;
        public byte actionTransitionTime;
    }

    public static class ChannelConfigParameter {
        public byte channel;
        public byte[] btAddr = new byte[6];
    }

    public static class PacketSource {
        public byte addrType;
        public byte[] addrData = new byte[6];
        public byte unitIndex;

        void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addrData));
        }
    }

    // Parses a status message, updates the matching device bean, notifies the mesh callback
    // and finally hands the message on to the upload or handle status tracker.
    public void FuncMsgHandler(PacketSource source, short offset, byte[] buf, short length, boolean is_no_addr,
        short groupId, String upload_addr_string) {
        if (2 > (length - offset)) {
            PlLog.d("MeshFunc", "len err " + (int) (length - offset));
            return;
        }

        short opcode = Util.byte2short(buf, offset);
        DeviceBean device = null;
        long Unsigned_opcode = opcode & 0x0000FFFF;
        byte[] tmp = null;
        int op_len = length - offset - 2;
        if(op_len > 0){
            tmp = new byte[op_len];
            System.arraycopy(buf, offset+2, tmp, 0, op_len);
        }

        if ((1 == source.addrType) || (3 == source.addrType)) {
            device = MeshService.getInstance().API_get_device_by_vaddr(source.addrData);
        } else if ((2 == source.addrType) || (4 == source.addrType)) {
            device = MeshService.getInstance().API_get_device_by_mac(source.addrData);
        }

        if (Unsigned_opcode >= 0x8000) {
            PlLog.d("MeshFunc", "vendor :0x" + Integer.toHexString((int) Unsigned_opcode) + ", data:" + Util.byte2HexStr(buf, offset+2, buf.length));
            if (MeshService.getInstance().mCallback != null) {
                byte[] data = new byte[buf.length - (offset+2)];
                System.arraycopy(buf, offset+2, data, 0, buf.length - (offset+2));
                MeshService.getInstance().mCallback.onVendorDataReceived(source.addrType, source.addrData, source.unitIndex, opcode, data, null);
            }
            return;
        }
        switch ((int) Unsigned_opcode) {
            case 1: {
                if (null != device) {
                    device.appearance = (int) Util.byte2short(buf, offset+2) & 0x0000FFFF;
                    offset += 4;
                    if (offset >= length) {
                        break;
                    }
                    byte index = buf[offset++];
                    for (byte i = 0; i < index; i++) {
                        if ((device.unitInfoList.size() > i) && (offset < length)) {
                            byte distinct = buf[offset++];
                            device.unitInfoList.get(i).functionList.clear();
                            for (byte j = 0; (j < distinct) && (offset + 2 <= length); j++) {
                                device.unitInfoList.get(i).functionList.add((int) Util.byte2short(buf, offset) & 0x0000FFFF);
                                offset += 2;
                            }
                        }
                    }
                    AttributesManagement.getInstance().add(device);
                }
                break;
            }
            case 3: {
                pingStatusHandler(source, (short) (offset+2), buf, length);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                break;
            }
            case 4: {
                pingStatusTlvHandler(source, (short) (offset+2), buf, length);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                break;
            }
            case 6: {
                pingStatuslPHandler(source, (short) (offset+2), buf, length);
                break;
            }
            case 20: {
                // group membership as a 256 bit map
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex) && (32 == op_len)) {
                    device.unitInfoList.get(source.unitIndex).groupList.clear();
                    for (int i = 0; i < 256; i++) {
                        if ((buf[offset + 2 + i / 8] & (1 << (i % 8))) != 0) {
                            device.unitInfoList.get(source.unitIndex).groupList.add(i);
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupStatus# ");
                        MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, (byte) 0, -1, device);
                    }
                }
                break;
            }
            case 126: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "change mesh:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceMeshChanged(source.addrType, source.addrData, status);
                }
                break;
            }
            case 51: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "exit ok:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceExited(source.addrType, source.addrData, status);
                }
                break;
            }
            case 55: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "delete_status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceDeleted(source.addrType, source.addrData, status);
                }
                break;
            }
            case 59: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "reboot_status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceRebooted(source.addrType, source.addrData, status);
                }
                break;
            }
            case 64: {
                offset += 2;
                byte status = buf[offset++];
                int name_len = length - offset;
                byte[] name = new byte[name_len];
                System.arraycopy(buf, offset, name, 0, name_len);
                PlLog.d("MeshFunc", "mesh name_status:" + status + ", name:" + Util.FromUtf8(name));
                if(null != device){
                    device.meshName = Util.FromUtf8(name);
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onMeshNameChanged(source.addrType, source.addrData, status, Util.FromUtf8(name));
                }
                break;
            }
            case 69: {
                offset += 2;
                byte status = buf[offset++];
                int name_len = length - offset;
                byte[] name = new byte[name_len];
                System.arraycopy(buf, offset, name, 0, name_len);
                PlLog.d("MeshFunc", "device name_status:" + status + ", device_name:" + Util.FromUtf8(name));
                if(null != device){
                    device.setDeviceName(Util.FromUtf8(name));
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceNameChanged(source.addrType, source.addrData, status, Util.FromUtf8(name));
                }
                break;
            }
            case 74: {
                String group_name = "";
                offset += 2;
                byte status = buf[offset++];
                int group_id = buf[offset++] & 0x000000FF;
                if (status == 0) {
                    int ver = Util.byte2short(buf, offset) & 0x0000FFFF;
                    offset += 2;
                    int name_len = buf[offset++] & 0x000000FF;
                    if ((length - offset) == name_len) {
                        byte[] name = new byte[name_len];
                        System.arraycopy(buf, offset, name, 0, name_len);
                        group_name = Util.FromUtf8(name);
                        PlLog.d("MeshFunc", "group name_status:" + status + ", group id: " + group_id + ", ver:" + ver + ", group_name:" + Util.FromUtf8(name));
                        GroupNameManagement.getInstance().onGroupNameChanged(group_id, ver, group_name);
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onGroupNameChanged(source.addrType, source.addrData, status, group_id, group_name);
                }
                break;
            }
            case 25: {
                offset += 2;
                byte status = buf[offset++];
                int group_id = (int) buf[offset++] & 0x000000FF;
                short unit_addr = Util.byte2short(buf, offset);
                PlLog.d("MeshFunc", "groupId:" + group_id + ", unitMask:" + unit_addr);
                if(null != device){
                    for(int i = 0; i < device.unitNum;i++) {
                        if ((unit_addr & (1 << i)) != 0) {
                            if (!device.unitInfoList.get(i).groupList.contains(group_id)) {
                                device.unitInfoList.get(i).groupList.add(group_id);
                                PlLog.d("MeshFunc", "add to unit:" + i + ", " + device.unitInfoList.get(i).groupList.toString());
                            }
                        } else {
                            int index = device.unitInfoList.get(i).groupList.indexOf(group_id);
                            if (-1 != index) {
                                device.unitInfoList.get(i).groupList.remove(index);
                            }
                        }
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, status, group_id, device);
                }
                break;
            }
            case 135: {
                // group list with 16 bit group ids
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex) && (33 <= op_len) && (16 > buf[offset + 2])) {
                    device.unitInfoList.get(source.unitIndex).groupList.clear();
                    for (int i = 0; i < buf[offset + 2]; i++) {
                        device.unitInfoList.get(source.unitIndex).groupList.add(Util.byte2short(buf, offset + 3 + i * 2) & 0x0000FFFF);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupUINT16Status# ");
                        MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, (byte) 0, -1, device);
                    }
                }
                break;
            }
            case 140: {
                offset += 2;
                byte status = buf[offset++];
                int group_id = (int) Util.byte2short2int(buf, offset);
                offset += 2;
                short unit_addr = Util.byte2short(buf, offset);
                PlLog.d("MeshFunc", "groupUint16Id:" + group_id + ", unitMask:" + unit_addr);
                if(null != device){
                    for(int i = 0; i < device.unitNum;i++) {
                        if ((unit_addr & (1 << i)) != 0) {
                            if (!device.unitInfoList.get(i).groupList.contains(group_id)) {
                                device.unitInfoList.get(i).groupList.add(group_id);
                                PlLog.d("MeshFunc", "add to unit:" + i + ", " + device.unitInfoList.get(i).groupList.toString());
                            }
                        } else {
                            int index = device.unitInfoList.get(i).groupList.indexOf(group_id);
                            if (-1 != index) {
                                device.unitInfoList.get(i).groupList.remove(index);
                            }
                        }
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, status, group_id, device);
                }
                break;
            }
            case 146: {
                if ((17 < op_len) && (null != device)) {
                    offset += 2;
                    byte status = buf[offset++];
                    byte business_len = buf[offset++];
                    if ((business_len < 0) || (business_len > (length - offset))) {
                        PlLog.e("MeshFunc", "VENDOR_BUSINESS len err " + business_len);
                        break;
                    }
                    if (business_len == 0) {
                        device.vendorBusiness = null;
                    } else {
                        device.vendorBusiness = new byte[business_len];
                        System.arraycopy(buf, offset, device.vendorBusiness, 0, business_len);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onVendorBusinessStatus(source.addrType, source.addrData, status, device.vendorBusiness);
                    }
                }
                break;
            }
            case 149: {
                if ((MeshService.getInstance().mCallback != null) && (null != tmp) && (8 <= tmp.length)) {
                    MeshService.getInstance().mCallback.onRelationshipStatus(source.addrType, source.addrData, tmp[0], tmp[1], Arrays.copyOfRange(tmp,2,8));
                }
                break;
            }
            case 79:
            case 858: {
                offset += 2;
                byte status = buf[offset++];
                if(4 > (length - offset)){
                    break;
                }
                short min = Util.byte2short(buf, offset);
                offset += 2;
                short max = Util.byte2short(buf, offset);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLightnessRangeChanged(source.addrType, source.addrData, status, min, max);
                }
                break;
            }
            case 1668: {
                offset += 2;
                byte status = buf[offset++];
                if(4 > (length - offset)){
                    break;
                }
                short min = Util.byte2short(buf, offset);
                offset += 2;
                short max = Util.byte2short(buf, offset);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onTemperatureRangeChanged(source.addrType, source.addrData, status, min, max);
                }
                break;
            }
            case 853: {
                if (MeshService.getInstance().mCallback != null) {
                    offset += 2;
                    byte status = buf[offset++];
                    if(4 > (length - offset)){
                        MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(source.addrType, source.addrData, status, 0);
                    }
                    else{
                        int milliseconds = Util.byte2int(buf, offset);
                        MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(source.addrType, source.addrData, status, milliseconds);
                    }
                }
                break;
            }
            case 1131: {
                if (132 != (length - offset - 2)) {
                    PlLog.e("MeshFunc", "ACTIVE_LIMIT len err " + (length - offset - 2));
                    break;
                }
                offset += 2;
                byte status = buf[offset++];
                byte limitTotalNum = buf[offset++];
                PlLog.d("MeshFunc", "MOTION_ACTIVE_LIMIT_STATUS:" + status + ", limitTotalNum: " + limitTotalNum);
                List<MotionActiveLimit> activeLimits = new ArrayList<>();
                // the limit area always holds room for 10 records of 13 bytes
                int limitCount = Math.min(limitTotalNum, 10);
                for (int i = 0; i < limitCount; i++) {
                    MotionActiveLimit activeLimit = new MotionActiveLimit();
                    activeLimit.type = buf[offset++];
                    activeLimit.luxLimit = Util.byte2short(buf, offset);
                    offset += 2;
                    System.arraycopy(buf, offset, activeLimit.mac, 0, 6);
                    offset += 6;
                    activeLimit.startHour  = buf[offset++];
                    activeLimit.startMinute = buf[offset++];
                    activeLimit.endHour = buf[offset++];
                    activeLimit.endMinute = buf[offset++];
                    activeLimits.add(activeLimit);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorMotionActiveLimit(source.addrType, source.addrData, status, activeLimits);
                }
                break;
            }
            case 760: {
                if (114 == op_len) {
                    DbgInfo info = new DbgInfo();
                    offset += 2;
                    info.device = Util.byte2HexStrInv(buf, offset, offset + 6);
                    info.reboot = 1 == buf[offset + 6];
                    offset += 7;
                    int dis_count = Math.min(buf[offset++], 5);
                    for (int i = 0; i < dis_count; i++) {
                        DbgInfo.DisConnection connection = new DbgInfo.DisConnection();
                        int pos = offset + i * 13;
                        connection.time = Util.byte2int(buf, pos);
                        connection.mac = Util.byte2HexStr(buf, pos + 4, pos + 10);
                        connection.reason = Util.byte2short(buf, pos + 10);
                        connection.rssi = buf[pos + 12];
                        info.dis.add(connection);
                    }
                    // the disconnection area always holds room for 5 records of 13 bytes
                    offset += 65;
                    // the vaddr area always holds room for 5 records of 8 bytes
                    int vaddr_count = Math.min(buf[offset++], 5);
                    for (int i = 0; i < vaddr_count; i++) {
                        DbgInfo.Vaddr vaddr = new DbgInfo.Vaddr();
                        int pos = offset + i * 8;
                        vaddr.time = Util.byte2int(buf, pos);
                        vaddr.vaddr = Util.byte2HexStrInv(buf, pos + 4, pos + 8);
                        info.vaddrs.add(vaddr);
                    }
                    PlLog.w("MeshFunc", "dbg: " + info.device + ", " + info.reboot);
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDbgInfo(info);
                    }
                }
                break;
            }
            case 766: {
                int counter = Util.byte2int(buf, offset + 2);
                if (null != device) {
                    TestLog.writeData(MeshService.test_func, device.btAddrStr + ", counter:" + counter);
                }
                break;
            }
            case 1159: {
                break;
            }
            case 85: {
                offset += 2;
                byte status = buf[offset++];
                if (0 != ((length - offset) % 7)) {
                    PlLog.e("MeshFunc", "CHANNEL status len err " + (length - offset));
                    break;
                }
                int num = ((length - offset) / 7);
                List<ChannelConfigParameter> channelConfigParameters = new ArrayList<>();
                for (int i = 0; i < num; i++) {
                    ChannelConfigParameter parameter = new ChannelConfigParameter();
                    parameter.channel = buf[offset++];
                    System.arraycopy(buf, offset, parameter.btAddr, 0, 6);
                    offset += 6;
                    channelConfigParameters.add(parameter);
                    PlLog.d("MeshFunc", i + ", channel " + parameter.channel + ", addr " + Util.byte2HexStr(parameter.btAddr));
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onChannelConfigStatus(source.addrType, source.addrData, source.unitIndex, status & 0xffff, channelConfigParameters);
                }
                break;
            }
            case 93: {
                String unit_name = "";
                offset += 2;
                byte status = buf[offset++];
                int unit_index = buf[offset++] & 0x000000FF;
                if (((length - offset) > 0) && (null != device) && (unit_index < device.unitNum)) {
                    unit_name = Util.FromUtf8(buf, offset, length);
                    device.unitInfoList.get(unit_index).name = unit_name;
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onUnitNameChanged(source.addrType, source.addrData, status, unit_index, unit_name);
                }
                break;
            }
            case 1605:
            case 1633: {
                offset += 2;
                byte status = buf[offset++];
                int scene_id = Util.byte2short2int(buf, offset);
                PlLog.d("MeshFunc", "scene uint16 store status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case 1609: {
                offset += 2;
                byte status = buf[offset++];
                int scene_id = Util.byte2short2int(buf, offset);
                PlLog.d("MeshFunc", "scene uint16 delete status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case 102: {
                StorageRx.getInstance().unackCmdFromOthersHandler(tmp);
                break;
            }
            case 103: {
                if (null != device) {
                    StorageRx.getInstance().statusHandler(device, tmp, "");
                } else if (2 == source.addrType) {
                    StorageRx.getInstance().statusHandler(null, tmp, Util.byte2BtAddr(source.addrData, 0, 6));
                }
                break;
            }
            case 104: {
                if (null != device) {
                    StorageRx.getInstance().dataHandler(device, tmp, "");
                } else if (2 == source.addrType) {
                    StorageRx.getInstance().dataHandler(null, tmp, Util.byte2BtAddr(source.addrData, 0, 6));
                }
                break;
            }
            case 112: {
                if ((MeshService.getInstance().mCallback != null) && (7 <= tmp.length)) {
                    MeshService.getInstance().mCallback.on3rdBtAddrStatus(source.addrType, source.addrData, tmp[0], Arrays.copyOfRange(tmp, 1, 7));
                }
                break;
            }
            case 121: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onReconfigKeepSettingStatus(source.addrType, source.addrData);
                }
                break;
            }
            case 106: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onBatteryCacheStatus(source.addrType, source.addrData, tmp);
                }
                break;
            }
            case 99: {
                offset += 2;
                byte status = buf[offset++];
                if (0 != ((length - offset) % 8)) {
                    PlLog.e("MeshFunc", "CHANNEL mask status len err " + (length - offset));
                    break;
                }
                int num = ((length - offset) / 8);
                for (int i = 0; i < num; i++) {
                    PlLog.d("MeshFunc", i + ", channel " + (int) Util.byte2short(buf, offset) + ", addr " + Util.byte2HexStr(buf, offset + 2, offset + 8));
                    offset += 8;
                }
                break;
            }
            case 836: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                byte status = buf[offset++];
                PlLog.d("MeshFunc", "onoff status:" + status);
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).onoff = (status == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    if ((length - offset) > 2) {
                        int function_id = Util.byte2short(buf, offset) & 0x0000FFFF;
                        offset += 2;
                        if ((0x0003 == function_id) && ((length - offset) >= 2)) {
                            device.unitInfoList.get(source.unitIndex).functionId = 3;//level
                            device.unitInfoList.get(source.unitIndex).level = (status == 1) ?
                                (int) Util.byte2short2int(buf, offset) : device.unitInfoList.get(source.unitIndex).level;

                        } else if (((0x0004 == function_id) || (0x0014 == function_id)) && ((length - offset) >= 6)) {
                            device.unitInfoList.get(source.unitIndex).functionId = 4;//ctl
                            device.unitInfoList.get(source.unitIndex).ctl.lightness = (status == 1) ?
                                (int) Util.byte2short2int(buf, offset) : device.unitInfoList.get(source.unitIndex).ctl.lightness;
                            device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).ctl.lightness;
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).ctl.temperature = (int) Util.byte2short2int(buf,offset);
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).ctl.deltaUv = (int) Util.byte2short2int(buf,offset);
                            if (0x0014 == function_id) {
                                device.unitInfoList.get(source.unitIndex).ctl.kelvin = true;
                            } else {
                                device.unitInfoList.get(source.unitIndex).ctl.kelvin = false;
                            }
                        } else if ((0x0005 == function_id) && ((length - offset) >= 6)) {
                            device.unitInfoList.get(source.unitIndex).functionId = 5;//hsl
                            device.unitInfoList.get(source.unitIndex).hsl.lightness = (status == 1) ?
                                (int) Util.byte2short2int(buf, offset) : device.unitInfoList.get(source.unitIndex).hsl.lightness;
                            device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).hsl.lightness;
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).hsl.hue = (int) Util.byte2short2int(buf,offset);
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).hsl.saturation = (int) Util.byte2short2int(buf,offset);
                        }
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onOnoffStatus(source.addrType, source.addrData, source.unitIndex, status, null);
                }
                break;
            }
            case 868: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                int level = Util.byte2short2int(buf,  offset);
                offset += 2;
                PlLog.d("MeshFunc", "level status:" + level);
                if ((device != null) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).functionId = 3;//level
                    device.unitInfoList.get(source.unitIndex).onoff = (level == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(source.unitIndex).level = (0 == level)
                        ? device.unitInfoList.get(source.unitIndex).level : level;
                    if ((length - offset > 0) && (-3834 == device.appId)) {
                        device.setVendorData("autoMode", (buf[offset]) + "");
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onLevelStatus(source.addrType, source.addrData, source.unitIndex, (short) level);
                }
                break;
            }
            case 916:
            case 947: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                short lightness = Util.byte2short(buf, offset);
                offset += 2;
                short temperature = Util.byte2short(buf, offset);
                offset += 2;
                short delta_uv = Util.byte2short(buf, offset);
                offset += 2;
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).functionId = 4;//ctl
                    device.unitInfoList.get(source.unitIndex).onoff = (lightness == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(source.unitIndex).ctl.lightness = (lightness == 0)
                        ? device.unitInfoList.get(source.unitIndex).ctl.lightness : lightness & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).ctl.temperature = temperature & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).ctl.deltaUv = delta_uv & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).ctl.lightness;
                    if ((length - offset > 0) && (-3834 == device.appId)) {
                        device.setVendorData("autoMode", (buf[offset]) + "");
                    }
                    device.unitInfoList.get(source.unitIndex).ctl.kelvin = (947 == opcode);
                }
                if (947 == opcode) {
                    PlLog.d("MeshFunc", "ctl kelvin lightness:" + (lightness & 0xffff) + ",temperature:" + (temperature & 0xffff) + ",delta_uv:" + (delta_uv & 0xffff));
                    if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                        MeshService.getInstance().mCallback.onCTLKelvinStatus(source.addrType, source.addrData,
                            source.unitIndex, lightness, temperature,
                            delta_uv);
                    }
                    break;
                }
                PlLog.d("MeshFunc", "ctl lightness:" + (lightness & 0xffff) + ",temperature:" + (temperature & 0xffff) + ",delta_uv:" + (delta_uv & 0xffff));
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onCTLStatus(source.addrType, source.addrData,
                        source.unitIndex, lightness, temperature, delta_uv);
                }
                break;
            }
            case 980: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                short lightness = Util.byte2short(buf, offset);
                offset += 2;
                short hue = Util.byte2short(buf, offset);
                offset += 2;
                short saturation = Util.byte2short(buf, offset);

                if ((null != device) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).functionId = 5;//hsl
                    device.unitInfoList.get(source.unitIndex).onoff = (lightness == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(source.unitIndex).hsl.lightness = (lightness == 0) ?
                        device.unitInfoList.get(source.unitIndex).hsl.lightness : lightness & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).hsl.hue = hue & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).hsl.saturation = saturation & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).hsl.lightness;
                }
                PlLog.d("MeshFunc", "hsl lightness:" + (lightness & 0xffff) + ",hue:" + (hue & 0xffff) + ",saturation:" + (saturation & 0xffff));
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onHSLStatus(source.addrType, source.addrData, source.unitIndex, lightness, hue, saturation);
                }
                break;
            }
            case 1108: {
                offset += 2;
                byte status  = buf[offset++];
                if (1 > (length - offset)) {
                    break;
                }
                byte sensor_id = buf[offset++];
                DeviceBean.SensorCadence sensorCadence = new DeviceBean.SensorCadence();
                byte onoff = buf[offset++];
                int sensitivity = Util.byte2short(buf, offset) & 0x0000FFFF;
                offset += 2;
                if(null != device){
                    device.setSensorOnoff(sensor_id, source.unitIndex, (0 == onoff) ? false : true);
                    device.setSensorSensitivity(sensor_id, source.unitIndex, sensitivity);
                }
                if ((length - offset) >= 16) {
                    sensorCadence.publishPeriod = Util.byte2int(buf, offset);
                    offset += 4;
                    sensorCadence.periodDivisor = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.deltaDown = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.deltaUp = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.minInterval = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.fastLow = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.fastHigh = Util.byte2short(buf, offset);
                }

                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorSettingChanged(source.addrType, source.addrData, status, sensor_id, onoff, (short) sensitivity, sensorCadence);
                }
                break;
            }
            case 1116: {
                if (MeshService.getInstance().mCallback != null) {
                    sensorDataTlvHandler(source, Util.subBytes(buf, offset + 2, buf.length - (offset + 2)));
                }
                break;
            }
            case 1121: {
                if ((MeshService.getInstance().mCallback != null) && (20 <= op_len)) {
                    offset += 2;
                    MeshService.getInstance().mCallback.onSensorMotionStepSettingChanged(source.addrType, source.addrData, source.unitIndex,buf[offset],
                        buf[offset+1],
                        Util.byte2short(buf, offset + 2) & 0xffff,
                        Util.byte2short(buf, offset + 4),
                        Util.byte2short(buf, offset + 6) & 0xffff,
                        Util.byte2short(buf, offset + 8) & 0xffff,
                        Util.byte2short(buf, offset + 10) & 0xffff,
                        Util.byte2short(buf, offset + 12) & 0xffff,
                        Util.byte2short(buf, offset + 14) & 0xffff,
                        Util.byte2short(buf, offset + 16) & 0xffff,
                        Util.byte2short(buf, offset + 18) & 0xffff);
                }
                break;
            }
            case 1126: {
                if ((MeshService.getInstance().mCallback != null) && (6 <= op_len)) {
                    MeshService.getInstance().mCallback.onSensorLuxTargetChanged(source.addrType, source.addrData, buf[offset + 2], buf[offset + 3],
                        Util.byte2short(buf, offset + 4) & 0xffff,
                        Util.byte2short(buf, offset + 6) & 0xffff);
                }
                break;
            }
            case 1172: {
                PlLog.d("MeshFunc", "PL_PROFILE_CORE_OP_TIME_STATUS " + (length - offset - 2));
                if (MeshService.getInstance().mCallback != null) {
                    if (1 == (length - offset - 2)) {
                        MeshService.getInstance().mCallback.onTimeStatus(source.addrType, source.addrData, buf[offset + 2],
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0);
                    } else if (9 <= (length - offset - 2)) {
                        MeshService.getInstance().mCallback.onTimeStatus(source.addrType, source.addrData, buf[offset + 2],
                            Util.byte2short(buf, offset + 3),
                            buf[offset + 5] + 1,
                            buf[offset + 6],
                            buf[offset + 7],
                            buf[offset + 8],
                            buf[offset + 9],
                            buf[offset + 10],
                            (10 <= (length - offset - 2)) ? (int) buf[offset + 11] : 0,
                            (14 <= (length - offset - 2)) ? Util.byte2int(buf, offset + 12) : 0);
                    }
                }
                break;
            }
            case 1179: {
                if (null != device) {
                    MeshService.getInstance().timeSet(device.vAddr,0, Calendar.getInstance(),
                        (byte)Util.getTimeZone(),(byte)0);
                }
                break;
            }
            case 1178: {
                PlLog.d("MeshFunc", "time sync" + (int) Util.byte2short(buf, offset + 2) + "-"
                    + (buf[offset + 4] + 1) + "-"
                    + buf[offset + 5] + " "
                    + buf[offset + 6] + ":"
                    + buf[offset + 7] + ":"
                    + buf[offset + 8]);
                break;
            }
            case 1223: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onScheduleStatus(source.addrType, source.addrData, buf[offset+2]);
                }
                break;
            }
            case 1224:
            case 1225: {
                if (160 != (length - offset - 2)) {
                    PlLog.e("MeshFunc", "SCHEDULE_LIST len err " + (length - offset - 2));
                    break;
                }
                offset += 2;
                List<ScheduleParameter> scheduleParameters = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    ScheduleParameter parameter = new ScheduleParameter();
                    parameter.onoff = buf[offset++];
                    parameter.scheduleType = buf[offset++];
                    parameter.dayOfWeek = buf[offset++];
                    parameter.hour = buf[offset++];
                    parameter.minute = buf[offset++];
                    parameter.controlTargetType = buf[offset++];
                    System.arraycopy(buf, offset, parameter.controlTarget, 0, 7);
                    offset += 7;
                    parameter.action = buf[offset++];
                    parameter.actionPara = buf[offset++];
                    parameter.actionTransitionTime = buf[offset++];
                    scheduleParameters.add(parameter);

                    PlLog.d("MeshFunc", i + ", onoff " + parameter.onoff + ", schedule_type " + parameter.scheduleType
                        + ", dayofweek:" + Integer.toHexString(parameter.dayOfWeek & 0xff)
                        + ", time:" + parameter.hour + ":" + parameter.minute);
                    PlLog.d("MeshFunc", "control_type " + parameter.controlTargetType + ", target:" + Util.byte2HexStr(parameter.controlTarget)
                        + ", action:" + parameter.action + " " + parameter.actionPara + ", transition:" + scheduleParameters.get(i).actionTransitionTime);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback
                        .onScheduleList(source.addrType, source.addrData,
                            (Unsigned_opcode == 1224) ? 0 : 1, scheduleParameters);
                }
                break;
            }
            case 769: {
                offset += 2;
                byte status = buf[offset++];
                List<Integer> scene_list = new ArrayList<>();
                if (status == 0) {
                    for (int i = 0; i < 256; i++) {
                        if ((buf[offset + i / 8] & (1 << (i % 8))) != 0) {
                            scene_list.add(i);
                        }
                    }
                }
                PlLog.d("MeshFunc", "scene reg status:" + status + ", sceneList:" + scene_list.toString());
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegStatus(source.addrType, source.addrData, source.unitIndex, status, scene_list);
                }
                break;
            }
            case 782: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                sceneRecallHandler((short) (offset+2), buf, device, source, length);
                break;
            }
            case 773:
            case 801: {
                offset += 2;
                byte status = buf[offset++];
                int scene_id = buf[offset++] & 0x000000FF;
                PlLog.d("MeshFunc", "scene store status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case 777: {
                byte status = buf[offset + 2];
                int scene_id = buf[offset + 3] & 0x000000FF;
                PlLog.d("MeshFunc", "scene delete status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case 790: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAdvancedSceneStatus(source.addrType, source.addrData, tmp);
                }
                break;
            }
            case 810: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAdvancedSceneChanged(source.addrType, source.addrData);
                }
                break;
            }
            case 811: {
                if ((MeshService.getInstance().mCallback != null) && (2 <= tmp.length)) {
                    if (tmp[0] != 0) {
                        MeshService.getInstance().mCallback.onSceneGetStatus(source.addrType, source.addrData, source.unitIndex, tmp[0],
                            tmp[1] & 0xff, (short) 0, null);
                        break;
                    }
                    if (5 <= tmp.length) {
                        MeshService.getInstance().mCallback.onSceneGetStatus(source.addrType, source.addrData, source.unitIndex, tmp[0],
                            tmp[1] & 0xff, Util.byte2short(tmp, 2), Arrays.copyOfRange(tmp, 4, tmp.length));
                    }
                }
                break;
            }
            case 812: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneGetAll(source.addrType, source.addrData, source.unitIndex, tmp);
                }
                break;
            }
            case 813: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneGetAllTlv(source.addrType, source.addrData, source.unitIndex, tmp);
                }
                break;
            }
            case 863: {
                if ((null != tmp) && (1 <= tmp.length)) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onPowerupStateChanged(source.addrType, source.addrData, source.unitIndex, tmp[0], (Arrays.copyOfRange(tmp,1,tmp.length)));
                    }
                }
                break;
            }
            case 1410: {
                if ((null != tmp) && (2 <= tmp.length)) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onKeyAction(source.addrType, source.addrData, tmp[0], tmp[1]);
                    }
                }
                break;
            }
            case 1409: {
                if ((MeshService.getInstance().mCallback != null) && (null != tmp) && (1 <= tmp.length)) {
                    MeshService.getInstance().mCallback.onBatteryStatus(source.addrType, source.addrData, tmp[0]);
                }
                break;
            }
            case 1411: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDeviceConfigChanged(tmp);
                }
                break;
            }
            case 129: {
                if (0 != ((length - offset - 2) % 14)) {
                    PlLog.e("MeshFunc", "STATUS_CHANGE len err " + (length - offset - 2));
                    break;
                }
                offset += 2;
                List<StatusChangeHistory> statusChangeHistories = new ArrayList<>();
                for (int i = 0; i < ((length - offset) / 14); i++) {
                    StatusChangeHistory s = new StatusChangeHistory();
                    System.arraycopy(buf, offset + i * 14, s.addr, 0, 6);
                    s.opcode = Util.byte2short(buf, offset + i * 14 + 6);
                    s.value = Util.byte2short(buf, offset + i * 14 + 8);
                    s.utcTime = Util.byte2int(buf, offset + i * 14 + 10);
                    statusChangeHistories.add(s);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onStatusChangeHistory(source.addrType, source.addrData, statusChangeHistories);
                }
                break;
            }
            case 1614: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                sceneRecallHandler((short) (offset+2), buf, device, source, length);
                break;
            }
            case 1601: {
                sceneRegU16Handler(source, Arrays.copyOfRange(buf, offset+2, buf.length));
                break;
            }
            case 1280: {
                if((13 == tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onDayNightStatus(source.addrType, source.addrData,tmp[0],Util.byte2short2int(tmp, 1),
                        Util.byte2short2int(tmp, 3),Util.byte2short2int(tmp,5),Util.byte2short2int(tmp, 7),
                        Util.byte2short2int(tmp,9),Util.byte2short2int(tmp,11));
                }
                break;
            }
            case 1285: {
                if((15 == tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onDynamicStatus(source.addrType, source.addrData,tmp[0],tmp[1],tmp[2],Util.byte2short2int(tmp, 3),
                        Util.byte2short2int(tmp, 5),Util.byte2short2int(tmp,7),Util.byte2short2int(tmp, 9),
                        Util.byte2short2int(tmp,11),Util.byte2short2int(tmp,13));
                }
                break;
            }
            case 1540:{
                if((null != tmp) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onLightModeCfgStatus(source.addrType, source.addrData,tmp);
                }
                break;
            }
            case 1545:{
                if((null != tmp) && (3 <= tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onLightModeRunningStatus(source.addrType, source.addrData,tmp[0],tmp[1],tmp[2]);
                }
                break;
            }
            case 1273:{
                List<DeviceBean.AstroClock> work = new ArrayList<>();

                offset += 2;
                byte status = buf[offset++];
                if(length == offset){
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroRegStatus(source.addrType,source.addrData,status, null);
                    }
                    return;
                }
                byte clock_count = buf[offset++];
                for (int i = 0; i < clock_count; i++) {
                    DeviceBean.AstroClock clock = new DeviceBean.AstroClock();
                    if ((length - offset) >= 11) {
                        clock.index = buf[offset++];
                        clock.offsetMinute = Util.byte2short(buf, offset);
                        offset += 2;
                        clock.funcId = Util.byte2short(buf, offset);
                        offset += 2;
                        System.arraycopy(buf, offset, clock.funcPara, 0, 6);
                        offset += 6;
                        work.add(clock);
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroRegStatus(source.addrType,source.addrData,status, work);
                }
                break;
            }
            case 1268:{
                offset += 2;
                byte status = buf[offset++];
                if((length - offset) == 0) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroStatus(source.addrType, source.addrData, status,
                            (byte)0,(byte)0,0,0,(byte)0);
                    }
                    return;
                }
                byte index = buf[offset++];
                byte funcId = buf[offset++];
                float lon = Util.byte2float(buf, offset);offset +=4;
                float lat = Util.byte2float(buf, offset);offset +=4;
                byte time_zone = buf[offset];
                PlLog.d("MeshFunc","astro status "+index+", "+ funcId
                    +", "+lon+", "+lat+", "+time_zone);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroStatus(source.addrType, source.addrData, status,
                        index, funcId,lon,lat,time_zone);
                }
                break;
            }
            case 1348: {
                offset += 2;
                byte status = buf[offset++];
                if (0 == length - offset || 1 == length - offset) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onClientControlTargetStatus(source.addrType, source.addrData, status, (byte) 1, null);
                    }
                } else if (8 <= length - offset) {
                    byte appId = buf[offset++];
                    byte[] payloadData = new byte[7];
                    System.arraycopy(buf, offset, payloadData, 0, 7);
                    PlLog.d("MeshFunc", "CONTROL_TARGET_STATUS " + appId + ", " + Util.byte2HexStr(payloadData));
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onClientControlTargetStatus(source.addrType, source.addrData, status, appId, payloadData);
                    }
                }
                break;
            }
            case 1478: {
                if((null != tmp) && (14 <= tmp.length)  && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onIpCurrentGet(source.addrType, source.addrData,tmp);
                }
                break;
            }
            case 1473: {
                if((null != tmp) && (12 <= tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onIpSettingGet(source.addrType, source.addrData,tmp);
                }
                break;
            }
            case 1476: {
                if((null != tmp) && (1 <= tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onIpSetStatus(source.addrType, source.addrData,tmp[0]);
                }
                break;
            }
            default: {
                PlLog.d("MeshFunc", "unknow op 0x" + Integer.toHexString((int) Unsigned_opcode));
                break;
            }
        }
        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(upload_addr_string, groupId, is_no_addr, opcode, tmp);
        } else{
            HandleStatus.getInstance().recvNoGroupCmdFromOtherDevice(upload_addr_string, groupId, is_no_addr, opcode, tmp);
        }
    }
}
