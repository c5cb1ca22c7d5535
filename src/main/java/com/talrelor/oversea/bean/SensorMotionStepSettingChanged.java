/*
 * Step settings for one unit: an enable flag, a first step with time, level and two parameters, a
 * second step with time and level, a final level, an off duration and a function value. The
 * constructor stores these values unchanged with no range checks. It copies addr, using a
 * zero-length array for null or empty input.
 */
package com.talrelor.oversea.bean;

public class SensorMotionStepSettingChanged {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    byte status;
    byte enable;
    int step1Time;
    short funcion;
    int step1Level;
    int step1Para1;
    int step1Para2;
    int step2Time;
    int step2Level;
    int finalLevel;
    int offDuration;

    public SensorMotionStepSettingChanged(byte srcType, byte[] addr, byte unitIndex, byte status, byte enable, int step1Time, short funcion, int step1Level, int step1Para1, int step1Para2, int step2Time, int step2Level, int finalLevel, int offDuration) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.unitIndex = unitIndex;
        this.status = status;
        this.enable = enable;
        this.step1Time = step1Time;
        this.funcion = funcion;
        this.step1Level = step1Level;
        this.step1Para1 = step1Para1;
        this.step1Para2 = step1Para2;
        this.step2Time = step2Time;
        this.step2Level = step2Level;
        this.finalLevel = finalLevel;
        this.offDuration = offDuration;
    }
}
