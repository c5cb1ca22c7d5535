/*
 * Status byte and a list of motion limit entries for a device address; the list is a copy this
 * object owns.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class SensorMotionActiveLimit {
    byte srcType;
    byte[] addr;
    byte status;
    List<MeshFunc.MotionActiveLimit> limits = new ArrayList<>();

    public SensorMotionActiveLimit(byte srcType, byte[] addr, byte status, List<MeshFunc.MotionActiveLimit> limits) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.status = status;
        // limits must be non-null, because addAll is called on it with no check. Only the
        // references are copied, so the entries themselves are shared with the caller.
        this.limits.addAll(limits);
    }
}
