package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.TopPlayer;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_ranking);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Inner class: new RequestGetRanking().new Data().
     */
    public class Data {
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {
            if(getEventListener() != null) {
                try {
                    final List<TopPlayer> players = new ArrayList<>();

                    // "data" must be a JSON array, ordered by total from the highest.
                    JsonArray playersResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject().getAsJsonArray("data");

                    JsonObject playerJson;
                    for (JsonElement player : playersResponse) {
                        playerJson = player.getAsJsonObject();
                        players.add(new TopPlayer(playerJson.get("id").getAsInt(),
                                getString(playerJson, "first_name"),
                                getString(playerJson, "last_name"),
                                getString(playerJson, "image_url"),
                                getString(playerJson, "country_code"),
                                playerJson.get("prev_position").getAsInt(),
                                playerJson.get("total").getAsDouble()));
                    }

                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getEventListener().onResponse(getRequest().getRequestId(), players);
                        }
                    });

                } catch (JsonSyntaxException je) {
                    FirebaseCrash.report(je);
                    onRequestFailed(getRequest().getRequestId(), je);
                }
            }
        }

        /**
         * A missing or JSON-null field reads as "".
         */
        private String getString(JsonObject json, String key) {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
        }
    }
}
