// Stand-in for Google IMA (Interactive Media Ads SDK, com.google.ads.interactivemedia.v3), which no registry serves:
// an ad error with its code and message.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    private final AdErrorCode mErrorCode;
    private final String mMessage;

    public AdError(AdErrorCode errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public AdErrorCode getErrorCode() {
        return mErrorCode;
    }

    /** The stand-in's ad service raises no error; the player looks each name up by name. */
    public enum AdErrorCode {
        INTERNAL_ERROR
    }
}
