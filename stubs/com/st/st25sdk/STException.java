/*
 * Stand-in for the ST25 NFC SDK's STException (com.st.st25sdk), which no registry serves.
 * Only what the app and the other ST25 stand-ins use.
 */
package com.st.st25sdk;

public class STException extends Exception {

    public enum STExceptionCode {
        TAG_NOT_IN_THE_FIELD,
        CONFIG_PASSWORD_NEEDED,
        BAD_PARAMETER
    }

    private final STExceptionCode mError;

    public STException(STExceptionCode error) {
        super(error.toString());
        mError = error;
    }

    public STExceptionCode getError() {
        return mError;
    }
}
