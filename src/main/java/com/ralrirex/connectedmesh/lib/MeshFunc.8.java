package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.storage.StorageRx;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;

public class MeshFunc {

    /**
     * This is the sender of a packet. addrData holds 6 address bytes, and unitIndex picks the unit
     * within the device.
     */
    public static class PacketSource {
        public byte addrType;
        public byte[] addrData = new byte[6];
        public byte unitIndex;

        void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + (int)addrType+ ", addr:" + Util.byte2HexStr(addrData));
        }
    }

    /**
     * Bytes that follow a restore function id. For 2 it is on/off (1); for 3 it is level (2) plus
     * on/off (1); for 4, 5 and 20 it is three 16-bit values plus on/off (7). Any other id takes 0.
     */
    private int restoreStatusLen(int functionId) {
        switch (functionId) {
            case 2: return 1;
            case 3: return 3;
            case 4: case 5: case 20: return 7;
            default: return 0;
        }
    }

    private void tlvRestoreStatusV2(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && data.length - offset >= 2; ++i) {
            DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
            unitInfo.restoreFunctionId = 0xffff & Util.byte2short(data, offset);
            // The restored function also becomes the unit's current function. Each branch below
            // copies the restored values into the live state.
            unitInfo.functionId = unitInfo.restoreFunctionId;
            offset += 2;
            // An unknown function id needs 0 bytes, so the next unit starts right after its 2-byte
            // id.
            if (data.length - offset < restoreStatusLen(unitInfo.restoreFunctionId)) {
                break;
            }
            if (2 == unitInfo.restoreFunctionId) {
                unitInfo.onoff = data[offset++] == 0 ? false:true;
            } else if (3 == unitInfo.restoreFunctionId) {
                unitInfo.restoreLevel = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.onoff = data[offset++] > 0 ? true : false;

                unitInfo.level = unitInfo.restoreLevel;
            } else if (4 == unitInfo.functionId || 20 == unitInfo.functionId) {
                unitInfo.restoreCtl.lightness = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreCtl.temperature = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreCtl.deltaUv = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.onoff = data[offset++] > 0 ? true : false;

                unitInfo.ctl.lightness = unitInfo.restoreCtl.lightness;
                unitInfo.level = unitInfo.ctl.lightness;
                unitInfo.ctl.temperature = unitInfo.restoreCtl.temperature;
                unitInfo.ctl.deltaUv = unitInfo.restoreCtl.deltaUv;
                if (20 == unitInfo.functionId) {
                    unitInfo.restoreCtl.kelvin = true;
                    unitInfo.ctl.kelvin = true;
                } else {
                    unitInfo.restoreCtl.kelvin = false;
                    unitInfo.ctl.kelvin = false;
                }
            } else if (5 == unitInfo.functionId) {
                unitInfo.restoreHsl.lightness = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreHsl.hue = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreHsl.saturation = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.onoff = data[offset++] > 0 ? true : false;

                unitInfo.hsl.lightness = unitInfo.restoreHsl.lightness;
                unitInfo.level = unitInfo.hsl.lightness;
                unitInfo.hsl.hue = unitInfo.restoreHsl.hue;
                unitInfo.hsl.saturation = unitInfo.restoreHsl.saturation;

            }
        }
    }

    private void tlvToggleStatus(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && data.length - offset >= 2; ++i) {
            // There are two bytes per unit, level then temperature, and only a value of 1 means
            // up.
            deviceBean.unitInfoList.get(i).levelToggleUP = 1 == data[offset++] ? true : false;
            deviceBean.unitInfoList.get(i).temperatureToggleUP = 1 == data[offset++] ? true : false;
        }
    }

    private void tlvToggleStatusHue(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && offset<data.length; ++i) {
            // There is one byte per unit, and only 1 means up.
            deviceBean.unitInfoList.get(i).hueToggleUP = (1 == data[offset++] ? true : false);

            PlLog.d("MeshFunc", "hue toggle " + deviceBean.getBtAddrStr() + " " + deviceBean.unitInfoList.get(i).hueToggleUP);
        }
    }


    private void tlvSceneToggleStatus(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        // Each unit takes two bytes.
        for(int i=0; i<unitNum && null != data && data.length - offset >= 2; offset+=2,++i) {
            deviceBean.unitInfoList.get(i).sceneToggle = Util.byte2short(data, offset);
        }
    }


    private void tlvGroup(DeviceBean deviceBean, byte[] data) {

        if (null == data || 0 == data.length) {
            return;
        }
        byte groupLen = data[0];
        // data[0] is the number of bitmap bytes per unit, and the TLV must hold exactly one bitmap
        // per unit. For example, 3 units with 2 bytes each need 7 bytes.
        if(groupLen == 0 || data.length != deviceBean.unitNum*groupLen+1) {
            PlLog.e("MeshFunc", "tlvGroup group len err " + groupLen + ", total "+(data.length));
            return;
        }
        int unitNum = deviceBean.unitNum;
        int offset = 1;
        byte[] groupValue = null;
        for (int i=0; i<unitNum; ++i) {
            DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
            groupValue = new byte[groupLen];
            System.arraycopy(data, offset, groupValue, 0, groupLen);
            offset += groupLen;
            unitInfo.groupList.clear();
            // each bit set in the unit's bitmap marks membership of that group
            for(int j=0; j<groupLen*8; ++j) {
                // Bit j sits in byte j/8, low bit first, so a first byte of 0x05 gives groups 0
                // and 2.
                if(0 != (groupValue[j/8] & (1<<(j%8)))) {
                    unitInfo.groupList.add(j);
                }
            }
        }
    }
    private void tlvGroupList(DeviceBean deviceBean, byte[] data) {

        if (null == data) {
            return;
        }
        int offset = 0;
        int unitNum = deviceBean.unitNum;
        for (int i=0; i<unitNum && offset<data.length; ++i) {
            byte groupCount = data[offset++];
            // Each unit has a count byte, then that many 1-byte group ids. A count of 0 keeps the
            // unit's existing list, and a short record stops parsing.
            if (data.length - offset < groupCount) {
                break;
            }
            if(groupCount != 0) {
                DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
                unitInfo.groupList.clear();

                for (int j=0; j<groupCount; ++j,++offset) {
                    unitInfo.groupList.add(0xff & data[offset]);
                }
            }
        }
    }

    private void tlvGroupUint16List(DeviceBean deviceBean, byte[] data) {

        if (null == data) {
            return;
        }
        int offset = 0;
        int unitNum = deviceBean.unitNum;
        for (int i=0; i<unitNum && offset<data.length; ++i) {
            byte groupCount = data[offset++];
            // This uses the same layout with 2-byte ids, so a count of 3 needs 6 more bytes.
            if (data.length - offset < groupCount * 2) {
                break;
            }
            if(groupCount != 0) {
                DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
                unitInfo.groupList.clear();

                for (int j=0; j<groupCount; ++j,offset+=2) {
                    unitInfo.groupList.add(0xffff & Util.byte2short2int(data, offset));
                }
            }
        }
    }

    private void tlvVendorInfoBusiness(DeviceBean deviceBean, byte[] data) {

        if (null == data || 0 == data.length) {
            return;
        }

        // The bytes are kept as a copy, and an empty TLV leaves the previous value.
        deviceBean.vendorBusiness = new byte[data.length];
        System.arraycopy(data, 0, deviceBean.vendorBusiness, 0, data.length);
    }

    private void tlvGroupNameVer(DeviceBean deviceBean, byte[] data) {

        if (null == data || 0 == data.length) {
            return;
        }
        byte groupCount = data[0];
        // The TLV is one count byte, then 3 bytes per group: id and 16-bit version. Two groups
        // need 7 bytes.
        if(data.length != groupCount*3+1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + (data.length) + ", count " + groupCount);
            return;
        }
        int offset = 1;
        int group_id,ver;
        for (int i = 0; i < groupCount; ++i) {
            group_id = 0xff & data[offset++];
            ver = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            GroupNameManagement.getInstance().pingRespGroupNameCheck(
                    group_id, ver, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
        }
    }

    private void tlvSensor(DeviceBean deviceBean, byte[] data) {

        if (null == data) {
            return;
        }
        // Records are 4 bytes: sensor id, on/off, 16-bit sensitivity. A partial trailing record is
        // logged and ignored.
        if(data.length%4 != 0) {
            PlLog.e("MeshFunc", "tlvSensor len err " + (data.length));
        }
        int offset = 0;
        byte sensorId;
        boolean onoff;
        int sensitivity;
        for (int i = 0; i < data.length / 4; ++i) {
            sensorId = data[offset++];
            onoff = data[offset++] != 0;
            sensitivity = 0xffff & Util.byte2short(data, offset);
            offset += 2;

            // Sensors are always registered on unit 0, before their on/off and sensitivity are
            // set.
            addInitSensor(deviceBean, 0, sensorId);
            deviceBean.setSensorOnoff(sensorId, 0, onoff);
            deviceBean.setSensorSensitivity(sensorId, 0, sensitivity);
        }
    }

    private void tlvUnitName(DeviceBean deviceBean, byte[] data) {

        int offset = 0;
        int unitNum = deviceBean.unitNum;
        for (int i = 0; i < unitNum && null != data && offset < data.length; ++i) {
            int len = data[offset++];
            // Each name is a length byte, then that many UTF-8 bytes. A length of 0x80 or more
            // reads as negative and stops parsing.
            if (len < 0 || len > data.length - offset) {
                break;
            }
            deviceBean.unitInfoList.get(i).name = Util.FromUtf8(data, offset, offset + len);
            offset += len;
            PlLog.w("MeshFunc", "unit " + i + ", name: " + deviceBean.unitInfoList.get(i).name);
        }
    }

    private void tlvTemperatureRange(DeviceBean deviceBean, byte[] data) {

        int unitnum = deviceBean.unitNum;

        // This needs 4 bytes per unit, minimum then maximum temperature; any shorter TLV is
        // ignored as a whole.
        if (null == data || unitnum * 4 > data.length)
            return;

        for (int i = 0; i < unitnum; i += 1) {
            deviceBean.unitInfoList.get(i).ctl.temperatureMin = 0xffff & Util.byte2short(data, i * 4);
            deviceBean.unitInfoList.get(i).ctl.temperatureMax = 0xffff & Util.byte2short(data, (i * 4) + 2);
        }
    }

    private void tlvHandler(DeviceBean deviceBean, byte tlvType, short tlvPacket, byte[] packet, int tlvLen) {
        // data stays null for an empty record, so every handler below must accept null.
        byte[] data = null;
        if(tlvLen > 0) {
            data = new byte[tlvLen];
            System.arraycopy(packet, tlvPacket, data, 0, tlvLen);
        }
        switch (tlvType) {
            case 0:
            {
                tlvBasic(deviceBean, data);
                break;
            }
            case 1:
            {
                tlvStatus(deviceBean, data);
                break;
            }
            case 2:
            {
                deviceBean.setDeviceName(Util.FromUtf8(data));
                break;
            }
            case 3:
            {
                tlvGroup(deviceBean, data);
                break;
            }
            case 4:
            {
                tlvGroupNameVer(deviceBean, data);
                break;
            }
            case 5:
            {
                tlvSensor(deviceBean, data);
                break;
            }
            case 6:
            {
                tlvUnitName(deviceBean, data);
                break;
            }
            case 7:
            {
                tlvGroupList(deviceBean, data);
                break;
            }
            case 8:
            {
                tlvRestoreStatus(deviceBean, data);
                break;
            }
            case 9:
            {
                tlvToggleStatus(deviceBean, data);
                break;
            }
            case 10:
            {
                tlvSceneToggleStatus(deviceBean, data);
            break;
            }

            case 12:
            {
                deviceBean.supportStorage = true;
                StorageRx.getInstance().pingHandler(deviceBean, data, "");
                break;
            }
            case 13:
            {
                if(tlvLen >= 2) {
                    deviceBean.profileVer = Util.byte2short2int(data, 0);
                }
                break;
            }
            case 14:
            {
                if(tlvLen >= 6) {
                    deviceBean.oriBtAddrStr = Util.byte2BtAddr(data, 0, 6);
                }
                break;
            }
            case 16:
            {
                // This record's presence alone marks the device deleted; its value is ignored.
                deviceBean.deleted = true;
                break;
            }
            case 17:
            {
                tlvGroupUint16List(deviceBean, data);
                break;
            }
            case 18:
            {
                tlvVendorInfoBusiness(deviceBean, data);
                break;
            }
            case 19:
            {
                tlvRestoreStatusV2(deviceBean, data);
                break;
            }
            case 20:
            {
                tlvToggleStatusHue(deviceBean, data);
                break;
            }

            case 21:
            {
                // This needs 7 bytes: a role byte, then a 6-byte peer address.
                if(7 <= tlvLen) {
                    deviceBean.role = data[0];
                    System.arraycopy(data, 1, deviceBean.peerAddr, 0, 6);
                }
                break;
            }
            case 22:
            {
                tlvStatusFuncSame(deviceBean, data);
                break;
            }
            case 23:
            {
                tlvTemperatureRange(deviceBean, data);
                break;
            }
            case 24:
            {
                if(tlvLen > 0) {
                    deviceBean.dynamicRunning = (data[0] != 0);
                }
                break;
            }
            // This is type byte 0xFD read as a signed byte. It carries two 16-bit counters:
            // reboots, then mesh changes.
            case -3:
            {
                if(tlvLen >= 4) {
                    deviceBean.reboot_times = Util.byte2short2int(data, 0);
                    deviceBean.mesh_changed_times = Util.byte2short2int(data, 2);
                }
                break;
            }
            default:
            {
                // Unknown types go to the vendor callback when one is set; otherwise they are only
                // logged.
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onPingStatusVendorHandler(deviceBean, tlvType, (short) 0, data, tlvLen);
                } else {
                    PlLog.d("MeshFunc", "vendor: " + Util.byte2HexStr(packet, tlvPacket, tlvLen + tlvPacket));
                }
            }
        }
    }

    private void tlvLpHandler(DeviceBean deviceBean, PacketSource packetSource, byte tlvType, short tlvPacket, byte[] packet, int tlvLen) {
        byte[] data = new byte[tlvLen];
        System.arraycopy(packet, tlvPacket, data, 0, tlvLen);
        switch (tlvType) {
            case 0:
            {
                // Type 0 needs 10 bytes: appId (2), major, minor, companyId (2), productId (2),
                // appearance (2). Shorter records are ignored.
                if(10 <= tlvLen) {
                    deviceBean.btAddrStr = Util.byte2BtAddr(packetSource.addrData, 0, 6);
                    deviceBean.appId = Util.byte2short(data, 0);
                    deviceBean.versionMajor = data[2];
                    deviceBean.versionMinor = data[3];
                    deviceBean.companyId = Util.byte2short(data, 4);
                    deviceBean.productId = Util.byte2short(data, 6);
                    deviceBean.appearance = Util.byte2short(data, 8);
                }
                break;
            }
            case 12:
            {
                // Type 0 is what sets btAddrStr in this handler, so record order matters: storage
                // data is passed on only once an address is known.
                if(deviceBean.btAddrStr.length() > 0) {
                    StorageRx.getInstance().pingHandler(null, data, deviceBean.btAddrStr);
                }
                break;
            }
            case 13:
            {
                if(tlvLen >= 2) {
                    deviceBean.profileVer = Util.byte2short2int(data, 0);
                }
                break;
            }
            default:
            {
                PlLog.d("MeshFunc", "lp ping status default: " + Util.byte2HexStr(data));
            }

        }
    }

    public void pingStatusTlvHandler(PacketSource packetSource, short dataPos, byte[] data, short dataLen) {

        DeviceBean deviceBean = new DeviceBean();
        int tlvLen;
        byte tlvType;
        // rtt is the milliseconds elapsed since MeshService.startTime.
        deviceBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        // Address types 1 and 3 keep only the first 4 of the 6 address bytes as vAddr.
        if (1 == packetSource.addrType) {
            System.arraycopy(packetSource.addrData, 0, deviceBean.vAddr, 0, 4);
        } else if(3 == packetSource.addrType) {
            System.arraycopy(packetSource.addrData, 0, deviceBean.vAddr, 0, 4);
        }
        // dataPos and dataLen are both positions in data; records are read from dataPos up to
        // index dataLen.
        while (dataLen - dataPos >= 2) {
            tlvLen = data[dataPos++] & 0xff;
            tlvType = data[dataPos++];
            // A zero length byte ends parsing. Since the length counts the type byte, a real
            // record has length 1 or more.
            if (0 == tlvLen) {
                break;
            }
            // the length byte also counts the type byte
            tlvLen -= 1;
            // Stop at a record running past dataLen or past the array, so no value read spills
            // beyond the packet.
            if (tlvLen > dataLen - dataPos || tlvLen > data.length - dataPos) {
                break;
            }
            // For bytes 03 02 41 42 the length is 3 and the type is 2, so a 2-byte value is handed
            // over and dataPos moves 2.
            tlvHandler(deviceBean, tlvType, dataPos, data, tlvLen);

            dataPos += tlvLen;
        }

        deviceBean.online = true;
        deviceBean.print();

        // The device is passed on only when at least one of appId, companyId and productId is
        // non-zero; otherwise the ping is only logged.
        if ((0 == deviceBean.appId) && (0 == deviceBean.companyId) && (0 == deviceBean.productId)) {
            PlLog.e("MeshFunc", "basic not get, " + Util.byte2HexStr(data, dataPos, dataPos+dataLen));

        } else {
            pingStatusAfterHandler(deviceBean);
        }
    }

    public void pingStatuslPHandler(PacketSource packetSource, short dataPos, byte[] data, short dataLen) {

        DeviceBean deviceBean = new DeviceBean();
        int tlvLen;
        byte tlvType;
        // Low-power records need at least 3 bytes left. A length byte of 0 gives tlvLen -1, which
        // stops the loop.
        while (dataLen - dataPos >= 3) {
            tlvLen = data[dataPos++] & 0xff;
            tlvType = data[dataPos++];
            tlvLen -= 1;
            if (tlvLen < 0 || tlvLen > dataLen - dataPos || tlvLen > data.length - dataPos) {
                break;
            }
            tlvLpHandler(deviceBean, packetSource, tlvType, dataPos, data, tlvLen);

            dataPos += tlvLen;
        }

        if(MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onLowPowerDeviceFound(deviceBean.btAddrStr, deviceBean.appId&0xffff, deviceBean.versionMajor&0xff, deviceBean.versionMinor&0xff,
                    deviceBean.companyId&0xffff, deviceBean.productId&0xffff, deviceBean.appearance&0xffff, deviceBean.profileVer&0xffff);
        }
    }


    public void sensorDataTlvHandler(PacketSource packetSource, byte[] data) {

        int i=0;
        int tlvLen;
        byte tlvType;
        while (data.length - i >= 3) {
            tlvLen = data[i++] & 0xff;
            tlvType = data[i++];
            // The length counts the type byte, so it must be at least 1 and the value must fit in
            // what is left.
            if (tlvLen < 1 || tlvLen - 1 > data.length - i) {
                break;
            }

            // Only sensor types 1 and 2 are forwarded, with a value that excludes the type byte.
            if(tlvType == 1 ||
                    tlvType == 2) {
                MeshService.getInstance().mCallback.onSensorDataReceived(
                        packetSource.addrType, packetSource.addrData, tlvType, Util.subBytes(data, i, tlvLen-1));
            }
            i += tlvLen-1;
        }
    }

    public void sceneRecallHandler(short dataStart, byte[] value, DeviceBean deviceBean, PacketSource packetSource,  short dataPos) {
        int sceneId;
        int functionId;
        int level;
        byte statusCode;
        int i = dataStart;
        // From dataStart the layout is a status byte, then a scene id (2 bytes when
        // GROUP_SCENE_UINT16, else 1). An optional function id and its values follow, up to
        // dataPos.
        statusCode = value[i++];

        if(MeshService.GROUP_SCENE_UINT16) {
            sceneId = Util.byte2short2int(value, i);
            i+=2;
        } else {
            sceneId = 0xff & value[i++];
        }


        PlLog.d("MeshFunc", "scene status:" + statusCode);

        // Unit state changes only on status 0 and when unitIndex names an existing unit; the
        // callback below is made either way.
        if(statusCode == 0 && deviceBean != null
                && deviceBean.unitInfoList.size() > packetSource.unitIndex) {

            deviceBean.unitInfoList.get(packetSource.unitIndex).sceneToggle = sceneId;

            // More than 2 bytes left means a function id is followed by at least one value byte.
            if(dataPos-i > 2) {
                functionId = 0xffff & Util.byte2short(value, i);
                i += 2;
                PlLog.d("MeshFunc", "scene status functionId:" + functionId + " " + (dataPos-i));

                if(2 == functionId && (dataPos-i)>=1) {
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff = value[i++] != 0;
                } else if(3 == functionId && (dataPos-i)>=2) {
                    level = Util.byte2short2int(value, i);
                    i += 2;
                    PlLog.d("MeshFunc", "scene status set level:" + functionId);
                    deviceBean.unitInfoList.get(packetSource.unitIndex).functionId = 3;
                    // A level of 0 turns the unit off but keeps its last level value.
                    deviceBean.unitInfoList.get(packetSource.unitIndex).level =
                            (0 == level)? deviceBean.unitInfoList.get(packetSource.unitIndex).level:level;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff = level != 0;
                } else if(((4 == functionId) || (20 == functionId)) && (dataPos-i)>=6) {
                    level = Util.byte2short2int(value, i);
                    i += 2;
                    // Functions 4 and 20 are both stored as 4, and kelvin tells them apart.
                    deviceBean.unitInfoList.get(packetSource.unitIndex).functionId = 4;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.lightness =
                            (0 == level)?deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.lightness : level;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff =level != 0;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.temperature = 0xffff & Util.byte2short(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.deltaUv = 0xffff & Util.byte2short(value, i);
                    if(20 == functionId) {
                        deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.kelvin = true;
                    } else {
                        deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.kelvin = false;
                    }

                } else if((5 == functionId) && (dataPos-i)>=6) {
                    level = Util.byte2short2int(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).functionId = 5;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.lightness =
                            (0 == level)?deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.lightness : level;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff = level != 0;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.hue = 0xffff & Util.byte2short(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.saturation = 0xffff & Util.byte2short(value, i);
                    i += 2;
                }
            }
        }

        // No callback is made for address type 0.
        if(MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
            MeshService.getInstance().mCallback.onSceneRecallStatus(
                    packetSource.addrType
                    , packetSource.addrData
                    , packetSource.unitIndex
                    , statusCode
                    , sceneId);
        }
    }
    private void sceneRegU16Handler(PacketSource packetSource, byte[] data) {
        int i = 0;
        int sceneId;
        // A reply needs the three header bytes: current index, index and id count.
        if (data.length < 3) {
            return;
        }
        byte currentIndex = data[i++];
        byte index = data[i++];
        byte num = data[i++];

        List<Integer> reslist = new ArrayList<>();
        // Ids are decoded only when the current-index byte is 0; otherwise the callback gets an
        // empty list.
        if(currentIndex == 0) {
            // every 3 bytes carry two 12-bit scene ids
            while (data.length - i >= 3) {
                // First id: the whole first byte, then the high nibble of the second. Bytes AB CD
                // EF give 0xABC; the mask clears the sign bits a negative byte brings when
                // shifted.
                sceneId = (data[i] << 4);
                sceneId &= 0x0fff;
                i++;
                sceneId |= ((data[i] >> 4) & 0x000f);
                reslist.add(sceneId);

                // Second id: the low nibble of the middle byte, then the whole third byte, giving
                // 0xDEF in the same example.
                sceneId = (data[i] << 8);
                sceneId &= 0xfff;
                i++;
                sceneId |= ((data[i++]) & 0x00ff);
                sceneId &= 0x0fff;
                // The first id of a triple is always added. The second is added only while the
                // list holds fewer than num ids.
                if (reslist.size() < num) {
                    reslist.add(sceneId);
                }
            }
        }
        PlLog.d("MeshFunc", "sceneRegU16Handler " + reslist.toString() + index);

        if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
            MeshService.getInstance().mCallback.onSceneRegStatus(packetSource.addrType, packetSource.addrData, packetSource.unitIndex, currentIndex, reslist);
        }

    }

}
