/*
 * Sends a referral code for redemption. createRequest joins the endpoint from createURL, the
 * single ref_code form field from getParams and the shared headers into a string POST. The
 * server's answer is left to MessageResponseHandler, which this ResponseHandler extends without
 * change.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.MessageResponseHandler;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;

import java.util.HashMap;

/**
 * Builds the POST that redeems a referral code for the signed-in user. The data passed in must be
 * a RequestReferralCode.Data.
 */
public class RequestReferralCode implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // reqId is ignored: the request is always tagged PostReferralCode, and data is passed on
        // as its payload as well as read for the body.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostReferralCode, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_referral_code);
    }

    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        // The code is sent exactly as given, with no trimming or validation here; a null code
        // stays a null map value.
        params.put("ref_code", data.getRefCode());
        return params;
    }

    /**
     * Inner class: new RequestReferralCode().new Data(...).
     */
    public class Data {
        private String _refCode;

        public Data(String refCode) {
            _refCode = refCode;
        }

        public String getRefCode() {
            return this._refCode;
        }
    }

    public class ResponseHandler extends MessageResponseHandler {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }
    }
}
