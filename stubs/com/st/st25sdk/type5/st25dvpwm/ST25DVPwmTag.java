/*
 * Stand-in for the ST25 NFC SDK's ST25DVPwmTag (com.st.st25sdk.type5.st25dvpwm), which no registry
 * serves, and for the ST25DV-PWM tags themselves: each tag's PWM settings (PWM1 and PWM2: frequency
 * in Hz, duty cycle in %, enable) are kept here by uid for the whole run, so a tag reads back what
 * was written to it, also through a later tap. A tag first tapped starts at 1000 Hz, 50 %, enabled.
 *
 * Host entry: tap(uidHex) puts the tag with that uid on the phone's antenna and returns the intent
 * Android's NFC service delivers for it (ACTION_TAG_DISCOVERED with EXTRA_TAG and EXTRA_ID); the
 * host hands it to the foreground activity (ActivityController.newIntent).
 */
package com.st.st25sdk.type5.st25dvpwm;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;

import java.util.HashMap;
import java.util.Map;

public class ST25DVPwmTag extends NFCTag {

    private static class PwmSettings {
        final int[] frequency = {1000, 1000};
        final int[] dutyCycle = {50, 50};
        final boolean[] enable = {true, true};
    }

    private static final Map<String, PwmSettings> sTags = new HashMap<>();

    public static synchronized Intent tap(String uidHex) {
        byte[] uid = new byte[uidHex.length() / 2];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = (byte) Integer.parseInt(uidHex.substring(2 * i, 2 * i + 2), 16);
        }
        String key = key(uid);
        if (!sTags.containsKey(key)) {
            sTags.put(key, new PwmSettings());
        }
        NFCTag.putOnAntenna(uid);
        Tag androidTag = Tag.createMockTag(uid, new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, androidTag);
        intent.putExtra(NfcAdapter.EXTRA_ID, uid);
        return intent;
    }

    public static synchronized boolean isST25DVPwm(byte[] uid) {
        return sTags.containsKey(key(uid));
    }

    private static String key(byte[] uid) {
        StringBuilder sb = new StringBuilder();
        for (byte b : uid) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public ST25DVPwmTag(byte[] uid) {
        super(uid);
    }

    private PwmSettings settings(int pwm) throws STException {
        checkInTheField();
        if (pwm != 1 && pwm != 2) {
            throw new STException(STException.STExceptionCode.BAD_PARAMETER);
        }
        return sTags.get(key(mUid));
    }

    public int getPwmDutyCycle(int pwm) throws STException {
        synchronized (ST25DVPwmTag.class) {
            return settings(pwm).dutyCycle[pwm - 1];
        }
    }

    public int getPwmFrequency(int pwm) throws STException {
        synchronized (ST25DVPwmTag.class) {
            return settings(pwm).frequency[pwm - 1];
        }
    }

    public boolean isPwmEnable(int pwm) throws STException {
        synchronized (ST25DVPwmTag.class) {
            return settings(pwm).enable[pwm - 1];
        }
    }

    public void setPwmConfiguration(int pwm, int frequency, int dutyCycle, boolean enable) throws STException {
        synchronized (ST25DVPwmTag.class) {
            PwmSettings settings = settings(pwm);
            if (frequency <= 0 || dutyCycle < 0 || dutyCycle > 100) {
                throw new STException(STException.STExceptionCode.BAD_PARAMETER);
            }
            settings.frequency[pwm - 1] = frequency;
            settings.dutyCycle[pwm - 1] = dutyCycle;
            settings.enable[pwm - 1] = enable;
        }
    }
}
