package com.ralrirex.ble.lib;

public class Util {

    /**
     * Returned by sendPacket when the packet can't be queued (no link, or no such characteristic).
     */
    public static final int PL_BT_ERR = -1;

    /**
     * True when the first len bytes of a equal the len bytes of b from offset.
     */
    public static boolean byte_equal(byte[] a, byte[] b, int offset, int len) {
        if (a == null || b == null || a.length < len || b.length < offset + len) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[i] != b[offset + i]) {
                return false;
            }
        }
        return true;
    }
}
