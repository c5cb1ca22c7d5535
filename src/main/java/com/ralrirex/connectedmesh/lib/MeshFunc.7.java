package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Collections;

public class MeshFunc {

    public static class PacketSource
    {
        public byte unitIndex;
        public byte addrType;
        public byte[] addrData = new byte[6];
        void print()
        {
            PlLog.d("MeshFunc", "PacketSource unit:"+unitIndex+", addrType: "+addrType+", addr:"+ Util.byte2HexStr(addrData));
        }
    };

    public short GenUnitControlPacket(byte[] packet, int dstAddr, byte unitIndex, byte addrType, byte[] addrData, short payload, byte[] value, short valLen)
    {
        short packetLen = 0;
        if (MeshService.getInstance().isUnitsMode(dstAddr)) {
            packet[packetLen++] = 9;
            packet[packetLen++] = 1;
            packet[packetLen++] = (byte)dstAddr;
        } else {
            packet[packetLen++] = 0;
            Util.short2byte((short)dstAddr, packet, packetLen);
            packetLen += 2;
        }
        packet[packetLen++] = unitIndex;
        packet[packetLen++] = addrType;
        if (2 == addrType && 194 == valLen) {
            // a full-size group value is sent with a short header instead
            packetLen = 0 ;
            packet[packetLen++] = 6;
            packet[packetLen++] = 0;
            packet[packetLen++] = unitIndex;
            packet[packetLen++] = 0;
        } else if (1 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 4);
            packetLen += 4;
        } else if (2 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 6);
            packetLen += 6;
        } else if (3 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 4);
            packetLen += 4;
            packet[packetLen++] = 0;
            packet[packetLen++] = 0;
        } else if (4 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 6);
            packetLen += 6;
            packet[packetLen++] = 0;
            packet[packetLen++] = 0;
        }

        Util.short2byte(payload, packet, packetLen);
        packetLen += 2;
        if (packetLen + valLen + (2 == addrType || 4 == addrType ? 7 : 0) > 207)
        {
            PlLog.d("MeshFunc", "GenUnitControlPacket packet len too long "+(packetLen + valLen ));
            return 0;
        }
        if (valLen > 0) {
            System.arraycopy(value, 0, packet, packetLen, valLen);
            packetLen += valLen;
        }

        return packetLen;
    }

    public short GenChannelControlPacket(byte g_GatewayPort, byte[] packet, byte addrType, byte[] addrData, short payload, byte[] value, short valLen)
    {
        short packetLen = 0;
        packet[packetLen++] = 2;
        packet[packetLen++] = 1;
        packet[packetLen++] = g_GatewayPort;
        packet[packetLen++] = addrType;
        packet[packetLen++] = 2;

        System.arraycopy(addrData, 0, packet, packetLen, 6);
        packetLen += 6;

        Util.short2byte(payload, packet, packetLen);
        packetLen += 2;
        if (packetLen + valLen  > 207)
        {
            PlLog.d("MeshFunc", "GenChannelControlPacket packet len too long "+(packetLen + valLen ));
            return 0;
        }
        if (valLen > 0) {
            System.arraycopy(value, 0, packet, packetLen, valLen);
            packetLen += valLen;
        }
        return packetLen;
    }


    public short pingStatusPreHandler(PacketSource pSource, short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        int groupMaskLen = response[offset++] & 0xff;
        if (respLen - offset >= mBean.unitNum * groupMaskLen) {
            for (int i = 0; i < mBean.unitNum; i++) {
                DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(i);

                byte[] groupMask = new byte[groupMaskLen];
                System.arraycopy(response, offset, groupMask, 0, groupMaskLen);
                offset += groupMaskLen;
                unitInfo.groupList.clear();

                for (int j = 0; j < groupMaskLen * 8; j++) {
                    if ((groupMask[j / 8] & (1 << (j % 8))) != 0) {
                        unitInfo.groupList.add(j);
                    }
                }
            }
        }

        byte nameLen = response[offset++];
        if (nameLen > 0 && respLen - offset >= nameLen) {
            byte[] nameByte = new byte[nameLen];
            System.arraycopy(response, offset, nameByte, 0, nameLen);
            offset += nameLen;
            mBean.setDeviceName(Util.FromUtf8(nameByte));
        }


        int nameNum = response[offset++]&0xff;
        if(respLen - offset >= nameNum * 3)
        {
            for(int i=0;i<nameNum;i++)
            {
                int nameIdx = response[offset++]&0xff;
                GroupNameManagement.getInstance().pingRespGroupNameCheck(nameIdx,
                        Util.byte2short(response, offset)&0xffff,
                        Util.byte2HexStr(mBean.vAddr),
                        mBean.btAddrStr);
                offset += 2;
            }
        }

        return offset;
    }

    public void pingStatusAfterHandler(DeviceBean mBean)
    {
        if (mBean != null) {

            for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
                if (d != null) {
                    if (d.getBtAddrStr().equals(mBean.btAddrStr)) {

                        try {
                            MeshService.getInstance().API_get_list().remove(i);
                        }catch (IndexOutOfBoundsException e) {
                            PlLog.d("MeshFunc","remove IndexOutOfBoundsException "+i+", "+MeshService.getInstance().API_get_list().size());
                        }
                    }
                }
            }


            if(MeshService.gRxMeshID.length() > 0)
                mBean.setVendorData("meshID",MeshService.gRxMeshID);

            MeshService.getInstance().API_get_list().add(mBean);

            Collections.sort(MeshService.getInstance().API_get_list());
        }
        if (MeshService.getInstance().getOnlineNum() == MeshService.getInstance().API_get_dev_num())  {
            AttributesManagement.getInstance().start();

            if(2 == MeshService.getInstance().getFingerPrintState)
            {
                MeshCommon.getInstance().saveFingerPrint();
                MeshService.getInstance().getFingerPrintState = 3;
            }
        }
    }


    void addInitSensor(DeviceBean mBean, int unitIndex, byte property)
    {
        for(int i=0;i<mBean.unitInfoList.get(unitIndex).sensorList.size();i++)
        {
            if(property == mBean.unitInfoList.get(unitIndex).sensorList.get(i).property)
                return;
        }

        DeviceBean.SensorSetting newSensor= new DeviceBean.SensorSetting();

        newSensor.property = property;
        newSensor.onoff = false;
        newSensor.sensitivity = 0;
        mBean.unitInfoList.get(unitIndex).sensorList.add(newSensor);

    }

    public void pingStatusJ2Handler(PacketSource pSource,short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        offset = pingStatusPreHandler(pSource, offset, response, respLen, mBean);


        addInitSensor(mBean, 0, (byte)1);
        addInitSensor(mBean, 0, (byte)2);

        DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(0);

        unitInfo.functionId = Util.byte2short2int(response, offset);
        offset += 2;

        if (3 == unitInfo.functionId) {
            unitInfo.level = Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.onoff = unitInfo.level == 0 ? false : true;
        } else if (4 == unitInfo.functionId) {
            unitInfo.ctl.lightness = Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.ctl.temperature = Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.ctl.deltaUv =Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.onoff = unitInfo.ctl.lightness == 0 ? false : true;
        }


        if(unitInfo.sensorList.size() >= 2) {
            unitInfo.sensorList.get(0).onoff = response[offset++] == 1 ? true : false;
            unitInfo.sensorList.get(1).onoff = response[offset++] == 1 ? true : false;
        } else {
            offset += 2;
        }

        if(respLen - offset >= 4)
        {
            mBean.setVendorData("sensorAdc",""+response[offset++]);

            if(unitInfo.sensorList.size() >= 1)
                unitInfo.sensorList.get(0).sensitivity = Util.byte2short(response, offset)&0xffff;
            offset += 2;

            mBean.setVendorData("autoMode",""+response[offset++]);
        }

        if(respLen - offset >= 4)
        {
            mBean.setVendorData("step1Time",""+(Util.byte2short(response, offset)&0xffff));
            offset += 2;
            mBean.setVendorData("step2Time",""+(Util.byte2short(response, offset)&0xffff));
            offset += 2;
        }

        if(respLen - offset >= 2 && unitInfo.sensorList.size() >= 2)
        {
            unitInfo.sensorList.get(1).sensitivity = Util.byte2short(response, offset)&0xffff;
        }

        pingStatusAfterHandler(mBean);
    }

    public void pingStatusTuyaHandler(PacketSource pSource,short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        offset = pingStatusPreHandler(pSource, offset, response, respLen, mBean);


        if (response.length - offset >= 16) {
            String PRO_KEY = Util.FromUtf8(response, offset, offset += 16);
            mBean.vendorData = "PRO_KEY:" + PRO_KEY + " MCU_ver:" + (response.length - offset > 0 ? Util.FromUtf8(response, offset, response.length) : "");
        }
        pingStatusAfterHandler(mBean);
    }

    public void pingStatusJiechangHandler(PacketSource pSource,short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        offset = pingStatusPreHandler(pSource, offset, response, respLen, mBean);

        byte devType = response[offset];

        if(0 == devType)
            mBean.vendorData = "Normal";
        else if(1 == devType)
            mBean.vendorData = "Gateway";
        else if(2 == devType)
            mBean.vendorData = "Gateway_T";
        else
            mBean.vendorData = "Unkonwn";

        pingStatusAfterHandler(mBean);
    }

    public void pingStatusHandler(PacketSource pSource, short offset, byte[] response, short respLen)
    {

        DeviceBean mBean = new DeviceBean();

        mBean.rtt = System.currentTimeMillis() - MeshService.startTime;

        if(1==pSource.addrType || 3==pSource.addrType) {

            System.arraycopy(pSource.addrData, 0, mBean.vAddr, 0, 4);

        }
        mBean.appId =  Util.byte2short(response, offset);
        offset += 2;
        mBean.versionMajor = (byte) (response[offset++]);
        mBean.versionMinor = (byte) (response[offset++]);
        mBean.ver = (mBean.appId&0xffff) +" "+  (mBean.versionMajor&0xff) + "." + (mBean.versionMinor&0xff);
        mBean.companyId =  Util.byte2short(response, offset);
        offset += 2;
        mBean.productId =  Util.byte2short(response, offset);
        offset += 2;

        mBean.btAddrStr = Util.byte2BtAddr(response, offset, offset + 6);
        offset += 6;//蓝牙地址

        mBean.unitNum = response[offset++];

        mBean.unitInfoList.clear();
        for (int i = 0; i < mBean.unitNum; i++) {
            DeviceBean.UnitInfo unitInfo = new DeviceBean.UnitInfo();
            mBean.unitInfoList.add(unitInfo);
        }

        if(-3834 == mBean.appId)//J2
        {
            pingStatusJ2Handler(pSource, offset, response,respLen, mBean);

            return;
        }
        else if(-3835 == mBean.appId)// Tuya
        {
            pingStatusTuyaHandler(pSource,offset, response,respLen, mBean);

            return;
        }
        else if(-3827 == mBean.appId)// Jiechang
        {
            pingStatusJiechangHandler(pSource,offset, response,respLen, mBean);

            return;
        }

        int groupMaskLen = response[offset++] & 0xff;
        if(0 != groupMaskLen)
        {
            //data with fixed group mask length for each unit
            if(respLen - offset >= mBean.unitNum * groupMaskLen)
            {

                for (int i = 0; i < mBean.unitNum; i++) {
                    DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(i);

                    byte[] groupMask = new byte[groupMaskLen];
                    System.arraycopy(response, offset, groupMask, 0, groupMaskLen);
                    offset += groupMaskLen;
                    unitInfo.groupList.clear();

                    for (int j = 0; j < groupMaskLen * 8; j++) {
                        if ((groupMask[j / 8] & (1 << (j % 8))) != 0) {
                            unitInfo.groupList.add(j);

                        }
                    }
                }
            }

            for (int i = 0; i < mBean.unitNum; i++) {
                if(respLen - offset <= 0)
                    break;
                DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(i);
                unitInfo.functionId = Util.byte2short(response, offset)&0xffff;
                offset += 2;

                if (2 == unitInfo.functionId) {
                    unitInfo.onoff = response[offset++] == 0 ? false : true;
                } else if (3 == unitInfo.functionId) {
                    unitInfo.onoff = Util.byte2short2int(response, offset) == 0 ? false : true;
                    unitInfo.level = unitInfo.onoff ? Util.byte2short2int(response, offset) : unitInfo.level;
                    offset += 2;
                } else if (4 == unitInfo.functionId) {
                    unitInfo.onoff = Util.byte2short2int(response, offset) == 0 ? false : true;
                    unitInfo.ctl.lightness = unitInfo.onoff ? Util.byte2short2int(response, offset) : unitInfo.ctl.lightness;
                    offset += 2;
                    unitInfo.ctl.temperature = Util.byte2short2int(response, offset);
                    offset += 2;
                    unitInfo.ctl.deltaUv = Util.byte2short2int(response, offset);
                    offset += 2;
                } else if (5 == unitInfo.functionId) {
                    unitInfo.onoff = (Util.byte2short(response, offset)&0xffff) == 0 ? false : true;
                    unitInfo.hsl.lightness = unitInfo.onoff ? Util.byte2short2int(response, offset) : unitInfo.hsl.lightness;
                    offset += 2;
                    unitInfo.hsl.hue = Util.byte2short(response, offset)&0xffff;
                    offset += 2;
                    unitInfo.hsl.saturation = Util.byte2short(response, offset)&0xffff;
                    offset += 2;
                }
            }

            byte nameLen = 0;

            if(respLen - offset > 0) {
                nameLen = response[offset++];
            }

            if (nameLen > 0 && respLen - offset >= nameLen) {
                byte[] nameByte = new byte[nameLen];
                System.arraycopy(response, offset, nameByte, 0, nameLen);
                offset += nameLen;
                mBean.setDeviceName(Util.FromUtf8(nameByte ));
            }

            int nameNum = 0;
            if(respLen - offset > 0)
            {
                nameNum = response[offset++]&0xff;
            }
            if(respLen - offset >= nameNum * 3)
            {
                for(int i=0;i<nameNum;i++)
                {
                    int nameIdx = response[offset++]&0xff;
                    GroupNameManagement.getInstance().pingRespGroupNameCheck(nameIdx,
                            Util.byte2short(response, offset)&0xffff,
                            Util.byte2HexStr(mBean.vAddr),
                            mBean.btAddrStr);
                    offset += 2;
                }
            }
        }
        mBean.online = true;
        mBean.print();

        pingStatusAfterHandler(mBean);
    }


    private void tlvBasic(DeviceBean bean, byte[] value) {
        if(value.length < 15) {
            PlLog.e("MeshFunc", "tlvBasic len err "+value.length);
            return;
        }

        int offset = 0;
        bean.appId =  Util.byte2short(value, offset);
        offset += 2;
        bean.versionMajor = (byte) value[2];
        bean.versionMinor = (byte) value[3];
        bean.ver = (bean.appId&0xffff) +" "+  (bean.versionMajor&0xff) + "." + (bean.versionMinor&0xff);
        bean.companyId =  Util.byte2short(value, offset += 2);
        bean.productId =  Util.byte2short(value, offset += 2);
        bean.btAddrStr = Util.byte2BtAddr(value, offset += 2, offset += 6);
        bean.unitNum = value[offset];
        bean.unitInfoList.clear();
        for (int i = 0; i < bean.unitNum; i++) {
            DeviceBean.UnitInfo unitInfo = new DeviceBean.UnitInfo();
            bean.unitInfoList.add(unitInfo);
        }
    }

    private void tlvStatus(DeviceBean bean, byte[] value) {
        int offset = 0;

        for (int i = 0; i < bean.unitNum; i++) {
            if (offset >= value.length)
                break;

            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(i);
            unitInfo.functionId = Util.byte2short(value, offset)&0xffff;
            offset += 2;

            if (2 == unitInfo.functionId) {
                unitInfo.onoff = value[offset++] == 0 ? false : true;
            } else if (3 == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.level = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.level;
                offset += 2;
            } else if (4 == unitInfo.functionId || 20 == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.ctl.lightness = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.ctl.lightness;
                unitInfo.level = unitInfo.ctl.lightness;
                offset += 2;
                unitInfo.ctl.temperature = Util.byte2short2int(value, offset);
                offset += 2;
                unitInfo.ctl.deltaUv = Util.byte2short2int(value, offset);
                offset += 2;
                if (20 == unitInfo.functionId) {
                    unitInfo.ctl.kelvin = true;
                    unitInfo.functionId = 4;
                } else
                    unitInfo.ctl.kelvin = false;
            } else if (5 == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.hsl.lightness = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.hsl.lightness;
                unitInfo.level = unitInfo.hsl.lightness;
                unitInfo.hsl.hue = Util.byte2short2int(value, offset += 2);
                unitInfo.hsl.saturation = Util.byte2short2int(value, offset += 2);
                offset += 2;
            }
        }
    }

    private void tlvStatusFuncSame(DeviceBean bean, byte[] value) {
        int offset = 0;
        short functionId = (short) (Util.byte2short(value, offset) & 0xffff);
        offset += 2;

        for (int i = 0; i < bean.unitNum; i++) {
            if (offset >= value.length)
                break;

            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(i);
            unitInfo.functionId = functionId & 0xffff;
            if (2 == unitInfo.functionId) {
                unitInfo.onoff = value[offset++] == 0 ? false : true;
            } else if (3 == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.level = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.level;
                offset += 2;
            }
        }
    }

    private void tlvRestoreStatus(DeviceBean bean, byte[] value) {
        int offset = 0;
        for (int i = 0; i < bean.unitNum; i++) {
            if (offset >= value.length)
                break;

            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(i);
            unitInfo.restoreFunctionId = Util.byte2short(value, offset)&0xffff;
            offset += 2;

            if (3 == unitInfo.restoreFunctionId) {
                unitInfo.restoreLevel = Util.byte2short2int(value, offset);
                offset += 2;
            } else if (4 == unitInfo.functionId || 20 == unitInfo.functionId) {
                unitInfo.restoreCtl.lightness = Util.byte2short2int(value, offset);
                offset += 2;
                unitInfo.restoreCtl.temperature = Util.byte2short2int(value, offset);
                offset += 2;
                unitInfo.restoreCtl.deltaUv = Util.byte2short2int(value, offset);
                offset += 2;
                if (20 == unitInfo.functionId)
                    unitInfo.restoreCtl.kelvin = true;
                else
                    unitInfo.restoreCtl.kelvin = false;
            } else if (5 == unitInfo.functionId) {
                unitInfo.restoreHsl.lightness = Util.byte2short2int(value, offset);
                unitInfo.restoreHsl.hue = Util.byte2short2int(value, offset += 2);
                unitInfo.restoreHsl.saturation = Util.byte2short2int(value, offset += 2);
                offset += 2;
            }
        }
    }


}
