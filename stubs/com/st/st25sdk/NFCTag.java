/*
 * Stand-in for the ST25 NFC SDK's NFCTag (com.st.st25sdk), which no registry serves.
 * It also plays the RF field: one tag at a time lies on the phone's antenna (put there by a tap,
 * see ST25DVPwmTag.tap); a tag object whose tag is no longer there answers TAG_NOT_IN_THE_FIELD.
 */
package com.st.st25sdk;

import java.util.Arrays;

public abstract class NFCTag {

    private static byte[] sUidOnAntenna;

    protected final byte[] mUid;

    protected NFCTag(byte[] uid) {
        mUid = uid.clone();
    }

    /** The tag with this uid comes onto the antenna; the one that lay there before leaves the field. */
    public static synchronized void putOnAntenna(byte[] uid) {
        sUidOnAntenna = uid.clone();
    }

    public static synchronized boolean isInTheField(byte[] uid) {
        return sUidOnAntenna != null && Arrays.equals(sUidOnAntenna, uid);
    }

    protected void checkInTheField() throws STException {
        if (!isInTheField(mUid)) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
    }
}
