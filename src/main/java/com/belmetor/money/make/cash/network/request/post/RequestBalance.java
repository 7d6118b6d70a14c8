/*
 * Builds the balance request and, on success, writes the new total, referral count and withdraw
 * flag into the shared User entity before the listener hears of it. createRequest makes a POST
 * tagged PostBalance, with the common headers and an empty parameter map. The nested
 * ResponseHandler reads data.total, data.referrals and data.able_to_withdraw. The listener then
 * receives one formatted message string on the UI thread. A parse error goes to crash reporting
 * and onRequestFailed instead.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.INetworkRequestBuilder;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.NumberUtils;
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
 * Builds the POST that reads the signed-in user's balance. It sends no params; data may be null
 * or a RequestBalance.Data.
 */
public class RequestBalance implements INetworkRequestBuilder {
    @Override
    public Request createRequest(Context context, NetworkManager.RequestId reqId, Object data) {
        // The reqId argument is ignored, so the request is tagged PostBalance regardless. A data
        // object that is neither null nor a Data makes the cast throw a ClassCastException.
        return new Request.Builder()
                .create(createURL(context, data), NetworkManager.RequestId.PostBalance, data)
                .setParams(getParams((Data) data))
                .setHeaders(NetworkManager.getHeaders(context))
                .setRequestType(Request.RequestMethod.String_POST).build();
    }

    @Override
    public String createURL(Context context, Object data) {
        return context.getString(R.string.api_base_url) + context.getString(R.string.api_balance);
    }

    /**
     * data is never read, so the POST carries no parameters.
     */
    public HashMap<String, String> getParams(Data data) {
        HashMap<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Inner class: new RequestBalance().new Data().
     */
    public class Data {
    }

    public class ResponseHandler extends ResponseHandlerBase {

        public ResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
            super(context, request, eventListener);
        }

        @Override
        public void onRequestSuccess(String response) {
            try {
                // All three fields sit under data. A missing data object or field makes the
                // chained get calls throw a NullPointerException, which the JsonSyntaxException
                // catch does not take.
                JsonObject balance = new Gson().fromJson(response, JsonElement.class).getAsJsonObject().getAsJsonObject("data");
                // The total is read once and used for both the stored balance and the message, so
                // the two always agree.
                double total = balance.get("total").getAsDouble();

                // The kept account is updated even when nobody listens, so the toolbar reads the
                // new total on its next refresh.
                User.getInstance().updateBalance(total,
                        balance.get("referrals").getAsInt(),
                        balance.get("able_to_withdraw").getAsBoolean());

                if (getEventListener() != null) {
                    // One string, for example "Your balance: 1,234.50$".
                    final List<String> values = new ArrayList<>();
                    // String.format fills the resource's placeholder with the total shaped by the
                    // #,##0.00 pattern to 2 decimals. The text is built from the application
                    // context rather than the weak one, so it works even after the screen's
                    // context is gone.
                    values.add(String.format(ApplicationState.getAppContext().getString(R.string.balance_message_text),
                            NumberUtils.createNumberWithFormat(total, "#,##0.00", 2)));
                    SystemUtils.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            getEventListener().onResponse(getRequest().getRequestId(), values);
                        }
                    });
                }
            } catch (JsonSyntaxException e) {
                // A JsonSyntaxException comes from fromJson, before updateBalance runs, so the
                // stored balance keeps its old values. The error is then reported and passed to
                // onRequestFailed.
                FirebaseCrash.report(e);
                this.onRequestFailed(getRequest().getRequestId(), e);
            }
        }
    }
}
