package com.gartaria.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.evtavan.www";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "2.5";
    public static final String YYWD_APP_ID = "YOUR_YYWD_APP_ID";
    public static final boolean YYWD_ENABLED = true;
    public static final String YYWD_REWARD_AD_ID = "YOUR_YYWD_REWARD_AD_ID";
}
