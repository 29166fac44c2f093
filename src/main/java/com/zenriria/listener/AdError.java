/*
 * An unchangeable pair of a numeric code and a message; YFRewardAd creates codes 1001 and 1002
 * itself and passes on any other error from the load.
 */
package com.zenriria.listener;

/**
 * An ad failure passed to YFRewardAdListener.onError.
 */
public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
