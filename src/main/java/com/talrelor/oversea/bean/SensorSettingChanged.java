/*
 * Sensor settings reported for a device address: status, property, on/off, sensitivity and a
 * cadence object.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class SensorSettingChanged {
    byte srcType;
    byte[] addr;
    byte status;
    byte sensorProperty;
    byte onoff;
    short sensitivity;
    DeviceBean.SensorCadence cadence;

    public SensorSettingChanged(byte srcType, byte[] addr, byte status, byte sensorProperty, byte onoff, short sensitivity, DeviceBean.SensorCadence cadence) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.status = status;
        this.sensorProperty = sensorProperty;
        this.onoff = onoff;
        this.sensitivity = sensitivity;
        // cadence is kept by reference, so later changes to that object show up here. addr, by
        // contrast, is copied, and stays null for null or empty input.
        this.cadence = cadence;
    }
}
