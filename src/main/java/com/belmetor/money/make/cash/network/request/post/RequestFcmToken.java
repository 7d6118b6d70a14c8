/*
 * Builds the POST that sends the push token and leaves the answer to MessageResponseHandler.
 * createRequest turns the caller's Data into a single token parameter, adds the shared headers,
 * and tags the request PostFcmToken.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.MessageResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;

import java.util.HashMap;

/**
 * Builds the POST that sends the push registration token. The bearer token goes along only when
 * signed in. The data passed in must be a RequestFcmToken.Data.
 */
public class RequestFcmToken implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is ignored, and data must be a Data or the cast fails.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostFcmToken, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_fcm_token);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // The token is sent under the key "token"; a null Data throws here.
        params.put("token", data.getToken());
        return params;
    }

    /**
     * Inner class: new RequestFcmToken().new Data(...).
     */
    public class Data {
        private String _token;

        public Data(String token) {
            _token = token;
        }

        public String getToken() {
            return this._token;
        }
    }

    /**
     * No overrides, so the parent's message handling applies as is.
     */
    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
