package com.ralrirex.lib;

/**
 * Reads the iBeacon layout of an advertisement: a manufacturer-specific AD structure (type 0xFF,
 * length 0x1A) holding company id (2 bytes), 0x02 0x15, proximity UUID (16), major (2), minor (2)
 * and tx power (1), major and minor big-endian.
 */
public class BeaconAppUtil {

    /**
     * Offset of the major field in scanRecord, -1 when no AD structure has the iBeacon layout.
     */
    private static int majorOffset(byte[] scanRecord) {
        if (scanRecord == null) {
            return -1;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            if (len >= 0x1A && (scanRecord[i + 1] & 0xff) == 0xFF && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                return i + 22;
            }
            i += len + 1;
        }
        return -1;
    }

    /**
     * The major of the iBeacon in scanRecord (0..65535), -1 when there is none.
     */
    public static int beaconMajor(byte[] scanRecord) {
        int offset = majorOffset(scanRecord);
        if (offset < 0) {
            return -1;
        }
        return ((scanRecord[offset] & 0xff) << 8) | (scanRecord[offset + 1] & 0xff);
    }

    /**
     * The minor of the iBeacon in scanRecord (0..65535), -1 when there is none.
     */
    public static int beaconMinor(byte[] scanRecord) {
        int offset = majorOffset(scanRecord);
        if (offset < 0) {
            return -1;
        }
        return ((scanRecord[offset + 2] & 0xff) << 8) | (scanRecord[offset + 3] & 0xff);
    }

    /**
     * The address the beacon carries in major and minor: their four bytes, major first, in the
     * colon form of a Bluetooth address ("AA:BB:CC:DD" for major 0xAABB, minor 0xCCDD). null when
     * either is -1 (no beacon).
     */
    public static String getBtAddr(int major, int minor) {
        if (major < 0 || minor < 0) {
            return null;
        }
        return String.format("%02X:%02X:%02X:%02X", (major >> 8) & 0xff, major & 0xff, (minor >> 8) & 0xff, minor & 0xff);
    }
}
