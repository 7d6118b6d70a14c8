/*
 * Builds the GET request for the action history and turns each returned JSON item into an Action.
 * createRequest joins the base URL and the actions path from string resources, adds an empty
 * parameter map and the shared NetworkManager headers, and tags the request GetActions. The nested
 * ResponseHandler maps each item's fields, and hands the type and the raw campaign_details text to
 * Action's extract helpers for the name and image.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.ListResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Loads the signed-in user's action history, newest first. data is not used.
 */
public class RequestGetActions implements INetworkRequestBuilder {

    public RequestGetActions() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The reqId argument is ignored. data must be null or a Data, or the cast throws.
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetActions,
                data)
                .setParams(getParams((Data)data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // The URL is the two resource strings joined with nothing in between; data plays no part
        // in it.
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_actions);
    }

    public HashMap<String, String> getParams(Data data) {
        // A new empty map on each call. data is never read, so a null Data is fine here.
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Inner class: new RequestGetActions().new Data().
     */
    public class Data {
    }

    public class ResponseHandler extends ListResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        protected Action parseItem(JsonObject actionJson) {
            // Name and image come from the campaign details when there are any,
            // otherwise from the type alone.
            String type = getString(actionJson, "type");
            // campaign_details is passed on as its JSON text through toString(), not as an object.
            // A missing key and an explicit JSON null both give null, so Action's helpers see the
            // same value in either case.
            String details = actionJson.has("campaign_details") && !actionJson.get("campaign_details").isJsonNull() ?
                    actionJson.get("campaign_details").toString() : null;

            // id and payment are read with get(...).getAsX. If a key is absent, get returns null
            // and the call throws a NullPointerException; a JSON null value makes getAsInt or
            // getAsDouble throw instead.
            return new Action(actionJson.get("id").getAsInt(),
                    Action.extractName(type, details),
                    Action.extractImageUrl(type, details),
                    type,
                    getString(actionJson, "status"),
                    actionJson.get("payment").getAsDouble(),
                    getString(actionJson, "created_at"));
        }
    }
}
