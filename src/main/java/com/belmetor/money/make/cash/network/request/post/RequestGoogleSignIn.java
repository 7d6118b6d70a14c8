/*
 * Turns a Google server auth code into a sign-in request. createRequest takes the endpoint from
 * createURL and the form body from getParams, adds NetworkManager's shared headers and marks it a
 * string POST. The answer is handled entirely by AccountResponseHandler.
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
 * Builds the POST that signs in with a Google server auth code. The server also checks the
 * Device-Id header. The data passed in must be a RequestGoogleSignIn.Data.
 */
public class RequestGoogleSignIn implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The id is always PostGoogleSignIn, whatever reqId holds, and data also goes along as the
        // request's payload. A null data passes the cast but throws a NullPointerException in
        // getParams.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostGoogleSignIn, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // This is plain concatenation with no separator added, so the two resources must join into
        // a full URL; data is not used.
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_google_sign_in);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_code", data.getAuthCode());
        return params;
    }

    /**
     * Inner class: new RequestGoogleSignIn().new Data(authCode).
     */
    public class Data {
        private String _authCode;

        public Data(String authCode) {
            _authCode = authCode;
        }

        public String getAuthCode() {
            return this._authCode;
        }
    }

    public class ResponseHandler extends AccountResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
