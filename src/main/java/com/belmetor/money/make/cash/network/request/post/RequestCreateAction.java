/*
 * Builds the POST that records an action and chooses how to read the answer by the action's type.
 * createRequest keeps the Data object on the Request, and the nested ResponseHandler reads it back
 * through getRequest().getData(). A Campaign answer is parsed into an Offer; every other type
 * falls through to MessageResponseHandler. getParams always puts the type and adds each optional
 * field only when it is set.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Offer;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.MessageResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the POST that records a user action: an offer opened (Campaign), an app used, or a share
 * type by its name. The data passed in must be a RequestCreateAction.Data.
 */
public class RequestCreateAction implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The Data given here is stored on the Request. The handler later casts getData() back to
        // Data, so a request built with null data throws in onRequestSuccess.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostPerformAction, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_perform_action);
    }

    /**
     * Null values are left out, so a share action sends only its type.
     */
    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // type is put even when it is null, since HashMap accepts null values; only the four
        // fields below are skipped when null.
        params.put("type", data.getType());
        if (data.getCampaignId() != null)
            params.put("campaign_id", data.getCampaignId());
        if (data.getTargetId() != null)
            params.put("target_id", data.getTargetId());
        if (data.getLink() != null)
            params.put("link", data.getLink());
        if (data.getDetails() != null)
            params.put("details", data.getDetails());
        return params;
    }

    /**
     * Inner class: new RequestCreateAction().new Data(type, campaignId, targetId, link, details).
     */
    public class Data {
        /**
         * All five fields are set only in the constructor, so a Data cannot change after it is
         * built.
         */
        private String _type;
        private String _campaignId;
        private String _targetId;
        private String _link;
        private String _details;

        public Data(String type, String campaignId, String targetId, String link, String details) {
            _type = type;
            _campaignId = campaignId;
            _targetId = targetId;
            _link = link;
            _details = details;
        }

        public String getType() {
            return this._type;
        }

        public String getCampaignId() {
            return this._campaignId;
        }

        public String getTargetId() {
            return this._targetId;
        }

        public String getLink() {
            return this._link;
        }

        public String getDetails() {
            return this._details;
        }
    }

    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }

        /**
         * A Campaign answer is the offer to open; any other answer is the server's message.
         */
        @Override
        public void onRequestSuccess(String response) {
            final Data data = (Data) getRequest().getData();
            // The comparison uses the enum constant's name, so the type "Campaign" takes the offer
            // path. "App_Usage", any share name, and a null type (StringUtils.equals treats null
            // as unequal) go to the parent.
            if (!StringUtils.equals(data.getType(), ActionType.Campaign.toString())) {
                super.onRequestSuccess(response);
                return;
            }
            try {
                // With no listener the body is not parsed at all. Nothing is reported, and
                // onRequestFailed is not called.
                if (getEventListener() != null) {
                    JsonObject jsonResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();
                    final List<Object> values = new ArrayList<>();
                    // The answer's data object is mapped onto Offer by Gson field names, and the
                    // list carries this one Offer.
                    values.add(new Gson().fromJson(jsonResponse.getAsJsonObject("data"), Offer.class));

                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getEventListener().onResponse(getRequest().getRequestId(), values);
                        }
                    });
                }
            } catch (JsonSyntaxException e) {
                // The exception is reported, then passed to onRequestFailed, which delivers its
                // message on the UI thread.
                FirebaseCrash.report(e);
                this.onRequestFailed(getRequest().getRequestId(), e);
            }
        }
    }

    /**
     * The constant names are sent as the type string; for example, Campaign.toString() gives
     * "Campaign". Share actions pass their own type names, which are not listed here.
     */
    public enum ActionType {
        Campaign,
        App_Usage,
    }
}
