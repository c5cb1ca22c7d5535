/*
 * Scene query result for one unit at a device address, built in three forms. The full form takes
 * status, scene id, function id and payload; the second takes only the address; the third takes
 * the address and a payload. Each form copies addr and data into new arrays and uses a zero-length
 * array for null or empty input, so neither field is null after construction. Any field a form
 * does not take is set to 0.
 */
package com.talrelor.oversea.bean;

import java.util.HashMap;
import java.util.Map;

public class SceneGetStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    int status;
    int sceneId;
    short funcId;
    byte[] data;
    /**
     * Raw map that each constructor creates empty; no code here adds entries, and its key and
     * value types are not fixed.
     */
    public Map scenes;

    public SceneGetStatus(byte srcType, byte[] addr, byte unitIndex, int status, int sceneId, short funcId, byte[] data) {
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
        this.funcId = funcId;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = new byte[0];
        }
        scenes = new HashMap();
    }

    /**
     * Address-only form: status, scene id and function id are 0 and data is empty.
     */
    public SceneGetStatus(byte srcType, byte[] addr, byte unitIndex) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.unitIndex = unitIndex;
        this.status = 0;
        this.sceneId = 0;
        this.funcId = 0;
        this.data = new byte[0];
        scenes = new HashMap();
    }

    /**
     * Takes a payload but no status, scene id or function id, so all three become 0.
     */
    public SceneGetStatus(byte srcType, byte[] addr, byte unitIndex, byte[] data) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = new byte[0];
        }
        this.unitIndex = unitIndex;
        this.status = 0;
        this.sceneId = 0;
        this.funcId = 0;
        scenes = new HashMap();
    }
}
