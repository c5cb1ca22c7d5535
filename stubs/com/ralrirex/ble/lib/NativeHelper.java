/*
 * Stand-in for the BLE library's native cipher (a JNI library, not available here). It does the
 * same job with the JDK: AES in ECB mode without padding, keyed by the dynamic key the device sends.
 */
package com.ralrirex.ble.lib;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NativeHelper {

    private static NativeHelper mInstance = null;

    private byte[] mDynamicKey;

    public static synchronized NativeHelper getInstance() {
        if (mInstance == null) {
            mInstance = new NativeHelper();
        }
        return mInstance;
    }

    /**
     * The 16-byte AES key for the next bafangEncryNoPadding calls.
     */
    public synchronized void setDynamicKey(byte[] key) {
        mDynamicKey = key.clone();
    }

    /**
     * The first len bytes of data (a multiple of 16) under the dynamic key: encrypted when mode is
     * 0, decrypted otherwise.
     */
    public synchronized byte[] bafangEncryNoPadding(byte[] data, int len, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(mDynamicKey, "AES"));
            return cipher.doFinal(data, 0, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bafangEncryNoPadding: " + e.getMessage(), e);
        }
    }
}
