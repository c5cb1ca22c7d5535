package com.ralrirex.ble.lib;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Events of PlBleService's GATT link, fired from the GATT callbacks (on the thread that delivers them).
 */
public interface PlBleCallback {

    /**
     * status is a BluetoothProfile state: STATE_CONNECTED once the services are discovered (the
     * link can be written), STATE_DISCONNECTED when the link drops or fails.
     */
    void onDeviceStatusChanged(String addr, int status);

    void onMtuChanged(int mtu);

    /**
     * The characteristics of connect's lists that the device has.
     */
    void onCharFound(ArrayList<UUID> writeCharList, ArrayList<UUID> readCharList, ArrayList<UUID> notifyCharList);

    /**
     * A read finished: status is the GATT status, bytes the value read.
     */
    void onCharRead(int status, byte[] bytes, UUID uuid);

    /**
     * A notification or indication from the device.
     */
    void onDataReceived(byte[] bytes, UUID uuid);

    /**
     * A packet of sendPacket was written.
     */
    void onDataSent(byte[] bytes, UUID uuid);

    void onDeviceNameChanged(boolean isSuccess);
}
