/*
 * Builds the GET request that loads the share methods and parses its reply into Share objects.
 * createRequest joins the base URL and the share-methods path from string resources, adds
 * NetworkManager's headers and an empty parameter map, and always tags the request as
 * GetShareMethods.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Share;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.ListResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Loads the share methods. The token is optional: with one, the server leaves out the one-time
 * shares the user already did. data is not used.
 */
public class RequestShareMethods implements INetworkRequestBuilder {

    public RequestShareMethods() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is ignored. data is cast to Data, so null passes but any other type throws
        // ClassCastException.
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetShareMethods,
                data)
                .setParams(getParams((Data)data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_share_methods);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Inner class: new RequestShareMethods().new Data().
     */
    public class Data {
    }

    /**
     * Inner class, so it needs an enclosing instance: new RequestShareMethods().new
     * ResponseHandler(...).
     */
    public class ResponseHandler extends ListResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        protected Share parseItem(JsonObject shareJson) {
            // Gson's get returns null for a missing "id" or "payment", so an item without one
            // throws NullPointerException. name and image_url go through the base getString helper
            // instead.
            return new Share(shareJson.get("id").getAsInt(),
                    getString(shareJson, "name"),
                    getString(shareJson, "image_url"),
                    shareJson.get("payment").getAsDouble());
        }
    }
}
