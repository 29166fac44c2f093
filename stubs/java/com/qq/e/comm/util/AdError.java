/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * An ad error code and message.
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
