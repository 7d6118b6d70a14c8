/*
 * Builds the withdrawal POST from a method id, an account string and an amount, then leaves the
 * answer to MessageResponseHandler. createRequest converts the caller's Data into three string
 * parameters and adds the shared headers. The request is tagged PostCreateWithdraw.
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
 * Builds the POST that asks for a withdrawal by one method to one account. The data passed in must
 * be a RequestCreateWithdraw.Data.
 */
public class RequestCreateWithdraw implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is ignored. A null or foreign data makes getParams fail before the request is
        // built.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostCreateWithdraw, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_create_withdraw);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // method_id is a primitive int, so it is always present; for example, 3 is sent as "3".
        params.put("method_id", String.valueOf(data.getMethodId()));
        params.put("account", data.getAccount());
        // String.valueOf on a Double gives Java's double text: 10.0 is sent as "10.0", ten million
        // as "1.0E7", and a null amount as the string "null".
        params.put("amount", String.valueOf(data.getAmount()));
        return params;
    }

    /**
     * Inner class: new RequestCreateWithdraw().new Data(...).
     */
    public class Data {
        private int _methodId;
        private String _account;
        /**
         * This is a boxed Double, so unlike _methodId it can be null.
         */
        private Double _amount;

        public Data(int methodId, String account, Double amount) {
            _methodId = methodId;
            _account = account;
            _amount = amount;
        }

        public int getMethodId() {
            return this._methodId;
        }

        public String getAccount() {
            return this._account;
        }

        public Double getAmount() {
            return this._amount;
        }
    }

    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
