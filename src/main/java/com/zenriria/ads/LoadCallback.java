package com.zenriria.ads;

import com.zenriria.listener.AdError;

/**
 * Load result of one platform's ad; ecpm is that ad's bid price.
 */
public interface LoadCallback {
    void loadSuccess(int ecpm);

    void loadFailed(AdError error);
}
