/*
 * Turns a RequestId plus caller data into a sent request. executeRequestAsync picks the matching
 * request class and has it build a Request. It wraps that Request in the class's own inner
 * ResponseHandler bound to the listener, then passes the handler to NetworkFactory's executor.
 * Responses then flow through that handler, not through this class. getHeaders builds the common
 * header map from User's sign-in state, the User-Agent string and the device id from DeviceUtils.
 */
package com.belmetor.money.make.cash.network;

import android.content.Context;
import android.os.Build;

import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.exception.NotImplementedException;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.request.get.RequestBlacklistFraudApps;
import com.belmetor.money.make.cash.network.request.get.RequestGetActions;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromFreeGeoIp;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromGoogleMaps;
import com.belmetor.money.make.cash.network.request.get.RequestGetOffers;
import com.belmetor.money.make.cash.network.request.get.RequestGetRanking;
import com.belmetor.money.make.cash.network.request.get.RequestShareMethods;
import com.belmetor.money.make.cash.network.request.get.RequestWithdrawMethods;
import com.belmetor.money.make.cash.network.request.post.RequestBalance;
import com.belmetor.money.make.cash.network.request.post.RequestChangeLocation;
import com.belmetor.money.make.cash.network.request.post.RequestCreateAction;
import com.belmetor.money.make.cash.network.request.post.RequestCreateWithdraw;
import com.belmetor.money.make.cash.network.request.post.RequestFacebookSignIn;
import com.belmetor.money.make.cash.network.request.post.RequestFcmToken;
import com.belmetor.money.make.cash.network.request.post.RequestGoogleSignIn;
import com.belmetor.money.make.cash.network.request.post.RequestReferralCode;
import com.belmetor.money.make.cash.network.request.post.RequestRefreshToken;
import com.belmetor.money.make.cash.network.request.post.RequestResetPassword;
import com.belmetor.money.make.cash.network.request.post.RequestSendResetLink;
import com.belmetor.money.make.cash.network.request.post.RequestSignIn;
import com.belmetor.money.make.cash.network.request.post.RequestSignUp;
import com.belmetor.money.make.cash.network.request.post.RequestVerifyToken;
import com.belmetor.money.make.cash.util.AppUtils;
import com.belmetor.money.make.cash.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for every backend request: picks the request class for an id, builds its Request
 * and hands it, wrapped in that class's ResponseHandler, to the network executor.
 */
public class NetworkManager {

    /**
     * PostSignOut is never sent; it only names the answer that User.signOut gives its listener.
     */
    public enum RequestId {
        /**
         * Each constant except PostSignOut has its own case in executeRequestAsync; a new constant
         * needs a case there or sending it throws NotImplementedException.
         */
        PostSignIn,
        PostSignUp,
        PostGoogleSignIn,
        PostFacebookSignIn,
        PostRefreshToken,
        PostVerifyToken,
        PostSendResetLink,
        PostResetPassword,
        PostReferralCode,
        GetActions,
        PostBalance,
        GetShareMethods,
        PostPerformAction,
        GetWithdrawMethods,
        PostCreateWithdraw,
        GetRanking,
        PostChangeLocation,
        PostFcmToken,
        GetOffers,
        GetBlacklistedFraudApps,
        GetCountryFromFreeGeoIp,
        GetCountryFromGoogleMaps,
        PostSignOut
    }

    /**
     * data must be the Data class of the request class that serves requestId (or null where that
     * class allows it). An id with no request class throws NotImplementedException.
     */
    public static void executeRequestAsync(Context context, IDataResponseEventListener eventListener, RequestId requestId, Object data) {
        // No initializer is needed: every case assigns handler and default throws, so the compiler
        // sees it set at the final call.
        ResponseHandlerBase handler;

        // A null requestId makes this switch throw NullPointerException before any request is
        // built.
        switch (requestId) {
            // Case order has no effect, since each case matches its constant by name.
            case PostSignIn: {
                RequestSignIn builder = new RequestSignIn();
                // builder.new creates the inner ResponseHandler tied to this builder instance, so
                // the handler can reach the builder's members when the answer arrives.
                // createRequest runs here on the caller's thread and receives data unchecked as
                // Object, so anything it throws reaches the caller and nothing is queued.
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostSignUp: {
                RequestSignUp builder = new RequestSignUp();
                // Every case follows the same three steps and only the request class differs, so a
                // new id is added by copying a case with its class.
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostGoogleSignIn: {
                RequestGoogleSignIn builder = new RequestGoogleSignIn();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostFacebookSignIn: {
                RequestFacebookSignIn builder = new RequestFacebookSignIn();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostRefreshToken: {
                RequestRefreshToken builder = new RequestRefreshToken();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostVerifyToken: {
                RequestVerifyToken builder = new RequestVerifyToken();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostSendResetLink: {
                RequestSendResetLink builder = new RequestSendResetLink();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostResetPassword: {
                RequestResetPassword builder = new RequestResetPassword();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostReferralCode: {
                RequestReferralCode builder = new RequestReferralCode();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case GetActions: {
                RequestGetActions builder = new RequestGetActions();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostBalance: {
                RequestBalance builder = new RequestBalance();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case GetShareMethods: {
                RequestShareMethods builder = new RequestShareMethods();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            // The id PostPerformAction is served by RequestCreateAction.
            case PostPerformAction: {
                RequestCreateAction builder = new RequestCreateAction();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case GetWithdrawMethods: {
                RequestWithdrawMethods builder = new RequestWithdrawMethods();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostCreateWithdraw: {
                RequestCreateWithdraw builder = new RequestCreateWithdraw();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case GetRanking: {
                RequestGetRanking builder = new RequestGetRanking();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostChangeLocation: {
                RequestChangeLocation builder = new RequestChangeLocation();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case PostFcmToken: {
                RequestFcmToken builder = new RequestFcmToken();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case GetOffers: {
                RequestGetOffers builder = new RequestGetOffers();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            // The id GetBlacklistedFraudApps is served by RequestBlacklistFraudApps.
            case GetBlacklistedFraudApps: {
                RequestBlacklistFraudApps builder = new RequestBlacklistFraudApps();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            case GetCountryFromFreeGeoIp: {
                RequestGetCountryFromFreeGeoIp builder = new RequestGetCountryFromFreeGeoIp();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            // Both country lookups take the same path as the other ids, through the same executor.
            case GetCountryFromGoogleMaps: {
                RequestGetCountryFromGoogleMaps builder = new RequestGetCountryFromGoogleMaps();
                handler = builder.new ResponseHandler(context, builder.createRequest(context, requestId, data), eventListener);
                break;
            }
            default:
                // Among the current ids only PostSignOut reaches here, so passing it throws
                // NotImplementedException with that id in the message.
                throw new NotImplementedException("No request class for " + requestId);
        }

        // Reached only once a handler exists; the outcome reaches eventListener through that
        // handler, not through a return value.
        NetworkFactory.get().executeRequestAsync(handler);
    }

    /**
     * The bearer token is sent only while signed in, and Device-Id only once a device id is known.
     */
    public static Map<String, String> getHeaders(Context context) {
        // A new map on each call, so a caller may add to or change it without affecting other
        // requests.
        Map<String, String> headers = new HashMap<>();

        // When isSynced is false the map has no Authorization key at all, not an empty one.
        if (User.getInstance().isSynced())
            headers.put("Authorization", "Bearer " + User.getInstance().getAccessToken());

        // User-Agent is the only header always present.
        headers.put("User-Agent", getUserAgent(context));

        // With no device id yet the header is left out rather than sent as null.
        if (DeviceUtils.getDeviceId() != null)
            headers.put("Device-Id", DeviceUtils.getDeviceId());

        return headers;
    }

    /**
     * For example "com.example.app/42 (1.3.0) (Android 9)".
     */
    public static String getUserAgent(Context context) {
        // Build.VERSION.RELEASE is the platform release string; the two parts before it come from
        // AppUtils, so their format depends on that class.
        return AppUtils.getAppPackageName(context) + "/" + AppUtils.getFullAppVersion(context) + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
