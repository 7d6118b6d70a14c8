/*
 * Registers an account with an email and password. createRequest builds a string POST from
 * createURL, the form fields from getParams and the shared headers. The body has the same two
 * fields as RequestSignIn and differs only in address and request id, and the reply goes through
 * AccountResponseHandler.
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
 * Builds the POST that registers a new account with email and password; the answer signs the new
 * account in. The data passed in must be a RequestSignUp.Data.
 */
public class RequestSignUp implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The request is tagged PostSignUp whatever reqId holds; data also goes along as the
        // payload.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostSignUp, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_sign_up);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // No checks on format or length are made here; both values go out exactly as given, and a
        // null data fails on this line with a NullPointerException.
        params.put("email", data.getEmail());
        params.put("password", data.getPassword());
        return params;
    }

    /**
     * Inner class: new RequestSignUp().new Data(email, password).
     */
    public class Data {
        /**
         * Both fields are fixed at construction; there are no setters.
         */
        private String _email;
        private String _password;

        public Data(String email, String password) {
            _email = email;
            _password = password;
        }

        public String getEmail() {
            return this._email;
        }

        public String getPassword() {
            return this._password;
        }
    }

    public class ResponseHandler extends AccountResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
