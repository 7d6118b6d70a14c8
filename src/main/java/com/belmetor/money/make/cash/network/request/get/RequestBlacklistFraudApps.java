/*
 * Fetches a JSON blacklist stored under the API base URL with a GET, sending NetworkManager's
 * headers and an empty param map. On success, the package_names array is saved as a set under the
 * "fraud_apps" preference. Then, on the UI thread, DeviceUtils.isFraudAppRunning is called with
 * the handler's context, and the listener is told with null data. On failure, a set saved earlier
 * still triggers the same check, so a failed fetch falls back to the last stored list.
 */
package com.belmetor.money.make.cash.network.request.get;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.DeviceUtils;
import com.belmetor.money.make.cash.util.LogUtil;
import com.belmetor.money.make.cash.util.Settings;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RequestBlacklistFraudApps implements INetworkRequestBuilder {

    public RequestBlacklistFraudApps() {
    }

    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The request id is fixed to GetBlacklistedFraudApps, whatever reqId is passed in.
        return new Request.Builder().create(
                createURL(context, data),
                NetworkManager.RequestId.GetBlacklistedFraudApps,
                data)
                .setParams(getParams((Data)data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_GET)
                .build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.storage_url) + "/json/fraud/blacklist.json";
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    public class Data {
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener){
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {

            // With no listener, the body is not parsed and the stored list is left unchanged.
            if(getEventListener() != null) {
                try {
                    JsonObject jsonResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();

                    JsonArray blacklistedPhrasesResponse = jsonResponse.getAsJsonArray("phrases");
                    JsonArray blacklistedPackageNamesResponse = jsonResponse.getAsJsonArray("package_names");

                    final Type collectionType = new TypeToken<Collection<String>>(){}.getType();
                    final List<String> blacklistedPhrases = new Gson().fromJson(blacklistedPhrasesResponse, collectionType);
                    final List<String> blacklistedPackageNames = new Gson().fromJson(blacklistedPackageNamesResponse, collectionType);

                    // The HashSet drops duplicate package names, and the new set replaces whatever
                    // was stored under "fraud_apps".
                    Settings.getInstance().setObjectPreference("fraud_apps", new HashSet<String>(blacklistedPackageNames));

                    // The check runs before the listener is notified, both on the UI thread.
                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceUtils.isFraudAppRunning(getWeakContext());

                            getEventListener().onResponse(getRequest().getRequestId(), null);
                        }
                    });

                } catch (JsonSyntaxException je) {
                    FirebaseCrash.report(je);
                    // A malformed body is routed to this class's onRequestFailed, so a previously
                    // stored list is still checked.
                    onRequestFailed(getRequest().getRequestId(), je);
                }
            }
        }

        @Override
        public void onRequestFailed(NetworkManager.RequestId requestId, Exception error) {
            // Does not call super.onRequestFailed, so the listener is not notified of the failure.
            // It only re-runs the check when a list was saved before, then logs.
            if (Settings.getInstance().contains("fraud_apps"))
                SystemUtils.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtils.isFraudAppRunning(getWeakContext());
                    }
                });

            LogUtil.e(error.getMessage());
        }
    }
}
