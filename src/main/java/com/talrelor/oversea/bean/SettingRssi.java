/*
 * Pairs a mac string with an RSSI setting value, both stored as given.
 */
package com.talrelor.oversea.bean;

public class SettingRssi {
    String mac;
    int setting_rssi;

    public SettingRssi(String mac, int setting_rssi) {
        this.mac = mac;
        this.setting_rssi = setting_rssi;
    }
}
