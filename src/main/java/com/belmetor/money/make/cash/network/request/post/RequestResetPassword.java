/*
 * Sets a new password using the token from a reset link. createRequest assembles a string POST
 * from createURL, three form fields from getParams and the shared headers. The inner Data supplies
 * email, token and password, and ResponseHandler keeps MessageResponseHandler's handling
 * unchanged.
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
 * Builds the POST that sets a new password with a reset token. The data passed in must be a
 * RequestResetPassword.Data.
 */
public class RequestResetPassword implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The request is always tagged PostResetPassword, whatever reqId holds; data is kept as
        // the request's payload too.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostResetPassword, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // Base URL and path are joined as they stand; data plays no part in the address.
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_reset_password);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", data.getEmail());
        params.put("token", data.getToken());
        params.put("password", data.getPassword());
        return params;
    }

    /**
     * Inner class: new RequestResetPassword().new Data(...).
     */
    public class Data {
        /**
         * These fields are set once in the constructor and never changed, since Data has no
         * setters.
         */
        private String _email;
        private String _token;
        private String _password;

        public Data(String email, String token, String password) {
            _email = email;
            _token = token;
            _password = password;
        }

        public String getEmail() {
            return this._email;
        }

        public String getToken() {
            return this._token;
        }

        public String getPassword() {
            return this._password;
        }
    }

    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
