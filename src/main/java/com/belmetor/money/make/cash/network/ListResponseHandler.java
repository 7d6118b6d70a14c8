/*
 * Turns a response of the form {"data":[{...},{...}]} into a list and hands it to the request's
 * listener on the UI thread. Subclasses supply parseItem for their item type and can read fields
 * with getString. A JsonSyntaxException while parsing is reported to Firebase Crash and routed to
 * onRequestFailed instead of the listener.
 */
package com.belmetor.money.make.cash.network;

import android.content.Context;

import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler of the requests the server answers with a list: each object of the "data" array becomes
 * one item through parseItem, in the server's order.
 */
public abstract class ListResponseHandler extends ResponseHandlerBase {

    public ListResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
        super(context, request, eventListener);
    }

    /**
     * Called once per array element, on the thread running onRequestSuccess; whatever it returns,
     * null included, goes into the list as is.
     */
    protected abstract Object parseItem(JsonObject json);

    @Override
    public void onRequestSuccess(String response) {
        // Without a listener the response is not even parsed.
        if (getEventListener() != null) {
            try {
                final List<Object> items = new ArrayList<>();

                // "data" must be a JSON array.
                JsonArray itemsResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject().getAsJsonArray("data");

                // An empty array yields an empty list, and the listener is still called with it.
                for (JsonElement item : itemsResponse) {
                    items.add(parseItem(item.getAsJsonObject()));
                }

                SystemUtils.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getEventListener().onResponse(getRequest().getRequestId(), items);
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
    protected String getString(JsonObject json, String key) {
        // A number such as {"id":5} comes back as "5".
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
