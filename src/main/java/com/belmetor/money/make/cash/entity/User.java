/*
 * Holds one shared account state for the app and sends the account's server calls. The account is
 * kept as JSON text in Settings. Each read goes through getAccountJson, which parses the text
 * again only when it has changed since the last read. Updates copy the cached JSON, change keys
 * and save the new text, so the next read rebuilds the cache. Most requests are sent through
 * NetworkManager.executeRequestAsync only when isSynced finds a non-empty access token. The
 * country code lives under its own key; handleLocationRefresh fills it from the geocoder, a Google
 * Maps lookup or an IP lookup.
 */
package com.belmetor.money.make.cash.entity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromFreeGeoIp;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromGoogleMaps;
import com.belmetor.money.make.cash.network.request.get.RequestGetActions;
import com.belmetor.money.make.cash.network.request.get.RequestShareMethods;
import com.belmetor.money.make.cash.network.request.post.RequestBalance;
import com.belmetor.money.make.cash.network.request.post.RequestChangeLocation;
import com.belmetor.money.make.cash.network.request.post.RequestCreateAction;
import com.belmetor.money.make.cash.network.request.post.RequestCreateWithdraw;
import com.belmetor.money.make.cash.network.request.post.RequestFacebookSignIn;
import com.belmetor.money.make.cash.network.request.post.RequestGoogleSignIn;
import com.belmetor.money.make.cash.network.request.post.RequestReferralCode;
import com.belmetor.money.make.cash.network.request.post.RequestRefreshToken;
import com.belmetor.money.make.cash.network.request.post.RequestResetPassword;
import com.belmetor.money.make.cash.network.request.post.RequestSendResetLink;
import com.belmetor.money.make.cash.network.request.post.RequestSignIn;
import com.belmetor.money.make.cash.network.request.post.RequestSignUp;
import com.belmetor.money.make.cash.network.request.post.RequestVerifyToken;
import com.belmetor.money.make.cash.service.FetchAddressIntentService;
import com.belmetor.money.make.cash.util.LogUtil;
import com.belmetor.money.make.cash.util.NotificationUtils;
import com.belmetor.money.make.cash.util.Settings;
import com.belmetor.money.make.cash.util.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in account (or a guest when there is none). The account is the server's JSON, kept in
 * Settings under "user_account" so it survives restarts; its fields are read through a
 * domain.User parsed from it. The country code is kept apart under "country_code", so it stays
 * after sign-out.
 */
public class User {

    /**
     * This is the Settings key for the account JSON text, and it is the only key signOut removes.
     */
    private static final String KEY_USER_ACCOUNT = "user_account";
    private static final String KEY_COUNTRY_CODE = "country_code";
    /**
     * This value is both the default returned by getCountryCode and the marker
     * handleLocationRefresh checks to decide that a lookup is still needed.
     */
    private static final String DEFAULT_COUNTRY_CODE = "WORLDWIDE";

    /**
     * Created on first use by getInstance. The static synchronized method keeps two threads from
     * creating two instances.
     */
    private static User instance = null;

    /**
     * The stored text the two fields below were parsed from. Settings is read on each access and
     * the text parsed again only when it changed.
     */
    private String mAccountText;
    private JsonObject mAccountJson;
    /**
     * The domain.User that Gson builds from mAccountJson. It is null whenever mAccountJson is
     * null.
     */
    private com.belmetor.money.make.cash.domain.User mAccount;

    /**
     * Held in memory only, not in Settings, so it is false again after a restart. setAccount and
     * signOut both clear it.
     */
    private boolean mIsAccessTokenExpired = false;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    private synchronized JsonObject getAccountJson() {
        // Settings is read on every call, so a write made through Settings by any caller is seen
        // on the next access.
        String accountText = (String) Settings.getInstance().getObjectPreference(KEY_USER_ACCOUNT, null);

        // StringUtils.equals treats two nulls as equal, so a guest, whose stored text is null,
        // parses nothing. Any change, including a sign-out to null, rebuilds both cached fields.
        if (!StringUtils.equals(accountText, mAccountText)) {
            mAccountText = accountText;
            // Text written by setAccount or saveAccountJson is a JsonObject's toString, so it
            // parses back as an object.
            mAccountJson = accountText == null ? null : new Gson().fromJson(accountText, JsonElement.class).getAsJsonObject();
            mAccount = mAccountJson == null ? null : new Gson().fromJson(mAccountJson, com.belmetor.money.make.cash.domain.User.class);
        }

        // Callers get the cached object itself. That is why the update methods copy it before
        // changing it.
        return mAccountJson;
    }

    /**
     * Null for a guest.
     */
    private synchronized com.belmetor.money.make.cash.domain.User getAccount() {
        // Called only to refresh mAccount from Settings; its return value is not needed.
        getAccountJson();
        return mAccount;
    }

    /**
     * Keeps the account a sign-in answered, replacing any earlier one.
     */
    public synchronized void setAccount(JsonObject account) {
        // Only the text is stored. The cached fields are rebuilt on the next read because the text
        // now differs. A newly stored account starts with its token not marked expired.
        Settings.getInstance().setObjectPreference(KEY_USER_ACCOUNT, account.toString());
        mIsAccessTokenExpired = false;
    }

    /**
     * Unlike setAccount, this leaves the expired flag as it is.
     */
    private synchronized void saveAccountJson(JsonObject account) {
        Settings.getInstance().setObjectPreference(KEY_USER_ACCOUNT, account.toString());
    }

    /**
     * Does nothing for a guest.
     */
    public synchronized void updateBalance(double total, int referrals, boolean isAbleToWithdraw) {
        JsonObject account = getAccountJson();
        if (account != null) {
            // The copy keeps the cached mAccountJson matching mAccountText. The next read sees the
            // new text and parses it again, which refreshes mAccount too.
            account = account.deepCopy();
            // Only these three keys are overwritten or added; every other key, the tokens
            // included, stays as it was.
            account.addProperty("total", total);
            account.addProperty("referrals", referrals);
            account.addProperty("able_to_withdraw", isAbleToWithdraw);
            saveAccountJson(account);
        }
    }

    /**
     * Does nothing for a guest.
     */
    public synchronized void updateTokens(String accessToken, String refreshToken) {
        JsonObject account = getAccountJson();
        if (account != null) {
            account = account.deepCopy();
            // Both tokens are replaced together. The expired flag is not changed here.
            account.addProperty("access_token", accessToken);
            account.addProperty("refresh_token", refreshToken);
            saveAccountJson(account);
        }
    }

    /**
     * True only when the stored account has a non-empty access token. A guest gets "" from
     * getAccessToken and so false. Most server calls below check this first.
     */
    public boolean isSynced() {
        return !getAccessToken().isEmpty();
    }

    public synchronized boolean isRefCodeRedeemed() {
        // Read from the JSON directly, so a missing or null key counts as not redeemed.
        return getBoolean(getAccountJson(), "redeem_ref_code");
    }

    public synchronized void setRefCodeAsRedeemed() {
        // Does nothing for a guest, like the other updates.
        JsonObject account = getAccountJson();
        if (account != null) {
            account = account.deepCopy();
            account.addProperty("redeem_ref_code", true);
            saveAccountJson(account);
        }
    }

    /**
     * False for a guest.
     */
    public synchronized boolean isAbleToWithdraw() {
        return getBoolean(getAccountJson(), "able_to_withdraw");
    }

    private boolean getBoolean(JsonObject account, String key) {
        // Checks in order: no account, an absent key or a JSON null each give false before
        // getAsBoolean is tried.
        return account != null && account.has(key) && !account.get(key).isJsonNull() && account.get(key).getAsBoolean();
    }

    /**
     * Only sends the request. The answer goes to the listener; nothing here stores the account
     * that setAccount later takes.
     */
    public void signIn(Context context, String email, String password, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostSignIn,
                new RequestSignIn().new Data(email, password));
    }

    public void signUp(Context context, String email, String password, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostSignUp,
                new RequestSignUp().new Data(email, password));
    }

    public void signInWithGoogle(Context context, String authCode, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostGoogleSignIn,
                new RequestGoogleSignIn().new Data(authCode));
    }

    public void signInWithFacebook(Context context, String accessToken, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostFacebookSignIn,
                new RequestFacebookSignIn().new Data(accessToken));
    }

    /**
     * The sign-in, sign-up and password-reset calls have no isSynced check, so they are sent for
     * guests too.
     */
    public void verifyResetToken(Context context, String email, String token, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostVerifyToken,
                new RequestVerifyToken().new Data(email, token));
    }

    public void sendResetLink(Context context, String email, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostSendResetLink,
                new RequestSendResetLink().new Data(email));
    }

    public void resetPassword(Context context, String email, String token, String password, IDataResponseEventListener listener) {
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostResetPassword,
                new RequestResetPassword().new Data(email, token, password));
    }

    /**
     * Sends nothing for a guest.
     */
    public void sendReferralCode(Context context, String refCode, IDataResponseEventListener listener) {
        // For a guest the request is skipped and the listener is never called.
        if (isSynced())
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostReferralCode,
                    new RequestReferralCode().new Data(refCode));
    }

    /**
     * A guest has no actions: the listener gets an empty list on the UI thread and nothing is sent.
     */
    public void getActions(Context context, final IDataResponseEventListener listener) {
        if (isSynced()) {
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.GetActions,
                    new RequestGetActions().new Data());
        } else if (listener != null) {
            // With a null listener, a guest call does nothing at all.
            SystemUtils.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The empty list carries the GetActions id, the same id a real answer uses.
                    listener.onResponse(NetworkManager.RequestId.GetActions, new ArrayList<Action>());
                }
            });
        }
    }

    /**
     * Sends nothing for a guest.
     */
    public void getBalance(Context context, IDataResponseEventListener listener) {
        // Unlike getActions, a guest's listener gets no answer at all here.
        if (isSynced())
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostBalance,
                    new RequestBalance().new Data());
    }

    /**
     * Sent with the token when signed in, so shares already rewarded are left out.
     */
    public void getShareMethods(Context context, IDataResponseEventListener listener) {
        // There is no isSynced check here, unlike the other account calls, so guests get share
        // methods as well.
        NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.GetShareMethods,
                new RequestShareMethods().new Data());
    }

    /**
     * Sends nothing for a guest.
     */
    public void createNewWithdraw(Context context, int methodId, String account, Double amount, IDataResponseEventListener listener) {
        // The amount is passed on as given. It is not checked here against the method's minimum.
        if (isSynced())
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostCreateWithdraw,
                    new RequestCreateWithdraw().new Data(methodId, account, amount));
    }

    /**
     * type is a RequestCreateAction.ActionType or a share type name; null values are not sent.
     * Sends nothing for a guest.
     */
    public void performAction(Context context, IDataResponseEventListener listener, String type, String campaignId,
                              String targetId, String link, String details) {
        // A guest's action is dropped and the listener is not called.
        if (isSynced())
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostPerformAction,
                    new RequestCreateAction().new Data(type, campaignId, targetId, link, details));
    }

    /**
     * "WORLDWIDE" until a country is known.
     */
    public String getCountryCode() {
        // Survives signOut, which removes only the account key.
        return (String) Settings.getInstance().getObjectPreference(KEY_COUNTRY_CODE, DEFAULT_COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        // Stores locally only. changeLocation is the path that also tells the server.
        Settings.getInstance().setObjectPreference(KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * Keeps the code here at once; the server hears of it only when signed in. An empty code is
     * ignored.
     */
    public void changeLocation(Context context, String countryCode, IDataResponseEventListener listener) {
        // Null or "" returns before anything is stored or sent, so the current code stays.
        if (StringUtils.isEmpty(countryCode))
            return;

        // Stored before the isSynced check, so a guest's country is kept locally too.
        setCountryCode(countryCode);

        if (isSynced())
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostChangeLocation,
                    new RequestChangeLocation().new Data(countryCode));
    }

    /**
     * Looks the country up only while it is still "WORLDWIDE". With a location permission and a
     * last known location, the device geocoder (FetchAddressIntentService) is asked first and the
     * Google Maps lookup is the fall-back; otherwise the IP lookup is used. The listener hears
     * GetCountryFromGoogleMaps or GetCountryFromFreeGeoIp.
     */
    public void handleLocationRefresh(final Context context, final IDataResponseEventListener listener) {
        // Any stored code other than "WORLDWIDE", e.g. "US", ends here with no lookup and no
        // listener call.
        if (!StringUtils.equals(getCountryCode(), DEFAULT_COUNTRY_CODE))
            return;

        // Null when neither location permission is granted or no provider has a fix. That case
        // goes to the IP lookup.
        final Location location = getLastKnownLocation(context);

        if (location == null) {
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.GetCountryFromFreeGeoIp,
                    new RequestGetCountryFromFreeGeoIp().new Data());
            // Returns so that no geocoder service is started.
            return;
        }

        // The answer arrives on the main thread, so the listener is called there directly.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A null bundle yields a null code, which the next check treats as a failure.
                String countryCode = resultData != null ? resultData.getString(FetchAddressIntentService.RESULT_DATA_KEY) : null;

                // Both the success code and a non-empty country are needed. Any other outcome
                // falls back to the network lookup.
                if (resultCode == FetchAddressIntentService.SUCCESS_RESULT && !StringUtils.isEmpty(countryCode)) {
                    // Stored locally only; unlike changeLocation, this path sends nothing to the
                    // server.
                    setCountryCode(countryCode);

                    if (listener != null) {
                        List<String> values = new ArrayList<>();
                        values.add(countryCode);
                        // The listener gets a one-element list holding the code, under the same
                        // request id the fall-back uses, so it handles both sources under one id.
                        listener.onResponse(NetworkManager.RequestId.GetCountryFromGoogleMaps, values);
                    }
                } else {
                    // The coordinates go as decimal strings, e.g. latitude 48.85 becomes "48.85".
                    NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.GetCountryFromGoogleMaps,
                            new RequestGetCountryFromGoogleMaps().new Data(String.valueOf(location.getLatitude()),
                                    String.valueOf(location.getLongitude())));
                }
            }
        };

        Intent intent = new Intent(context, FetchAddressIntentService.class);
        // ResultReceiver and Location are both Parcelable, so they can travel as intent extras to
        // the service.
        intent.putExtra(FetchAddressIntentService.RECEIVER, receiver);
        intent.putExtra(FetchAddressIntentService.LOCATION_DATA_EXTRA, location);
        // This method returns at once; the country arrives later through the receiver.
        context.startService(intent);
    }

    /**
     * The first last known location of any provider, or null without a location permission.
     */
    private Location getLastKnownLocation(Context context) {
        // Either permission is enough. Null is returned here only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return null;

        // Providers are tried in getAllProviders order and the first non-null fix wins, even if
        // another provider holds a newer or finer one.
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            } catch (SecurityException | IllegalArgumentException e) {
                // A provider that throws is logged and skipped, so one failing provider does not
                // end the loop.
                LogUtil.e("No last location from " + provider + ": " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Topics are switched first, while the country is still known. The account goes, the country
     * code stays. isForced is true when the app signs out by itself (a refused token).
     */
    public void signOut(Context context, boolean isForced, final IDataResponseEventListener listener) {
        LogUtil.i("sign out" + (isForced ? " (forced)" : ""));
        NotificationUtils.handleSubscriptionAfterLogout(context);

        // Removal and the flag reset happen under the instance lock, so synchronized readers never
        // see one change without the other.
        synchronized (this) {
            // After this, the next getAccountJson sees null text and clears both cached fields.
            Settings.getInstance().removeObjectPreference(KEY_USER_ACCOUNT);
            mIsAccessTokenExpired = false;
        }

        if (listener != null) {
            SystemUtils.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // An empty list is sent under PostSignOut, although no request was made.
                    listener.onResponse(NetworkManager.RequestId.PostSignOut, new ArrayList<>());
                }
            });
        }
    }

    public synchronized boolean isAccessTokenExpired() {
        return mIsAccessTokenExpired;
    }

    /**
     * Passing false clears the flag; setAccount and signOut clear it as well.
     */
    public synchronized void setAccessTokenAsExpired(boolean isExpired) {
        mIsAccessTokenExpired = isExpired;
    }

    /**
     * Sends nothing without a refresh token. A refused refresh signs out in VolleyExecutor.
     */
    public void refreshUserToken(Context context, IDataResponseEventListener listener) {
        String refreshToken = getRefreshToken();
        // A guest, or an account without a refresh token, gives "", so nothing is sent and the
        // listener is never called.
        if (!refreshToken.isEmpty())
            NetworkManager.executeRequestAsync(context, listener, NetworkManager.RequestId.PostRefreshToken,
                    new RequestRefreshToken().new Data(refreshToken));
    }

    public String getFirstName() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        // Null fields come back as "" through defaultString, and a guest also gets "", so these
        // getters never return null.
        return account == null ? "" : StringUtils.defaultString(account.getFirstName());
    }

    public String getLastName() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        return account == null ? "" : StringUtils.defaultString(account.getLastName());
    }

    public String getImageUrl() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        return account == null ? "" : StringUtils.defaultString(account.getImageUrl());
    }

    public String getEmail() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        return account == null ? "" : StringUtils.defaultString(account.getEmail());
    }

    public String getRefId() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        return account == null ? "" : StringUtils.defaultString(account.getRefId());
    }

    public int getReferrals() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        // A guest has 0 referrals.
        return account == null ? 0 : account.getReferrals();
    }

    public double getTotal() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        // For a guest, the int 0 is widened to 0.0.
        return account == null ? 0 : account.getTotal();
    }

    public String getAccessToken() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        // This also feeds isSynced, so an account whose token is null or "" counts as a guest
        // there.
        return account == null ? "" : StringUtils.defaultString(account.getAccessToken());
    }

    /**
     * Private; only refreshUserToken uses it.
     */
    private String getRefreshToken() {
        com.belmetor.money.make.cash.domain.User account = getAccount();
        return account == null ? "" : StringUtils.defaultString(account.getRefreshToken());
    }
}
