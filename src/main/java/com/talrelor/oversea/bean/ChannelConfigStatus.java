/*
 * Holds a channel configuration reply: source type, copied address, unit index, status and the
 * list of channel parameters.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class ChannelConfigStatus {
    byte srcType;
    byte[] addr;
    int status;
    int unitIndex;
    List<MeshFunc.ChannelConfigParameter> channelList = new ArrayList<>();

    public ChannelConfigStatus(byte srcType, byte[] addr, int unitIndex, int status, List<MeshFunc.ChannelConfigParameter> list){
        this.srcType = srcType;
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.unitIndex = unitIndex;
        this.status = status;

        // addAll throws NullPointerException on a null list, so callers must pass a list, even an
        // empty one; entries go into this object's own list.
        this.channelList.addAll(list);
    }
}
