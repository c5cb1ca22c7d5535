/*
 * On/off state of one unit at a device address, plus a list of group numbers.
 */
package com.talrelor.oversea.bean;

import java.util.ArrayList;
import java.util.List;

public class OnoffStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    byte onoff;
    /**
     * Starts empty and the constructor appends the caller's entries, so the list belongs to this
     * object and a null argument leaves it empty.
     */
    List<Integer> groupList = new ArrayList<>();

    public OnoffStatus(byte srcType, byte[] addr, byte unitIndex, byte onoff, List<Integer> groupList) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.unitIndex = unitIndex;
        this.onoff = onoff;
        if (groupList != null) {
            this.groupList.addAll(groupList);
        }
    }
}
