/*
 * Builds a POST request that sends an email and a token to the verify-token endpoint, then turns
 * the server reply into a three-item list for a listener. createRequest combines createURL,
 * getParams and the shared network headers. It also stores the Data object on the Request, so
 * ResponseHandler can read the same email and token back on success. The handler parses the body
 * as JSON, builds the list and hands it to the listener on the UI thread.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestVerifyToken implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The reqId argument is not used: the request id is always PostVerifyToken. data must be a
        // Data instance, otherwise the cast passed to getParams throws ClassCastException.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostVerifyToken, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        // The endpoint resource is appended directly to the base URL, with no separator added
        // here.
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_verify_token);
    }

    /**
     * Both keys are always present. A null email or token is stored as a null value, which HashMap
     * permits.
     */
    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", data.getEmail());
        params.put("token", data.getToken());
        return params;
    }

    /**
     * Data is an inner (non-static) class, so creating one needs an enclosing instance, as in
     * verifyToken.new Data(email, token).
     */
    public class Data {
        private String _email;
        private String _token;

        public Data(String email, String token) {
            _email = email;
            _token = token;
        }

        public String getEmail() {
            return this._email;
        }

        public String getToken() {
            return this._token;
        }
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {
            // This relies on the request data being the Data that createRequest received.
            final Data data = (Data) getRequest().getData();
            IDataResponseEventListener eventListener = getEventListener();
            try {
                if (eventListener != null) {
                    // A body that is not valid JSON throws JsonSyntaxException, which the catch
                    // below turns into a failure.
                    JsonObject jsonResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();
                    final List<String> messages = new ArrayList<>();
                    messages.add("email:" + data.getEmail());
                    messages.add("token:" + data.getToken());
                    messages.add(jsonResponse.has("data") ? jsonResponse.get("data").getAsString() : "");
                    // The listener is fetched again inside run, so delivery happens on the UI
                    // thread to whatever listener the handler holds at that moment.
                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getEventListener().onResponse(getRequest().getRequestId(), messages);
                        }
                    });
                }
            } catch (JsonSyntaxException e) {
                // The parse error is reported first and then routed through the base class failure
                // path with this request's id.
                FirebaseCrash.report(e);
                this.onRequestFailed(getRequest().getRequestId(), e);
            }
        }
    }
}
