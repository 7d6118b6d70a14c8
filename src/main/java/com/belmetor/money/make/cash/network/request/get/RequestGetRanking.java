/*
 * Builds the GET request for the player ranking and maps each returned JSON item to a TopPlayer.
 * The URL is the base URL plus the ranking path, both taken from string resources. The request
 * carries an empty parameter map and the shared NetworkManager headers. The nested ResponseHandler
 * overrides parseItem to read one player object at a time.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.TopPlayer;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.ListResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Loads the ranking of players by total. It needs no token; data is not used.
 */
public class RequestGetRanking implements INetworkRequestBuilder {

    public RequestGetRanking() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The reqId argument is ignored. data must be null or a Data, or the cast throws.
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetRanking,
                data)
                .setParams(getParams((Data)data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // Plain concatenation of two resource strings; data is not consulted.
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_ranking);
    }

    public HashMap<String, String> getParams(Data data) {
        // Always empty, whatever data is, including null.
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Inner class: new RequestGetRanking().new Data().
     */
    public class Data {
    }

    public class ResponseHandler extends ListResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        protected TopPlayer parseItem(JsonObject playerJson) {
            // id, prev_position and total must be present and non-null, or the getAs calls throw.
            // The text fields go through the inherited getString instead of direct get calls.
            return new TopPlayer(playerJson.get("id").getAsInt(),
                    getString(playerJson, "first_name"),
                    getString(playerJson, "last_name"),
                    getString(playerJson, "image_url"),
                    getString(playerJson, "country_code"),
                    playerJson.get("prev_position").getAsInt(),
                    playerJson.get("total").getAsDouble());
        }
    }
}
