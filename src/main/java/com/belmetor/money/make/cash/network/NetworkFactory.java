/*
 * Supplies the network executor; get returns a new VolleyExecutor on every call.
 */
package com.belmetor.money.make.cash.network;

public class NetworkFactory {
    private static final int executor = 1;
    private static final int volley = 1;

    public static INetworkExecutor get() {
        return new VolleyExecutor();
    }
}
