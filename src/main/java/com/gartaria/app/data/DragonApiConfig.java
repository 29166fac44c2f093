package com.gartaria.app.data;

/**
 * API key for the Dragon service.
 */
public final class DragonApiConfig {

    /**
     * Sent as the "key" query parameter on every ComicApi request.
     */
    public static final String KEY = "YOUR_DRAGON_API_KEY";

    private DragonApiConfig() {
    }
}
