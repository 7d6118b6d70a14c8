/*
 * Builds the POST that sends a country code and leaves the answer to MessageResponseHandler.
 * createRequest wraps the caller's Data into a single country_code parameter, adds the shared
 * headers, and tags the request PostChangeLocation. Data is an inner class holding just the code.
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
 * Builds the POST that stores the user's country code on the server. The data passed in must be a
 * RequestChangeLocation.Data.
 */
public class RequestChangeLocation implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is ignored, and the id is PostChangeLocation whatever is passed.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostChangeLocation, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_change_location);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // The code is sent as given. A null Data throws a NullPointerException here, so unlike the
        // GET builders this request cannot be built without data.
        params.put("country_code", data.getCountryCode());
        return params;
    }

    /**
     * Inner class: new RequestChangeLocation().new Data(...).
     */
    public class Data {
        /**
         * Set only by the constructor; there is no setter.
         */
        private String _countryCode;

        public Data(String countryCode) {
            _countryCode = countryCode;
        }

        public String getCountryCode() {
            return this._countryCode;
        }
    }

    /**
     * Adds nothing to MessageResponseHandler, so success and failure are handled wholly by the
     * parent.
     */
    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
