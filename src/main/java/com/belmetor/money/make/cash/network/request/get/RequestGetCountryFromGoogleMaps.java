/*
 * Reverse-geocodes a latitude and longitude through the Google Maps geocode JSON API, using a GET
 * built from the URL alone. The handler reads the first result's address_components and finds the
 * first component whose types mention "country". It stores that component's short_name as the
 * user's country code, but only while the code is still "WORLDWIDE". The listener then gets null
 * data on the UI thread. A non-OK status, parse errors and other exceptions reach onRequestFailed,
 * which defers to the base handler and then logs.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class RequestGetCountryFromGoogleMaps implements INetworkRequestBuilder {

    public RequestGetCountryFromGoogleMaps() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetCountryFromGoogleMaps,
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
        // data must be a Data. Its values are inserted as given, without encoding. For example,
        // Data("52.5", "13.4") gives latlng=52.5,13.4 with English-language results.
        return "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + ((Data)data).getLatitude() + "," + ((Data)data).getLongitude() + "&sensor=false&language=en";
    }

    public class Data {

        private String _latitude;
        private String _longitude;

        public Data(String latitude, String longitude) {
            _latitude = latitude;
            _longitude = longitude;
        }

        public String getLatitude() {
            return _latitude;
        }

        public String getLongitude() {
            return _longitude;
        }
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {

            if(getEventListener() != null) {
                try {
                    JsonObject geocodeResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();

                    // Only status "OK" gives a country. Any other status (e.g. "ZERO_RESULTS")
                    // reaches the listener as a failure with the status as its message.
                    if (geocodeResponse.get("status").getAsString().equals("OK")) {
                        // Only the first result is examined.
                        JsonArray jsonAddressComponents = geocodeResponse.getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonArray("address_components");
                        JsonObject addressComponent;

                        for (int i = 0; i < jsonAddressComponents.size(); i++) {
                            addressComponent = jsonAddressComponents.get(i).getAsJsonObject();

                            // Matches on the serialized types array as a substring, so a component
                            // with types ["country", "political"] qualifies.
                            if (addressComponent.has("types")
                                    && addressComponent.get("types").isJsonArray()
                                    && StringUtils.contains(addressComponent.get("types").toString(), "country")) {

                                // Only replaces the "WORLDWIDE" value, so a code already set, for
                                // instance by the geo-IP lookup, is kept.
                                if (User.getInstance().getCountryCode().equals("WORLDWIDE"))
                                    User.getInstance().setCountryCode(addressComponent.get("short_name").getAsString());

                                // Stops at the first country component.
                                break;
                            }
                        }

                        // The listener is notified even when no country component was found, and
                        // in that case the country code is left unchanged.
                        SystemUtils.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                getEventListener().onResponse(getRequest().getRequestId(), null);
                            }
                        });
                    } else {
                        // The exception message is the raw status string.
                        onRequestFailed(getRequest().getRequestId(), new Exception(geocodeResponse.get("status").getAsString()));
                    }

                } catch (JsonSyntaxException je) {
                    FirebaseCrash.report(je);
                    onRequestFailed(getRequest().getRequestId(), je);
                } catch (Exception ex) {
                    FirebaseCrash.report(ex);
                    onRequestFailed(getRequest().getRequestId(), ex);
                }
            }
        }

        @Override
        public void onRequestFailed(NetworkManager.RequestId requestId, Exception error) {
            super.onRequestFailed(requestId, error);
            LogUtil.e(error.getMessage());
        }
    }
}
