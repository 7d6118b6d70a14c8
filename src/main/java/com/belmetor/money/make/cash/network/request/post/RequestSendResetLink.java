/*
 * Asks the server to e-mail a password reset link. createRequest builds a string POST from the
 * endpoint in createURL, the one email field from getParams and the shared headers. The reply goes
 * through MessageResponseHandler unchanged.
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
 * Builds the POST that asks for a password reset link to be e-mailed. The data passed in must be a
 * RequestSendResetLink.Data.
 */
public class RequestSendResetLink implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is not used; the request always carries PostSendResetLink, and data travels with
        // it as payload.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostSendResetLink, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // No separator is added between the two resources, and the address is the same for every
        // email.
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_send_reset_link);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // The email is passed on untrimmed; a null data would already fail here with a
        // NullPointerException.
        params.put("email", data.getEmail());
        return params;
    }

    /**
     * Inner class: new RequestSendResetLink().new Data(...).
     */
    public class Data {
        private String _email;

        public Data(String email) {
            _email = email;
        }

        public String getEmail() {
            return this._email;
        }
    }

    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
