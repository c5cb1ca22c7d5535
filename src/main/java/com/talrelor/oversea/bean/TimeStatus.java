/*
 * Time report from a device address: a status, a calendar date and clock time, the day of week, a
 * zone value and a running-seconds count. The constructor stores every value unchanged, with no
 * range checks, and copies addr, using a zero-length array for null or empty input.
 */
package com.talrelor.oversea.bean;

public class TimeStatus {
    byte srcType;
    byte[] addr;
    byte status;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    int dayofWeek;
    int zone;
    int runningSecond;

    public TimeStatus(byte srcType, byte[] addr, byte status, int year, int month, int day, int hour, int minute, int second, int dayofWeek, int zone, int runningSecond) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.status = status;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.dayofWeek = dayofWeek;
        this.zone = zone;
        this.runningSecond = runningSecond;
    }
}
