package com.zenriria.network;

import com.zenriria.network.bean.DataBean;

/**
 * Result of NetWork.getInitData, called on the OkHttp thread.
 */
public interface ResultCallback {
    void onData(DataBean dataBean);

    void onFailed();
}
