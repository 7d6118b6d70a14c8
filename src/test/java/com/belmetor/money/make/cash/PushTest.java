/*
 * Turns data-message maps into calls to PushMessagingService.onMessageReceived, then reads the
 * resulting notification from Robolectric's notification manager shadow by the message's numeric
 * id. message builds each map with a fixed title and text plus a chosen action link and optional
 * image. deliver creates a fresh service for each message. A loopback HttpServer serves image
 * bytes so the picture style and its fallback can be checked. The sign-in test works against the
 * stub backend and then runs, in order, each RegistrationIntentService intent that sign-in and a
 * new token start, checking topic subscription and the token upload.
 */
package com.belmetor.money.make.cash;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fcm.PushMessagingService;
import com.belmetor.money.make.cash.fcm.RegistrationIntentService;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages become notifications, and sign-in subscribes to the push topics.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Template class names, compared against each notification's EXTRA_TEMPLATE to tell the inbox
     * style from the big-picture style.
     */
    private static final String INBOX = "android.app.Notification$InboxStyle";
    private static final String BIG_PICTURE = "android.app.Notification$BigPictureStyle";
    /**
     * The bytes the local image server returns for /pic.png.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    @Test
    public void receivedMessagesBecomeNotifications() throws IOException {
        // A web link: small (inbox) style with the link's action and a share action.
        Notification small = deliver(message("1", "https://example.com/offer", null));
        // The title comes from data_title_unexpanded, and the text holds only what precedes the
        // first <br> in message_unexpanded.
        assertEquals(INBOX, small.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Bonus", small.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("First line", small.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, small.actions.length);
        assertEquals("Open", small.actions[0].title.toString());
        assertEquals("share", small.actions[1].title.toString());

        // An e-mail link: one report-problem action.
        Notification report = deliver(message("2", "help@example.com", null));
        // An address without a scheme gets a single action titled from action_text, with no share
        // action.
        assertEquals(1, report.actions.length);
        assertEquals("Open", report.actions[0].title.toString());

        // An image that downloads gives the big picture style; one that fails falls back to small.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/pic.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, PNG.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(PNG);
                }
            }
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            Notification big = deliver(message("3", "", base + "/pic.png"));
            assertEquals(BIG_PICTURE, big.extras.getString(Notification.EXTRA_TEMPLATE));
            // No context is registered for /missing.png, so the server answers 404. The failed
            // download must still post a notification, in inbox style.
            Notification fallback = deliver(message("4", "", base + "/missing.png"));
            assertEquals(INBOX, fallback.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            images.stop(0);
        }

        // Without message_unexpanded nothing is shown.
        Map<String, String> empty = message("5", "", null);
        // Without message_unexpanded, nothing is posted under id 5, so deliver returns null.
        empty.remove("message_unexpanded");
        assertNull(deliver(empty));
    }

    @Test
    public void actionsActOnTheirOwnNotificationOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // There are two report notifications (6, 7) and two share notifications (8, 9). Acting on
        // the older one of each must cancel only that one.
        Notification olderReport = deliver(message("6", "old@example.com", null));
        deliver(message("7", "new@example.com", null));
        Notification olderShare = deliver(message("8", "https://example.com/a", null));
        deliver(message("9", "https://example.com/b", null));
        // The receiver count is taken after all four are posted. Each fired action must unregister
        // exactly one receiver, so the count drops by two.
        int receivers = shadowOf(app).getRegisteredReceivers().size();

        // actions[0] of a report notification is its e-mail action, and actions[1] of a share
        // notification is its share action. The broadcasts are handled when the main looper idles.
        olderReport.actions[0].actionIntent.send();
        olderShare.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(tray.getNotification(6));
        assertNull(tray.getNotification(8));
        assertNotNull(tray.getNotification(7));
        assertNotNull(tray.getNotification(9));
        // The started activity carries the e-mail intent in EXTRA_INTENT. Its recipient must be
        // the older notification's address, so each action used its own notification's data.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("old@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(receivers - 2, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void signInSubscribesTopicsAndTokenReachesServer() {
        TestSupport.backend().createUser("push@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // With country code US, the platform topic sign-in subscribes to is Android_US.
        User.getInstance().setCountryCode("US");
        // A one-element array lets the anonymous listener hand its result back to the test thread.
        final List<?>[] reply = new List<?>[1];
        User.getInstance().signIn(app, "push@example.com", "secret1", new IDataResponseEventListener() {
            @Override
            public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
                reply[0] = values;
            }

            @Override
            public void onError(NetworkManager.RequestId requestId, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });

        // Sign-in starts two services, in order: one with key unsubscribe, then a
        // RegistrationIntentService with key subscribe and a topic array.
        Intent unsubscribe = shadowOf(app).getNextStartedService();
        assertEquals("unsubscribe", unsubscribe.getStringExtra("key"));
        Intent subscribe = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), subscribe.getComponent().getClassName());
        assertEquals("subscribe", subscribe.getStringExtra("key"));
        List<String> topics = Arrays.asList(subscribe.getStringArrayExtra("topic"));
        assertTrue(topics.toString(), topics.contains("logged_in") && topics.contains("Android_US"));

        // Run the services as the host would: the topics reach FirebaseMessaging.
        run(unsubscribe);
        run(subscribe);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(
                        Arrays.asList("logged_in", "Android_US"))
                        && !FirebaseMessaging.getInstance().getSubscribedTopics().contains("logged_out");
            }
        });

        // A new token starts "send_token", whose request the server answers.
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("t");
        Intent sendToken = shadowOf(app).getNextStartedService();
        assertEquals("send_token", sendToken.getStringExtra("key"));
        run(sendToken);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload counts as answered once an AppLog entry contains "token sent"; this
                // is the only outcome the test can see.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                    if (item.msg.contains("token sent")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * An empty action_link stands for no link. The image key is added only when an image is given.
     * The id must parse as an int, because deliver looks the notification up by it.
     */
    private static Map<String, String> message(String id, String actionLink, String image) {
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("data_title_unexpanded", "Bonus");
        data.put("message_unexpanded", "First line<br>Second line");
        data.put("message_expanded", "One<br>Two");
        data.put("action_link", actionLink);
        data.put("action_text", "Open");
        if (image != null) {
            data.put("image", image);
        }
        return data;
    }

    /** Hands the data message to the push service; returns the notification with its id, or null. */
    private static Notification deliver(Map<String, String> data) {
        // A new service is built for every message, so no state is carried from one delivery to
        // the next.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        // Returns null when nothing was posted under this id.
        return shadow.getNotification(Integer.parseInt(data.get("id")));
    }

    private static void run(Intent intent) {
        assertNotNull(intent);
        // startCommand runs onStartCommand with flags 0 and start id 1, which hands the intent to
        // the IntentService's handler.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
    }
}
