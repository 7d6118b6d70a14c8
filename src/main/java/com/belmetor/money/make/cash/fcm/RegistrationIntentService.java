/*
 * Does push registration work in the background. The "key" extra chooses between subscribing or
 * unsubscribing the listed topics and sending the current Firebase token to the server.
 * IntentService handles one intent at a time on a worker thread, so the topic calls and the token
 * request start off the main thread.
 */
package com.belmetor.money.make.cash.fcm;

import android.app.IntentService;
import android.content.Intent;

import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.post.RequestFcmToken;
import com.belmetor.money.make.cash.util.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

/**
 * Runs the push registration work started by NotificationUtils.startRegService: the "key" extra
 * is "subscribe" or "unsubscribe" (topics in the String[] extra "topic") or "send_token".
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no "key" extra does nothing, since there is no action to choose.
        if (intent == null || intent.getStringExtra("key") == null) {
            return;
        }

        // Read before the switch; it is null for "send_token" or when no topics were passed, and
        // both topic cases then skip their loops.
        String[] topics = intent.getStringArrayExtra("topic");
        // A switch on a String compares with equals, and a key matching no case falls to default
        // and is ignored.
        switch (intent.getStringExtra("key")) {
            case "subscribe":
                if (topics != null) {
                    for (String topic : topics) {
                        // The returned Task is not waited on, so this loop ends before the
                        // subscriptions complete.
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    }
                }
                break;
            case "unsubscribe":
                if (topics != null) {
                    for (String topic : topics) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }
                }
                break;
            case "send_token":
                // getToken can return null while no token exists yet; sendRegistrationToServer
                // then sends nothing.
                sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
                break;
            default:
                break;
        }
    }

    private void sendRegistrationToServer(String token) {
        if (token == null) {
            return;
        }
        // The service may be gone when the reply comes, so the reply is only logged.
        NetworkManager.executeRequestAsync(getApplicationContext(), new IDataResponseEventListener() {
            @Override
            public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
                LogUtil.d(TAG + " - token sent");
            }

            @Override
            public void onError(NetworkManager.RequestId requestId, String errorMsg) {
                LogUtil.e(TAG + " - token not sent: " + errorMsg);
            }
        }, NetworkManager.RequestId.PostFcmToken, new RequestFcmToken().new Data(token));
    }
}
