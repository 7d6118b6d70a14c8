/*
 * Builds the Facebook sign-in POST and reuses the shared account handler for the answer.
 * createRequest puts the caller's access token under access_token, adds the headers from
 * NetworkManager, and tags the request PostFacebookSignIn. Success stores the account before the
 * listener is told.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;

import java.util.HashMap;

/**
 * Builds the POST that signs in with a Facebook access token. The server also checks the
 * Device-Id header. The data passed in must be a RequestFacebookSignIn.Data.
 */
public class RequestFacebookSignIn implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostFacebookSignIn, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_facebook_sign_in);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // The token is sent unchanged. A null Data throws a NullPointerException here.
        params.put("access_token", data.getAccessToken());
        return params;
    }

    /**
     * Inner class: new RequestFacebookSignIn().new Data(accessToken).
     */
    public class Data {
        private String _accessToken;

        public Data(String accessToken) {
            _accessToken = accessToken;
        }

        public String getAccessToken() {
            return this._accessToken;
        }
    }

    /**
     * Inherits AccountResponseHandler whole: on success the account is stored and subscriptions
     * handled before the listener gets its one-User list.
     */
    public class ResponseHandler extends AccountResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
