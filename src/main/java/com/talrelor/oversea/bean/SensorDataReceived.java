/*
 * Sensor reading from a device address: a property byte plus raw data bytes, with both byte arrays
 * copied from the caller.
 */
package com.talrelor.oversea.bean;

public class SensorDataReceived {
    byte srcType;
    byte[] addr;
    byte sensorProperty;
    byte[] data;

    public SensorDataReceived(byte srcType, byte[] addr, byte sensorProperty, byte[] data) {
        this.srcType = srcType;
        // Both addr and data are left null, not empty, when their input is null or empty.
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.sensorProperty = sensorProperty;
        if (data != null) {
            if (data.length > 0) {
                this.data = new byte[data.length];
                System.arraycopy(data, 0, this.data, 0, data.length);
            }
        }
    }
}
