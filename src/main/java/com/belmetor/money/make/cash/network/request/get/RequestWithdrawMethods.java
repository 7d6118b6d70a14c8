/*
 * Builds the GET request that loads the withdraw methods and turns each JSON item into a
 * WithdrawMethod. The URL joins the base address and the withdraw-methods path from string
 * resources. The request carries NetworkManager's headers and an empty parameter map, and is
 * always tagged GetWithdrawMethods.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.WithdrawMethod;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.ListResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Loads the withdraw methods; payment is each method's minimum amount. A signed-in user with a
 * pending withdraw is refused with the server's message. data is not used.
 */
public class RequestWithdrawMethods implements INetworkRequestBuilder {

    public RequestWithdrawMethods() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is ignored and data is cast to Data: null passes, but any other type throws
        // ClassCastException.
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetWithdrawMethods,
                data)
                .setParams(getParams((Data)data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_withdraw_methods);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Inner class: new RequestWithdrawMethods().new Data().
     */
    public class Data {
    }

    /**
     * Inner class, so it needs an enclosing instance: new RequestWithdrawMethods().new
     * ResponseHandler(...).
     */
    public class ResponseHandler extends ListResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        protected WithdrawMethod parseItem(JsonObject methodJson) {
            // Arguments go in the order id, type, name, image_url, payment. A missing "id", "type"
            // or "payment" makes get return null, and that item then throws NullPointerException.
            return new WithdrawMethod(methodJson.get("id").getAsInt(),
                    methodJson.get("type").getAsInt(),
                    getString(methodJson, "name"),
                    getString(methodJson, "image_url"),
                    methodJson.get("payment").getAsDouble());
        }
    }
}
