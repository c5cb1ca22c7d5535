/*
 * Stand-in for the ST25 NFC SDK's TagHelper (com.st.st25sdk), which no registry serves:
 * identifies the product of a tag Android discovered, by asking the tag in the field for it.
 */
package com.st.st25sdk;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.st.st25sdk.type5.st25dvpwm.ST25DVPwmTag;

import java.util.Arrays;

public class TagHelper {

    public enum ProductID {
        PRODUCT_ST_ST25DV_PWM,
        PRODUCT_UNKNOWN
    }

    public static ProductID identifyProduct(Tag androidTag) throws STException {
        byte[] uid = androidTag.getId();
        if (!NFCTag.isInTheField(uid)) {
            throw new STException(STException.STExceptionCode.TAG_NOT_IN_THE_FIELD);
        }
        if (Arrays.asList(androidTag.getTechList()).contains(NfcV.class.getName()) && ST25DVPwmTag.isST25DVPwm(uid)) {
            return ProductID.PRODUCT_ST_ST25DV_PWM;
        }
        return ProductID.PRODUCT_UNKNOWN;
    }
}
