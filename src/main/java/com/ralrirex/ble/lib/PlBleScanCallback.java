package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;

/**
 * Scan results of PlBleService.scanDevices: the device, its raw advertisement and its rssi.
 */
public interface PlBleScanCallback {

    void onDeviceFound(BluetoothDevice device, byte[] scanRecord, int rssi);
}
