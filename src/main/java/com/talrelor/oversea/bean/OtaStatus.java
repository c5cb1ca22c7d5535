/*
 * Plain holder for a status code, a percent and two size counters; every field is public and set
 * as given.
 */
package com.talrelor.oversea.bean;

public class OtaStatus {
    public int status;
    public int percent;
    public int realSize;
    public int totalSize;

    public OtaStatus(int status, int percent, int realSize, int totalSize) {
        this.status = status;
        this.percent = percent;
        this.realSize = realSize;
        this.totalSize = totalSize;
    }
}
