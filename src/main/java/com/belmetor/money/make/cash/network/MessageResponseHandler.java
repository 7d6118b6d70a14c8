package com.belmetor.money.make.cash.network;

import android.content.Context;

import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler of the requests the server answers with a message: {"data":"..."} reaches the listener
 * as a list of that one string.
 */
public class MessageResponseHandler extends ResponseHandlerBase {

    public MessageResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
        super(context, request, eventListener);
    }

    @Override
    public void onRequestSuccess(String response) {
        try {
            if (getEventListener() != null) {
                JsonObject jsonResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();
                // The listener gets one string: the server's "data" message, or "" when it is
                // absent.
                final List<String> messages = new ArrayList<>();
                messages.add(jsonResponse.has("data") ? jsonResponse.get("data").getAsString() : "");
                SystemUtils.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getEventListener().onResponse(getRequest().getRequestId(), messages);
                    }
                });
            }
        } catch (JsonSyntaxException e) {
            FirebaseCrash.report(e);
            this.onRequestFailed(getRequest().getRequestId(), e);
        }
    }
}
