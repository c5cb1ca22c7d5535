/*
 * Carries a group status reply for a device: source type, copied address, status, group id and a
 * DeviceBean.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class GroupStatus {
    byte srcType;
    byte addr[];
    byte status;
    int groupId;
    DeviceBean deviceBean;

    public GroupStatus(byte srcType, byte[] addr, byte status, int groupId, DeviceBean deviceBean){
        this.srcType = srcType;
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.groupId = groupId;
        // The DeviceBean reference is stored as passed, unlike the address, which is copied.
        this.deviceBean = deviceBean;
    }
}
