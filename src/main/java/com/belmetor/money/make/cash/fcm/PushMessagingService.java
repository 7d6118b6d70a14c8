/*
 * Turns each incoming push data payload into a Push and shows it as a notification whose intent
 * opens MainActivity. createPush copies each present key into the matching setter, and has and
 * toInt decide what counts as present and as a valid number. A new push token only triggers the
 * "send_token" work in RegistrationIntentService.
 */
package com.belmetor.money.make.cash.fcm;

import android.content.Intent;

import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.domain.Push;
import com.belmetor.money.make.cash.util.LogUtil;
import com.belmetor.money.make.cash.util.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages and shows them as notifications that open MainActivity; a new token is
 * sent to the server through RegistrationIntentService.
 */
public class PushMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PushMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d(TAG + " - From: " + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        // A message with no data payload, such as one carrying only a notification part, shows
        // nothing here.
        if (data == null || data.isEmpty()) {
            return;
        }

        Push push = createPush(data);
        new NotificationUtils(getApplicationContext())
                .showNotificationMessage(push, new Intent(getApplicationContext(), MainActivity.class));
    }

    @Override
    public void onNewToken(String token) {
        // The token argument is not passed on. RegistrationIntentService fetches the current token
        // itself under the "send_token" key.
        NotificationUtils.startRegService(this, "send_token", null);
    }

    /**
     * The data keys are named like Push's fields; a key that is absent (or not a number where one
     * is needed) keeps Push's default.
     */
    private Push createPush(Map<String, String> data) {
        // Every field starts at Push's own default, and only the keys present below overwrite it.
        Push push = new Push();

        if (has(data, "notif_title")) push.setNotifTitle(data.get("notif_title"));
        if (has(data, "body")) push.setBody(data.get("body"));
        // For example "42" gives 42 and " 7 " gives 7 after trimming, while "abc" or "4.5" keeps
        // the current id and logs a warning.
        if (has(data, "id")) push.setId(toInt(data.get("id"), push.getId()));
        if (has(data, "ticker")) push.setTicker(data.get("ticker"));
        if (has(data, "data_title_unexpanded")) push.setDataTitleUnexpanded(data.get("data_title_unexpanded"));
        if (has(data, "data_title_expanded")) push.setDataTitleExpanded(data.get("data_title_expanded"));
        if (has(data, "message_unexpanded")) push.setMessageUnexpanded(data.get("message_unexpanded"));
        if (has(data, "message_expanded")) push.setMessageExpanded(data.get("message_expanded"));
        if (has(data, "content_info")) push.setContentInfo(data.get("content_info"));
        if (has(data, "summary_text")) push.setSummaryText(data.get("summary_text"));
        if (has(data, "large_icon_unexpanded")) push.setLargeIconUnexpanded(data.get("large_icon_unexpanded"));
        if (has(data, "large_icon_expanded")) push.setLargeIconExpanded(data.get("large_icon_expanded"));
        if (has(data, "image")) push.setImage(data.get("image"));
        if (has(data, "action_link")) push.setActionLink(data.get("action_link"));
        if (has(data, "action_text")) push.setActionText(data.get("action_text"));
        if (has(data, "action_extras")) push.setActionExtras(data.get("action_extras"));
        // created_at is stored unparsed in the timestamp field.
        if (has(data, "created_at")) push.setTimestamp(data.get("created_at"));
        if (has(data, "priority")) push.setPriority(toInt(data.get("priority"), push.getPriority()));
        if (has(data, "visibility")) push.setVisibility(toInt(data.get("visibility"), push.getVisibility()));

        return push;
    }

    private static boolean has(Map<String, String> data, String key) {
        // A missing key and a key mapped to null both count as absent. An empty string counts as
        // present and overwrites the default.
        return data.get(key) != null;
    }

    private static int toInt(String value, int defaultValue) {
        try {
            // value is never null here because has() was checked first, and trim lets padded
            // numbers through.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LogUtil.w(TAG + " - not a number: " + value);
            return defaultValue;
        }
    }
}
