/*
 * Builds the URL and the Request object for a request from a context and request-specific data.
 */
package com.belmetor.money.make.cash.network;

import android.content.Context;

public interface INetworkRequestBuilder {
    String createURL(Context context, Object data);
    Request createRequest(Context context, NetworkManager.RequestId requestId, Object data);
}
