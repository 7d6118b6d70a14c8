/*
 * Receives the outcome of an asynchronous request, tagged by its RequestId: either the result list
 * or an error message.
 */
package com.belmetor.money.make.cash.listener;

import com.belmetor.money.make.cash.network.NetworkManager;

import java.util.List;

public interface IDataResponseEventListener {

    void onResponse(NetworkManager.RequestId requestId, List<?> values);

    void onError(NetworkManager.RequestId requestId, String errorMsg);
}
