/*
 * Turns a Push into a system notification and sound, and manages topic subscriptions.
 * showNotificationMessage picks the big-picture or inbox layout depending on whether an image
 * downloads, and both paths pass through createBuilderActions before posting under the push id.
 * createBuilderActions registers per-instance broadcast receivers for share and report actions.
 * Each receiver checks actionToken, so only the instance that built the notification reacts to a
 * tap. The static helpers clear the tray, parse timestamps and send subscribe or unsubscribe
 * requests to RegistrationIntentService.
 */
package com.belmetor.money.make.cash.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.domain.Push;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fcm.RegistrationIntentService;
import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class NotificationUtils {

    private static String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Replaced on every web-link push built by this instance; the notification's share action
     * holds its own reference.
     */
    private PendingIntent sharePendingIntent;

    private PendingIntent openPackageNamePendingIntent;

    /**
     * Needed by every display path; the no-argument constructor leaves it null, so
     * showNotificationMessage needs the Context constructor.
     */
    private Context mContext;

    private PendingIntent reportProblemPendingIntent;

    /**
     * Random per instance and put into every action broadcast; receivers compare it so that
     * broadcasts built by another NotificationUtils instance are ignored.
     */
    private final String actionToken = UUID.randomUUID().toString();

    public NotificationUtils() {}

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Does nothing when the unexpanded message is empty. If an image is set but fails the URL
     * test, no notification is posted and no sound plays.
     */
    public void showNotificationMessage(Push push, Intent intent) {
        if (!TextUtils.isEmpty(push.getMessageUnexpanded())){
        // With CLEAR_TOP and SINGLE_TOP, a tap reuses a running copy of the target activity and
        // drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT means each new push cancels the previous content
        // PendingIntent, so older notifications' taps stop working.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this.mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this.mContext);

            Uri alarmSound = Uri.parse("android.resource://" + this.mContext.getPackageName() + "/raw/notification");

            if (!TextUtils.isEmpty(push.getImage())) {
                String imageUrl = push.getImage();
                // The length check rejects strings of four characters or fewer before the URL
                // pattern runs.
                if (!imageUrl.isEmpty() && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                    // Blocking download; a null result (IOException) falls back to the inbox
                    // layout rather than dropping the notification.
                    Bitmap bitmap = getBitmapFromURL(imageUrl);
                    if (bitmap != null) {
                        showBigNotification(bitmap, mBuilder, push, resultPendingIntent, alarmSound);
                    } else {
                        showSmallNotification(mBuilder, push, resultPendingIntent, alarmSound);
                    }

                    // play notification sound
                    playNotificationSound();
                }

            } else {
                showSmallNotification(mBuilder, push, resultPendingIntent, alarmSound);

                // play notification sound
                playNotificationSound();
            }
        }
    }

    /**
     * Shows the unexpanded message as collapsed text and each expanded message line as an inbox
     * row.
     */
    private void showSmallNotification(NotificationCompat.Builder mBuilder, Push push, PendingIntent resultPendingIntent, Uri alarmSound) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The expanded title is used when non-empty, otherwise the unexpanded title.
        inboxStyle.setBigContentTitle(!push.getDataTitleExpanded().isEmpty() ? Html.fromHtml(push.getDataTitleExpanded()) : Html.fromHtml(push.getDataTitleUnexpanded())).setSummaryText(Html.fromHtml(push.getSummaryText()));
        // Splits on <br>, </br>, or a carriage return with an optional preceding newline; a lone
        // newline does not split. "Hi<br>Earn now<br>More" gives three pieces.
        List<String> itemsUnexpanded = Arrays.asList(push.getMessageUnexpanded().split("<br>|<\\/br>|\\n?\\r"));
        List<String> itemsExpanded = Arrays.asList(push.getMessageExpanded().split("<br>|<\\/br>|\\n?\\r"));
        for (int i = 0; i < itemsExpanded.size(); i++) {
            // Here we iterate through items and add every item to InboxStyle.
            inboxStyle.addLine(Html.fromHtml(itemsExpanded.get(i)));
        }

        // The small-icon resource is the default large icon. A URL replaces it, unexpanded first
        // and expanded second, and a failed download leaves it null.
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), push.getSmallIcon());
        if (!push.getLargeIconUnexpanded().isEmpty()) {
            icon = getBitmapFromURL(push.getLargeIconUnexpanded());
        } else if (!push.getLargeIconExpanded().isEmpty()) {
            icon = getBitmapFromURL(push.getLargeIconExpanded());
        }
        // With the earlier example, content text is "Hi" and sub-text is "Earn now"; a message
        // with no separator leaves sub-text empty. setWhen(0) pins the timestamp.
        Notification notification = createBuilderActions(push, mBuilder.setWhen(0)
                .setContentIntent(resultPendingIntent)
                .setTicker(Html.fromHtml(push.getTicker()))
                .setAutoCancel(push.isCancelable())
                .setOngoing(push.isOnGoing())
                .setSound(alarmSound)
                .setSmallIcon(push.getSmallIcon())
                .setLargeIcon(icon)
                .setContentTitle(Html.fromHtml(push.getDataTitleUnexpanded()))
                .setContentText(itemsUnexpanded.size() > 0 ? Html.fromHtml(itemsUnexpanded.get(0)) : "")
                .setSubText(itemsUnexpanded.size() > 1 ? Html.fromHtml(itemsUnexpanded.get(1)) : "")
                .setContentInfo(Html.fromHtml(push.getContentInfo()))
                .setStyle(inboxStyle)
                .setPriority(push.getPriority())
                .setVisibility(push.getVisibility())
                .setLights(Color.GREEN, 3000, 3000), resultPendingIntent).build();

        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under push.getId() replaces any showing notification with the same id.
        notificationManager.notify(push.getId(), notification);
    }

    /**
     * Same builder settings as showSmallNotification, except that the downloaded bitmap is shown
     * as the big picture.
     */
    private void showBigNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, Push push, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        // The expanded large icon is used in the expanded view and the unexpanded one in the
        // collapsed view; each falls back to the small-icon resource when empty.
        bigPictureStyle.setBigContentTitle(!push.getDataTitleExpanded().isEmpty() ? Html.fromHtml(push.getDataTitleExpanded()) : Html.fromHtml(push.getDataTitleUnexpanded()))
                .bigLargeIcon(!push.getLargeIconExpanded().isEmpty() ? getBitmapFromURL(push.getLargeIconExpanded()) : BitmapFactory.decodeResource(mContext.getResources(), push.getSmallIcon()))
                .setSummaryText(Html.fromHtml(push.getSummaryText()))
                .bigPicture(bitmap);
        List<String> itemsUnexpanded = Arrays.asList(push.getMessageUnexpanded().split("<br>|<\\/br>|\\n?\\r"));
        List<String> itemsExpanded = Arrays.asList(push.getMessageExpanded().split("<br>|<\\/br>|\\n?\\r"));
        Notification notification = createBuilderActions(push, mBuilder.setWhen(0)
                .setContentIntent(resultPendingIntent)
                .setTicker(Html.fromHtml(push.getTicker()))
                .setAutoCancel(push.isCancelable())
                .setOngoing(push.isOnGoing())
                .setSound(alarmSound)
                .setSmallIcon(push.getSmallIcon())
                .setLargeIcon(!push.getLargeIconUnexpanded().isEmpty() ? getBitmapFromURL(push.getLargeIconUnexpanded()) : BitmapFactory.decodeResource(mContext.getResources(), push.getSmallIcon()))
                .setContentTitle(Html.fromHtml(push.getDataTitleUnexpanded()))
                .setContentText(itemsUnexpanded.size() > 0 ? Html.fromHtml(itemsUnexpanded.get(0)) : "")
                .setSubText(itemsUnexpanded.size() > 1 ? Html.fromHtml(itemsUnexpanded.get(1)) : "")
                .setContentInfo(Html.fromHtml(push.getContentInfo()))
                .setStyle(bigPictureStyle)
                .setPriority(push.getPriority())
                .setVisibility(push.getVisibility())
                .setLights(Color.GREEN, 3000, 3000), resultPendingIntent).build();

        final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(push.getId(), notification);
    }

    /**
     * Checks the action link in order: web URL, then email address, then a three-part dotted name.
     * Only the first match adds actions, and an empty or unmatched link adds none.
     */
    private NotificationCompat.Builder createBuilderActions (Push push, NotificationCompat.Builder mBuilder, PendingIntent resultPendingIntent) {
        if (!push.getActionLink().isEmpty()) {
            if (Patterns.WEB_URL.matcher(push.getActionLink()).matches()) {
                // The download action reuses the content intent, so tapping it opens the same
                // activity as tapping the notification.
                mBuilder = mBuilder.addAction (R.drawable.ic_action_download, Html.fromHtml(push.getActionText()), resultPendingIntent);

                final Intent shareIntent = new Intent("share").putExtra("push_id", push.getId())
                                                              .putExtra("action_token", actionToken);
                // The push id as request code gives each notification its own share PendingIntent,
                // so its action carries that push's id and token.
                sharePendingIntent = PendingIntent.getBroadcast(mContext, push.getId(), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Every call registers the receiver again; it is unregistered only when a matching
                // broadcast arrives.
                IntentFilter shareIntentFilter = new IntentFilter("share");
                mContext.registerReceiver(shareReceiver, shareIntentFilter);

                mBuilder = mBuilder.addAction (R.drawable.ic_action_share, "share", sharePendingIntent);
            } else if (Patterns.EMAIL_ADDRESS.matcher(push.getActionLink()).matches()) {
                final Intent reportProblemIntent = new Intent("reportProblem").putExtra("push_id", push.getId())
                                                                            .putExtra("action_email", push.getActionLink())
                                                                            .putExtra("action_text", push.getActionText())
                                                                            .putExtra("action_token", actionToken);
                // Shares the push-id request code with the share intent; the different action
                // string keeps the two PendingIntents distinct.
                reportProblemPendingIntent = PendingIntent.getBroadcast(mContext, push.getId(), reportProblemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                IntentFilter reportProblemIntentFilter = new IntentFilter("reportProblem");
                mContext.registerReceiver(reportProblemReceiver, reportProblemIntentFilter);

                mBuilder = mBuilder.addAction (R.drawable.ic_action_contact_us, Html.fromHtml(push.getActionText()), reportProblemPendingIntent);
            } else if (Pattern.compile("^[a-zA-Z]+[.][a-zA-Z]+[.][a-zA-Z]+").matcher(push.getActionLink()).matches()) {
                // Action link looks like a package name
                mBuilder = mBuilder.addAction (R.drawable.ic_action_download, Html.fromHtml(push.getActionText()), resultPendingIntent);
            }
        }

        return mBuilder;
    }

    private BroadcastReceiver reportProblemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any instance registered for "reportProblem" receives every such broadcast; the token
            // check limits handling to the instance that built the notification.
            if (!actionToken.equals(intent.getStringExtra("action_token"))) {
                return;
            }
            // This instance's one notification is handled, so its receiver is no longer needed.
            mContext.unregisterReceiver(this);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The push_id extra is the id the notification was posted under, so this removes the
            // tapped notification.
            notificationManager.cancel(intent.getExtras().getInt("push_id"));
            // Opens an email to the push's address, using the action text and string resources for
            // the subject and body.
            AppUtils.sendEmail(context, intent.getExtras().getString("action_text"), intent.getExtras().getString("action_email"), context.getString(R.string.contact_us_email_subject_text), context.getString(R.string.contact_us_email_body_text), "", true);
        }
    };

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same token filter as the report receiver: share broadcasts from other instances are
            // ignored.
            if (!actionToken.equals(intent.getStringExtra("action_token"))) {
                return;
            }
            mContext.unregisterReceiver(this);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getExtras().getInt("push_id"));
            // Uses the context passed by the broadcast, since it is the one the system delivered.
            AppUtils.shareAsReferral(context, DeviceUtils.App.None, true);
        }
    };

    /**
     * Reads push_id and app_id extras, cancels that notification and opens the named package
     * through DeviceUtils.
     */
    private BroadcastReceiver appUsageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getExtras().getInt("push_id"));

            DeviceUtils.getInstance().openPackageNameInstalled(context, intent.getExtras().getString("app_id"));
        }
    };

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    private Bitmap getBitmapFromURL(String strURL) {
        // Returns null on any IOException, including bad URLs, HTTP error streams or network
        // failures; BitmapFactory also returns null for undecodable data.
        Bitmap bitmap;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // Blocking network I/O, so callers run it on a thread where network access is allowed.
            connection.connect();

            InputStream input = connection.getInputStream();

            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();

            bitmap = null;
        }

        return bitmap;
    }

    // Playing notification sound
    private void playNotificationSound() {
        try {
            // Uses the application context, so it works even when mContext is null; this sound is
            // separate from the raw notification sound set on the builder.
            Uri alarmSound = Uri.parse("android.resource://" + ApplicationState.getAppContext().getPackageName() + "/raw/ring_cash_push");
            Ringtone r = RingtoneManager.getRingtone(ApplicationState.getAppContext(), alarmSound);
            r.play();
        } catch (Exception e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    // Clears notification tray messages
    public static void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) ApplicationState.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static long getTimeMilliSec(String timeStamp) {
        // Parsed in the device's default time zone; a string not starting with year-month-day
        // hour:minute:second fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays 0 when parsing fails, so callers see 0 rather than an exception.
        long timeMilliSec = 0;
        try {
            Date date = format.parse(timeStamp);
            timeMilliSec = date.getTime();
        } catch (ParseException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return timeMilliSec;
    }

    public static void handleSubscriptionAfterRegistration (Context context) {
        String[] unsubscribeTopic = new String[]{"logged_out"};
        // The country topic is "Android_" plus the user's country code, for example "Android_US",
        // and a worldwide topic is added.
        String[] subscribeTopic = new String[]{"global", "logged_in", StringUtils.replace("Android_CTOKEN", "CTOKEN", User.getInstance().getCountryCode()), StringUtils.replace("Android_CTOKEN", "CTOKEN", "WORLDWIDE")};

        // Unsubscribe is started before subscribe, so requests reach the service in that order.
        startRegService(context, "unsubscribe", unsubscribeTopic);
        startRegService(context, "subscribe", subscribeTopic);
    }

    public static void handleSubscriptionAfterLogout (Context context) {
        String[] subscribeTopic = new String[]{"global", "logged_out"};
        // Mirrors the registration topics: logged_in and both country topics are dropped, while
        // global and logged_out are kept.
        String[] unsubscribeTopic = new String[]{"logged_in", StringUtils.replace("Android_CTOKEN", "CTOKEN", User.getInstance().getCountryCode()), StringUtils.replace("Android_CTOKEN", "CTOKEN", "WORLDWIDE")};

        startRegService(context, "unsubscribe", unsubscribeTopic);
        startRegService(context, "subscribe", subscribeTopic);
    }

    /**
     * Unknown keys return without starting the service; "send_token" starts it with no topic
     * extra.
     */
    public static void startRegService (Context context, String key, String[] topic) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("key", key);
        switch (key) {
            case "subscribe":
                intent.putExtra("topic", topic);
                break;
            case "unsubscribe":
                intent.putExtra("topic", topic);
                break;
            case "send_token":
                break;
            default:
                return;
        }
        context.startService(intent);
    }
}
