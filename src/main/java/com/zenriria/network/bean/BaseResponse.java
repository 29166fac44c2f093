package com.zenriria.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope; only the data part is read.
 */
public class BaseResponse<T> {

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
