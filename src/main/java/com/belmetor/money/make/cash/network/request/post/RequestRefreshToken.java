/*
 * Exchanges the stored refresh token for a new token pair. createRequest builds a string POST from
 * createURL, the refresh_token field from getParams and the shared headers. On success,
 * ResponseHandler reads both new tokens out of the response, stores them in the User singleton,
 * clears the expired flag and then notifies the listener on the main thread. A malformed body is
 * reported to Firebase Crash and turned into a request failure.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.entity.User;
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

/**
 * Builds the POST that trades the refresh token for a new token pair. Its URL is the one
 * VolleyExecutor recognises: a refused refresh signs the user out there. The data passed in must
 * be a RequestRefreshToken.Data.
 */
public class RequestRefreshToken implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The request is tagged PostRefreshToken regardless of reqId, so callers need not pass a
        // matching id.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostRefreshToken, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_refresh_token);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("refresh_token", data.getRefreshToken());
        return params;
    }

    /**
     * Inner class: new RequestRefreshToken().new Data(refreshToken).
     */
    public class Data {
        private String _refreshToken;

        public Data(String refreshToken) {
            _refreshToken = refreshToken;
        }

        public String getRefreshToken() {
            return this._refreshToken;
        }
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                // Expects a body shaped like {"data":{"access_token":"A","refresh_token":"R"}};
                // only the data object is read, and any other top-level fields are ignored.
                JsonObject tokens = new Gson().fromJson(response, JsonElement.class).getAsJsonObject().getAsJsonObject("data");

                // Both tokens are replaced; the old ones no longer work on the server. Clearing the
                // flag lets the next auth failure start a new refresh.
                User.getInstance().updateTokens(tokens.get("access_token").getAsString(), tokens.get("refresh_token").getAsString());
                User.getInstance().setAccessTokenAsExpired(false);

                if (getEventListener() != null) {
                    // The listener gets an empty list: the new tokens are reached through User,
                    // not through the callback.
                    final List<String> values = new ArrayList<>();
                    // The call is posted rather than made directly, so the listener always runs on
                    // the main thread, after the tokens have been saved.
                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getEventListener().onResponse(getRequest().getRequestId(), values);
                        }
                    });
                }
            } catch (JsonSyntaxException e) {
                // Only malformed JSON lands here; it is reported and then passed to the inherited
                // failure path with this request's id.
                FirebaseCrash.report(e);
                this.onRequestFailed(getRequest().getRequestId(), e);
            }
        }
    }
}
