/*
 * Integer request codes used to match activity results and permission callbacks to the requests
 * that caused them, plus two string keys for a toolbar title and subtitle. Every integer here is
 * distinct, so a handler can tell which request answered.
 */
package com.belmetor.money.make.cash.util;

public class Constants {

    // Codes used with onActivityResult.
    public static final int RC_FACEBOOK_APP_INVITE_CODE = 64213;
    /**
     * The three RC_FACEBOOK values sit far above the app's other codes, which run from 2 to 64.
     */
    public static final int RC_FACEBOOK_LIKE_CODE = 64209;
    public static final int RC_GET_FACEBOOK_AUTH_CODE = 64206;
    public static final int RC_GET_GOOGLE_AUTH_CODE = 8;
    public static final int RC_SETUP_TOKEN = 2;
    public static final int RC_PLUS_ONE_REQUEST_CODE = 9;
    public static final int RC_OPEN_OFFER_URL = 10;
    public static final int RC_PLAY_SERVICES_RESOLUTION_REQUEST = 11;
    public static final int SKIP_REF_CODE_RESULT = 23;

    /**
     * 4 is not used by any other code in this class.
     */
    public static final int REQUEST_LOCATION = 4;

    // Codes used with onRequestPermissionsResult.
    public static final int REQUEST_APP_INVITE = 3;
    public static final int REQUEST_EXTERNAL_STORAGE = 5;
    /**
     * 51 is kept apart from 5, so the WhatsApp storage request can be told apart from the plain
     * storage request in the permission callback.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_WHATSAPP = 51;
    public static final int REQUEST_ACCOUNTS = 6;
    public static final int REQUEST_PHONE_STATE = 7;

    public static final int LOGGED_IN_CODE_RESULT = 22;
    public static final int OPEN_PACKAGENAME_CODE_RESULT = 12;

    public static final int REQUEST_SIGNUP = 21;

    /**
     * Key names for passing a toolbar title and subtitle.
     */
    public static final String TOOLBAR_TITLE_TOKEN = "title";
    public static final String TOOLBAR_SUBTITLE_TOKEN = "subtitle";

    public static final int ENTER_REF_ID_CODE_RESULT = 24;
    public static final int RESET_PASSWORD_CODE_RESULT = 25;
}
