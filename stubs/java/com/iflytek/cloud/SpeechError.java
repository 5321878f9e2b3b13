// Stand-in for the iFlytek speech SDK's SpeechError: a code and a description.
package com.iflytek.cloud;

public class SpeechError {
    private final int mCode;
    private final String mDesc;

    public SpeechError(int code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    /** The description, with the code when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? mDesc + " (error code: " + mCode + ")" : mDesc;
    }
}
