/*
 * Stand-in for the Youzan shop SDK's com.youzan.androidsdkx5.YouZanSDKX5Adapter (the shop SDK is not rebuilt
 * here): only the value MyApplication hands to YouzanSDK.init; it does nothing.
 */
package com.youzan.androidsdkx5;

public class YouZanSDKX5Adapter {
}
