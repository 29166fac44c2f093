/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not rebuilt here. Only the
 * members the app calls; it collects nothing and serves no ads.
 * A fixed latitude/longitude pair.
 */
package com.bytedance.sdk.openadsdk;

public class TTLocation implements LocationProvider {
    private final double latitude;
    private final double longitude;

    public TTLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }
}
