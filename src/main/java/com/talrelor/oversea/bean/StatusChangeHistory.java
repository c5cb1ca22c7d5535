/*
 * History of status changes for a device address, with the entries copied into a list this object
 * owns.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class StatusChangeHistory {
    byte srcType;
    byte[] addr;
    List<MeshFunc.StatusChangeHistory> changeHistory = new ArrayList<>();

    public StatusChangeHistory(byte srcType, byte[] addr, List<MeshFunc.StatusChangeHistory> changeHistory) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        // On null input the field is replaced by a fresh empty list, which matches what the
        // initializer already gave, so the list is never null. addr likewise falls back to a
        // zero-length array.
        if (changeHistory != null) {
            this.changeHistory.addAll(changeHistory);
        } else {
            this.changeHistory = new ArrayList<>();
        }
    }
}
