/*
 * Looks up the device's country by IP with a GET to a fixed geo-IP address, sending no params or
 * headers. The handler reads country_code from the JSON object. When the field is present, the
 * code is saved on User and becomes the only item in the result list; otherwise the list is empty.
 * The list reaches the listener on the UI thread. Parse and other errors are reported and passed
 * to onRequestFailed, which defers to the base handler and then logs.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.LogUtil;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestGetCountryFromFreeGeoIp implements INetworkRequestBuilder {

    public RequestGetCountryFromFreeGeoIp() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // Unlike the blacklist request, no params or headers are set, and the id is fixed to
        // GetCountryFromFreeGeoIp.
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetCountryFromFreeGeoIp,
                data)
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    private HashMap<String, String> getParams(Object data) {
        HashMap<String, String> params = new HashMap<String, String>();

        return params;
    }

    @Override
    public String createURL(Context context, Object data) {
        return "https://freegeoip.net/json/";
    }

    public class Data {

        public Data() {
        }
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                // Holds zero or one country code. It is final so the Runnable below can capture
                // it.
                final List<String> results = new ArrayList<>();

                JsonObject geoIpResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();

                if (geoIpResponse.has("country_code")) {
                    String countryCode = geoIpResponse.get("country_code").getAsString();

                    // Overwrites the stored country code unconditionally, while the Google Maps
                    // handler only replaces "WORLDWIDE".
                    User.getInstance().setCountryCode(countryCode);

                    results.add(countryCode);
                }

                // The listener null check sits inside the Runnable, so the country code is saved
                // on User even when no listener is set.
                SystemUtils.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getEventListener() != null)
                            getEventListener().onResponse(getRequest().getRequestId(), results);
                    }
                });
            } catch (JsonSyntaxException je) {
                FirebaseCrash.report(je);
                onRequestFailed(getRequest().getRequestId(), je);
            } catch (Exception ex) {
                FirebaseCrash.report(ex);
                onRequestFailed(getRequest().getRequestId(), ex);
            }
        }

        @Override
        public void onRequestFailed(NetworkManager.RequestId requestId, Exception error) {
            super.onRequestFailed(requestId, error);
            LogUtil.e(error.getMessage());
        }
    }
}
