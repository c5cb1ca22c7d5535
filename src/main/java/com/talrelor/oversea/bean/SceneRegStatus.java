/*
 * Status byte and a list of scene numbers for one unit at a device address.
 */
package com.talrelor.oversea.bean;

import java.util.ArrayList;
import java.util.List;

public class SceneRegStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    byte status;
    /**
     * Owned by this object: the constructor copies the caller's entries into it, and null input
     * leaves it empty.
     */
    List<Integer> sceneList = new ArrayList<>();

    public SceneRegStatus(byte srcType, byte[] addr, byte unitIndex, byte status, List<Integer> sceneList) {
        this.srcType = srcType;
        // addr stays null for null or empty input.
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.unitIndex = unitIndex;
        this.status = status;
        if (sceneList != null) {
            this.sceneList.addAll(sceneList);
        }
    }
}
