package com.zenriria.ads;

/**
 * Ad platforms, keyed by their source slot in the init data (DataBean's sourceN fields; GDT's app
 * id is realSource.source1). The key is sent as "source" in the reports.
 */
public enum AdType {
    TX(1);

    private final int advertisementKey;

    AdType(int advertisementKey) {
        this.advertisementKey = advertisementKey;
    }

    public int getAdvertisementKey() {
        return advertisementKey;
    }
}
