/*
 * One part of a schedule list from a device address: a part number plus schedule entries copied
 * into a list this object owns.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class ScheduleList {
    byte srcType;
    byte[] addr;
    int part;
    List<MeshFunc.ScheduleParameter> scheduleList = new ArrayList<>();

    public ScheduleList(byte srcType, byte[] addr, int part, List<MeshFunc.ScheduleParameter> scheduleList) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.part = part;
        // scheduleList must not be null, because addAll is called on it with no check. addr, by
        // contrast, simply stays null for null or empty input.
        this.scheduleList.addAll(scheduleList);
    }
}
