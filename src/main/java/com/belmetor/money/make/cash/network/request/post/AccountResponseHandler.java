/*
 * Shared success path for the sign-in requests. The response body is parsed as a tree and its data
 * object is stored on the account singleton. Push subscriptions are then updated from the
 * application context. After that the same object is turned into a domain User and delivered to
 * the listener on the UI thread. A malformed body is reported and then routed to onRequestFailed.
 */
package com.belmetor.money.make.cash.network.request.post;

import android.content.Context;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.domain.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.ResponseHandlerBase;
import com.belmetor.money.make.cash.util.NotificationUtils;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler of the sign-in family (form, register, Google, Facebook): the answered account is kept
 * and the topics switched before the listener hears of it.
 */
public class AccountResponseHandler extends ResponseHandlerBase {

    public AccountResponseHandler(Context context, Request request, IDataResponseEventListener eventListener) {
        super(context, request, eventListener);
    }

    @Override
    public void onRequestSuccess(String response) {
        try {
            // If the top level is valid JSON but not an object, getAsJsonObject throws
            // IllegalStateException; only JsonSyntaxException is caught below.
            JsonObject jsonResponse = new Gson().fromJson(response, JsonElement.class).getAsJsonObject();
            JsonObject account = jsonResponse.getAsJsonObject("data");

            // The account is kept before anyone hears of it, so the listener already finds the
            // user signed in.
            com.belmetor.money.make.cash.entity.User.getInstance().setAccount(account);
            // This call comes after setAccount, so any account state it reads is already the new
            // one.
            NotificationUtils.handleSubscriptionAfterRegistration(ApplicationState.getAppContext());

            final List<User> users = new ArrayList<>();
            // The listener gets a one-element list. The domain User is deserialized separately
            // from the same data object, so it is a different object from the entity singleton.
            users.add(new Gson().fromJson(account, User.class));

            // The listener is checked before posting. With none, nothing is posted, but the
            // account is still stored.
            if (getEventListener() != null) {
                SystemUtils.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getEventListener().onResponse(getRequest().getRequestId(), users);
                    }
                });
            }
        } catch (JsonSyntaxException e) {
            // The exception is reported first. onRequestFailed then passes its message to the
            // listener on the UI thread.
            FirebaseCrash.report(e);
            this.onRequestFailed(getRequest().getRequestId(), e);
        }
    }
}
