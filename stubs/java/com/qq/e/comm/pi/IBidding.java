/*
 * Stand-in for the GDT SDK's com.qq.e.comm.pi.IBidding (the ad SDK is not rebuilt here): the key under which a
 * bidding win notification carries the winning price.
 */
package com.qq.e.comm.pi;

public interface IBidding {
    String EXPECT_COST_PRICE = "expectCostPrice";
}
