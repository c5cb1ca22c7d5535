/*
 * Holds either a scene-store result for a unit (status and scene id) or a battery percentage,
 * depending on the constructor. Both constructors copy addr and fall back to a zero-length array
 * for null or empty input.
 */
package com.talrelor.oversea.bean;

public class SceneRegStoreStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    byte status;
    int sceneId;
    int batteryPercent;

    /**
     * Scene form: batteryPercent keeps its default of 0.
     */
    public SceneRegStoreStatus(byte srcType, byte[] addr, byte unitIndex, byte status, int sceneId) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.unitIndex = unitIndex;
        this.status = status;
        this.sceneId = sceneId;
    }

    /**
     * Battery form: unitIndex, status and sceneId keep their default of 0.
     */
    public SceneRegStoreStatus(byte srcType, byte[] addr, int batteryPercent) {
        this.srcType = srcType;

        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.batteryPercent = batteryPercent;
    }
}
