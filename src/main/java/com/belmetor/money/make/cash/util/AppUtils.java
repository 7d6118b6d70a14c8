/*
 * Static helpers for common Android actions. They open a share chooser that can attach a
 * downloaded image, and an email chooser that appends app and country details. Other helpers read
 * this package's info, open store links (trying the market app first, then a web link), show
 * toasts, request runtime permissions, hash the signing key and check the build flavour. Most take
 * a Context and start an activity. Their isNewActivityRequired flag adds FLAG_ACTIVITY_NEW_TASK
 * for callers that are not activities. The referral id and country code come from the User
 * singleton.
 */
package com.belmetor.money.make.cash.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.exception.NotImplementedException;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.google.firebase.crash.FirebaseCrash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class AppUtils {
    /**
     * Lazily created singleton. Every helper shown here is static, so the instance carries no
     * state.
     */
    private static AppUtils instance = null;

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }

        return instance;
    }

    public static void shareAsReferral(final Context context, DeviceUtils.App application, final boolean isNewActivityRequired) {
        final String shareBody = String.format(ApplicationState.getAppContext().getString(R.string.share_content_text), "https://" + ApplicationState.getAppContext().getString(R.string.play_link_url_prefix) + ApplicationState.getAppContext().getApplicationInfo().packageName, User.getInstance().getRefId());
        // This link is never empty, so referral shares always go through the image-download path.
        final String adLink = context.getString(R.string.api_base_url) + context.getString(R.string.storage_url) + "/img/ads/share_ad.jpg";
        share(context, application, shareBody, adLink, isNewActivityRequired);
    }

    public static void share(final Context context, DeviceUtils.App application, final String body, final String adLink, final boolean isNewActivityRequired) {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // App.None leaves the chooser open to every app. Any other value restricts the send to
        // that app's package.
        if (application != DeviceUtils.App.None) {
            sendIntent.setPackage(application.getPackageName());
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType(adLink == null || adLink.isEmpty() ? "text/plain" : "image/*");
        final Intent actualIntent = Intent.createChooser(sendIntent, "Share us");

        if (adLink != null && !adLink.isEmpty()) {
            // Glide loads the image asynchronously as a 600x300 bitmap. The chooser starts from
            // either callback, so the share waits for the download attempt.
            Glide.with(context)
                    .load(adLink)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(600, 300) {

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (isNewActivityRequired) {
                                actualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // If the download fails, the share still opens with the text only.
                            context.startActivity(actualIntent);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // The bitmap is saved into MediaStore to obtain a content URI for
                            // EXTRA_STREAM. A null path leaves the share as text only.
                            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    resource, "share ad", null);
                            Uri imageUri = null;
                            if (path != null) {
                                imageUri = Uri.parse(path);
                            }
                            if (imageUri != null) {
                                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }
                            if (isNewActivityRequired) {
                                actualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(actualIntent);
                        }
                    });
        } else {
            // With no image link, the chooser starts immediately.
            if (isNewActivityRequired) {
                actualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(actualIntent);
        }
    }

    public static void sendEmail(Context context, String intentTitle, String emailTo, String emailSubject, String emailBody, String emailCC, boolean isNewActivityRequired) {
        final Intent email = new Intent(android.content.Intent.ACTION_SEND);
        // EXTRA_EMAIL and EXTRA_CC take String arrays, even for a single address.
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});

        // CC is added only when it is non-empty.
        if (!android.text.TextUtils.isEmpty(emailCC)) {
            email.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailCC});
        }

        email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);

        String userName = NetworkManager.getUserAgent(context);
        String isoCode = User.getInstance().getCountryCode();
        // The app info footer goes after the body. For example, body "Hi" with country US gives
        // "Hi\n\n\n----------\nApp Info: <user agent> ;ISO Code: US".
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody + "\n\n\n----------\nApp Info: " + userName + " ;ISO Code: " + isoCode);

        // set type to 'email'
        email.setType("message/rfc822");

        Intent actualIntent = Intent.createChooser(email, intentTitle);

        if (isNewActivityRequired) {
            actualIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(actualIntent);
    }

    public static String getAppPackageName(Context context) {
        String packageName;

        try {
            // This getter and the two below look up this package. On NameNotFoundException each
            // falls back to a fixed value, so callers always receive a string.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrash.report(e);
            LogUtil.e(e.getMessage());
            packageName = "com.belmetor.money.make.cash";
        }

        return packageName;
    }

    public static String getAppVersionCode(Context context) {
        String versionCode;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            versionCode = String.valueOf(pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrash.report(e);
            LogUtil.e(e.getMessage());
            // The fallback values are "?" for the version code and "?.?" for the version name.
            versionCode = "?";
        }

        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName;

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrash.report(e);
            LogUtil.e(e.getMessage());
            versionName = "?.?";
        }

        return versionName;
    }

    public static String getFullAppVersion(Context context) {
        // For example, version code 12 with version name 1.3 gives "12 (1.3)".
        return getAppVersionCode(context) + " (" + getAppVersionName(context) + ")";
    }

    public static void openMarketUrl(Context context, Uri marketLink) {
        Uri marketUri = marketLink;
        Uri webappLink = marketLink;

        try {
            // A Play web link is rewritten for the market app: the text after "details?id=" is
            // appended to market_link_url_prefix. Anything after the id, such as further query
            // parameters, is kept because substringAfter takes the whole remainder.
            if(StringUtils.equals(marketLink.getHost(), "play.google.com")) {
                String packageName = StringUtils.substringAfter(marketLink.toString(), "play.google.com/store/apps/details?id=");
                marketUri = Uri.parse(context.getResources().getString(R.string.market_link_url_prefix) + packageName);
            }
            // Any other URI is opened unchanged on this first attempt.
            context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        } catch (ActivityNotFoundException e) {
            FirebaseCrash.log("Couldn't open market app from link : " + marketUri.toString());
            FirebaseCrash.report(e);
            LogUtil.e("Couldn't open market app from link : " + e.toString());
            // Second attempt: a market-scheme link is rewritten to an https Play page. Any other
            // link, including an original play.google.com link, is retried as given.
            try {
                if (StringUtils.equals(marketLink.getScheme(), "market")) {
                    String packageName = StringUtils.substringAfter(marketLink.toString(), context.getResources().getString(R.string.market_link_url_prefix));
                    webappLink = Uri.parse("https://" + context.getResources().getString(R.string.play_link_url_prefix) + packageName);
                }

                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        webappLink));
            } catch (ActivityNotFoundException anf) {
                FirebaseCrash.log("cannot access to download page : " + webappLink.toString());
                FirebaseCrash.report(anf);
                // If both attempts fail, the error is only logged and reported; nothing is thrown
                // to the caller.
                LogUtil.e("cannot access to download page : " + anf.toString());
            }
        }
    }

    public static boolean isGooglePlayLink(Uri uri){
        boolean result = false;

        if(!android.text.TextUtils.isEmpty(uri.toString())){
            String scheme = uri.getScheme();
            String authority = uri.getHost();
            // Three forms count as store links: host play.google.com, scheme market, or host
            // market.android.com.
            if(StringUtils.equals(authority, "play.google.com") ||
                    StringUtils.equals(scheme, "market") ||
                    StringUtils.equals(authority, "market.android.com")){
                result = true;
            }
        }

        return result;
    }

    public static void openExternalLink(Context context, Uri uri){
        if(isGooglePlayLink(uri)){
            openMarketUrl(context, uri);
        } else {
            // Non-store links are opened directly, so an ActivityNotFoundException here reaches
            // the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void openMarketUrlByPackageName(Context context, String packageName) {
        // The market-scheme URI is passed to openMarketUrl. Because its host is not
        // play.google.com, it is opened unchanged on the first attempt.
        openMarketUrl(context, Uri.parse(context.getString(R.string.market_link_url_prefix) + packageName));
    }

    public static void showToast(Context context, String message, int duration){
        // A null context makes this a no-op.
        if(context == null) return;
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Returns true if the permission is already granted; otherwise requests it and returns false.
     */
    public static boolean checkForPermission(Context context, String permission, int requestID) {
        // When the permission is not granted, context must be an AppCompatActivity or the cast
        // throws. Both request branches return false, and the answer arrives in
        // onRequestPermissionsResult with requestID.
        boolean hasPermission = false;

        // Check if the permission has been granted
        if (ActivityCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                (AppCompatActivity) context, permission)) {
            // The user denied the permission before; request it again.
            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{permission}, requestID);
        } else {
            // Otherwise show regular popup for request permission approval.
            ActivityCompat.requestPermissions((AppCompatActivity) context,
                    new String[]{permission},
                    requestID);
        }

        return hasPermission;
    }

    public static boolean isDangerousPermission(String permission){
        // Only these two permissions are treated as dangerous by this check.
        return StringUtils.equals(permission, Manifest.permission.READ_PHONE_STATE) ||
                StringUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void reportAsNoFatalException(String msg) {
    }

    public static String getSHAKey(Context mContext) {
        String finalHashKey = "";
        try {
            // The signing info is looked up under the name returned by getAppPackageName.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(AppUtils.getAppPackageName(mContext), PackageManager.GET_SIGNATURES);
            // The break means only the first signature is hashed. The result is the Base64 of its
            // SHA-1 digest, and Base64.DEFAULT ends it with a newline.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                finalHashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                LogUtil.d("KeyHash:" + finalHashKey);
                break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns "" on either exception or when there is no signature.
        return finalHashKey;
    }

    public static boolean isAppCloned(){
        String baseApplicationId = "com.belmetor.money.make.cash";
        // Build flavour of this app.
        switch ("realMoney"){
            case "cashapp":
                baseApplicationId += ".app";
                break;
            case "realMoney":
                baseApplicationId += ".real.app";
                break;
            case "cashOnCash":
                baseApplicationId += ".on.cash";
                break;
            // Any other flavour name throws NotImplementedException.
            default: throw new NotImplementedException("You forgot to add a new flavour check here!");
        }

        // Returns true, and reports it, when the derived id differs from
        // "com.belmetor.money.make.cash.real.app".
        boolean result = !StringUtils.equals(baseApplicationId, "com.belmetor.money.make.cash.real.app");
        if(result){
            FirebaseCrash.report(new Exception("User was trying to use CLONE app"));
        }

        return result;
    }
}
