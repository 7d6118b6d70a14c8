package com.belmetor.money.make.cash.network;

import android.content.Context;

import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.ref.WeakReference;

/**
 * Receives the outcome of one request. The context is held weakly, so a finished activity can be
 * collected while its request is still running.
 */
public abstract class ResponseHandlerBase {

    private WeakReference<Context> _weakContext;
    private Request _request;
    private IDataResponseEventListener _eventListener;

    public ResponseHandlerBase(Context context, Request request, IDataResponseEventListener eventListener) {
        _weakContext = new WeakReference<>(context);
        _request = request;
        _eventListener = eventListener;
    }

    /**
     * Null once the context has been collected.
     */
    public Context getWeakContext() {
        return _weakContext.get();
    }

    public Request getRequest() {
        return _request;
    }

    public IDataResponseEventListener getEventListener() {
        return _eventListener;
    }

    public abstract void onRequestSuccess(String response);

    /**
     * Passes the error to the listener on the UI thread. When the error text is a JSON object with
     * a "message" field, as the executor makes from a server error body, only that message is
     * passed: {"message":"Not enough balance."} gives "Not enough balance.".
     */
    public void onRequestFailed(final NetworkManager.RequestId requestId, Exception error) {
        String message = error != null ? error.getMessage() : null;

        if (isValidJson(message)) {
            JsonElement element = new Gson().fromJson(message, JsonElement.class);
            if (element.isJsonObject()) {
                JsonObject jsonError = element.getAsJsonObject();
                if (jsonError.has("message") && jsonError.get("message").isJsonPrimitive())
                    message = jsonError.get("message").getAsString();
            }
        }

        final String errorMsg = message;
        SystemUtils.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (getEventListener() != null)
                    getEventListener().onError(requestId, errorMsg);
            }
        });
    }

    /**
     * True only for a JSON object or array; plain words, numbers and null are not taken as JSON.
     */
    public boolean isValidJson(String text) {
        if (text == null || text.trim().isEmpty())
            return false;

        try {
            JsonElement element = new Gson().fromJson(text, JsonElement.class);
            return element != null && (element.isJsonObject() || element.isJsonArray());
        } catch (JsonParseException e) {
            return false;
        }
    }
}
