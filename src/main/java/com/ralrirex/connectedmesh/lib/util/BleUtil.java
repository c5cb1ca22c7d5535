/*
 * Converts between raw bytes, hex text, Bluetooth address strings and 32-bit integers, and routes
 * log output to Android's Log. The hex parsers work in two passes: they first turn each ASCII hex
 * digit into its 0–15 value in place, then pack pairs of these values into bytes. strToHexByte
 * first calls adjustSendData, which uses isDataOk to drop non-hex characters, so later indexes
 * only ever see valid digits.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.util.Log;

public class BleUtil {

	private static boolean DEBUG = true;
	private static boolean TXRX_DEBUG = true;
	public static final String TAG = "BleUtil";
	public static final int BTADDR_NORMAL_LEN = 17;

	/**
	 * Writes each byte as two lowercase hex digits followed by a space, so {0x0A, 0xFF} gives "0a
	 * ff ". Returns null rather than "" for null or empty input.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
			stringBuilder.append(" ");
		}
		return stringBuilder.toString();

	}
	
	/**
	 * Writes bytes last to first with ':' between them and no trailing separator, so {0x01, 0x02}
	 * gives "02:01". This is the reverse byte layout that getBtAddr fills.
	 */
	public static String bytesToHexStringInv2(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = src.length - 1; i >= 0; i--) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
			
			if (i > 0) {
				stringBuilder.append(":");
			}			
		}
		return stringBuilder.toString();

	}
	
	
	

	/**
	 * Little-endian layout: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. byte2int reverses it and
	 * needs at least 4 bytes.
	 */
	public static byte[] int2byte(int res) {
		byte[] targets = new byte[4];
		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	public static int byte2int(byte[] res) {
		// 一个byte数据左移24位变成0xaa000000，再右移8位变成0x00aa0000
		return (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或
				| ((res[2] << 24) >>> 8) | (res[3] << 24);
	}

	/**
	 * Compares only the first 4 bytes, so both arrays need at least that many.
	 */
	public static boolean compareVAddr(byte[] vAddr1, byte[] vAddr2) {
		for (int i = 0; i < 4; i++) {
			if (vAddr1[i] != vAddr2[i]) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Expects "XX:XX:XX:XX:XX:XX" (17 chars) and a btAddr of at least 6 bytes. Any other length
	 * returns without touching btAddr. The first text pair lands in btAddr[5].
	 */
	public static void getBtAddr(String addrStr, byte[] btAddr) {
		byte[] temp;
		if (BTADDR_NORMAL_LEN != addrStr.length()) {
			return;
		}

		temp = addrStr.getBytes();
		/** 把16进制数转换成数字 */
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] >= 'a') {
				temp[i] = (byte) (temp[i] - 'a' + 10);
			} else if (temp[i] >= 'A') {
				temp[i] = (byte) (temp[i] - 'A' + 10);
			} else if (temp[i] >= '0') {
				temp[i] = (byte) (temp[i] - '0');
			}
		}

		btAddr[5] = (byte) ((temp[0] << 4) | (temp[1]));
		btAddr[4] = (byte) ((temp[3] << 4) | (temp[4]));
		btAddr[3] = (byte) ((temp[6] << 4) | (temp[7]));
		btAddr[2] = (byte) ((temp[9] << 4) | (temp[10]));
		btAddr[1] = (byte) ((temp[12] << 4) | (temp[13]));
		btAddr[0] = (byte) ((temp[15] << 4) | (temp[16]));
	}

	/**
	 * Only the first realLen / 2 digit pairs are packed, so an odd digit count drops the last
	 * digit. For example, "0A 1b" compacts to "0A1b" and gives {0x00, 0x0A, 0x1B}.
	 */
	public static byte[] strToHexByte(String hexString) {
		if (hexString.length() == 0) {
			return null;
		}
		byte[] senddata = hexString.getBytes();
		byte[] sendByte = null;
		int realLen = adjustSendData(senddata);
		if (realLen == 0) {
			return null;
		} else {
			sendByte = new byte[realLen / 2 + 1];
			for (int i = 0; i < realLen; i++) {
				if (senddata[i] >= 'a') {
					senddata[i] = (byte) (senddata[i] - 'a' + 10);
				} else if (senddata[i] >= 'A') {
					senddata[i] = (byte) (senddata[i] - 'A' + 10);
				} else if (senddata[i] >= '0') {
					senddata[i] = (byte) (senddata[i] - '0');
				}
			}
			// the first output byte stays 0, the data starts at index 1
			for (int i = 0, j = 0; i < realLen / 2; i++) {
				j += 1;
				sendByte[j] = (byte) ((senddata[j + i - 1] << 4) | (senddata[j
						+ i]));
			}
		}
		return sendByte;
	}

	/**
	 * 如果字符串中有非0-F，则将其自动删除，有效数据在原数组中前移
	 */
	public static int adjustSendData(byte[] data) {
		if (data.length == 0) {
			return 0;
		}
		int j = 0;
		// Compacts in place. Bytes past the returned count keep their old values.
		for (int i = 0; i < data.length; i++) {
			if (isDataOk(data[i])) {
				data[j] = data[i];
				j++;
			}
		}
		/* return adjusted data length of sending */
		return j;
	}

	public static void my_log(String tag, String msg) {

		Log.w(tag, msg);
	}

	public static void txrx_log(String tag, String msg) {

		// Only debug-level tx/rx traces depend on TXRX_DEBUG; my_log writes a warning with no flag
		// check.
		if (!TXRX_DEBUG) {
			return;
		}
		Log.d(tag, msg);
	}

	public static boolean isDataOk(byte data) {
		return (data >= '0' && data <= '9') || (data >= 'A' && data <= 'F')
				|| (data >= 'a' && data <= 'f');
	}

}
