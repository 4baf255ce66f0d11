/*
 * Stand-in for the GDT ad SDK (com.qq.e), which no registry serves; an ad service is not rebuilt
 * here. It fills every load with one plain ad, with no network, and reports the callbacks.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
