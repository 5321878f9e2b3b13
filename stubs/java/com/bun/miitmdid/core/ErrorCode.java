// Stand-in for the MSA OAID SDK's ErrorCode: the one code the callers use.
package com.bun.miitmdid.core;

public class ErrorCode {
    /** The ids come later through IIdentifierListener.OnSupport. */
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;
}
