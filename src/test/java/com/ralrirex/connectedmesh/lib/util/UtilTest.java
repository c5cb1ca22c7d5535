/*
 * Pins down the byte conventions of the Util helpers: little-endian number fields at an offset,
 * MAC strings reversed on air, and which helpers take an end index and which take a length.
 */
package com.ralrirex.connectedmesh.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

    /** Packets carry 16- and 32-bit fields little-endian, written and read at an offset. */
    @Test
    public void littleEndianFieldsRoundTrip() {
        byte[] buf = new byte[11];
        // The three fields are written at odd offsets 1, 3 and 7 so the offset handling is
        // checked; the float's four bytes are checked only by reading them back.
        Util.short2byte((short) 0xffc0, buf, 1);
        Util.int2byte(0x12345678, buf, 3);
        Util.float2byte(-122.25f, buf, 7);
        assertArrayEquals(new byte[]{0, (byte) 0xc0, (byte) 0xff, 0x78, 0x56, 0x34, 0x12},
                java.util.Arrays.copyOf(buf, 7));

        assertEquals((short) 0xffc0, Util.byte2short(buf, 1));
        // The same two bytes read as a short give the signed 0xffc0, while byte2short2int gives
        // unsigned 65472.
        assertEquals(0xffc0, Util.byte2short2int(buf, 1));
        assertEquals(0x12345678, Util.byte2int(buf, 3));
        assertEquals(-122.25f, Util.byte2float(buf, 7), 0f);

        byte[] homeid = {(byte) 0x88, 0x13, 0, (byte) 0x80};
        // A homeid with the high bit set in two bytes checks that BleUtil and Util decode it to
        // the same int.
        assertEquals(BleUtil.byte2int(homeid), Util.byte2int(homeid));
    }

    /** A MAC string goes on air reversed, and comes back from the packet as the same string. */
    @Test
    public void macStringAndAirBytesAreInverse() {
        byte[] air = Util.hexStringToBytesInv("11:22:33:AA:BB:CC");
        assertArrayEquals(new byte[]{(byte) 0xcc, (byte) 0xbb, (byte) 0xaa, 0x33, 0x22, 0x11}, air);
        assertEquals("11:22:33:AA:BB:CC", Util.byte2BtAddr(air, 0, 6));
        // byte2HexStrInv reverses like byte2BtAddr but prints no separators.
        assertEquals("112233AABBCC", Util.byte2HexStrInv(air, 0, 6));
        assertArrayEquals(new byte[]{0x01, 0x16, 0x02, 0x38}, Util.hexStringToBytes("01160238"));
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc},
                Util.hexStringToBytes("11:22:33:AA:BB:CC"));
    }

    /** In every (b, start, end) form the end is exclusive; byte_equal offsets only its second array. */
    @Test
    public void rangesEndExclusive() {
        byte[] pdu = {9, 9, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 'a', 'b', 'c', 7};
        // Bytes 2 to 7 are read in reverse, giving the address 11:22:33:44:55:66.
        assertEquals("11:22:33:44:55:66", Util.byte2BtAddr(pdu, 2, 8));
        assertEquals("abc", Util.FromUtf8(pdu, 8, 11));
        assertEquals("0966", Util.byte2HexStr(pdu, 1, 3));
        // subBytes takes a start and a length, not an end: (8, 2) gives 'a', 'b'.
        assertArrayEquals(new byte[]{'a', 'b'}, Util.subBytes(pdu, 8, 2));
        assertTrue(Util.byte_equal(new byte[]{0x44, 0x33}, pdu, 4, 2));
        // pdu[3..4] is 0x55 0x44, so shifting the offset by one fails the match.
        assertFalse(Util.byte_equal(new byte[]{0x44, 0x33}, pdu, 3, 2));
    }
}
