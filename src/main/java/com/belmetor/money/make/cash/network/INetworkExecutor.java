/*
 * Runs a network request asynchronously and delivers its result to the given handler.
 */
package com.belmetor.money.make.cash.network;

public interface INetworkExecutor {
    void executeRequestAsync(ResponseHandlerBase handler);
}
