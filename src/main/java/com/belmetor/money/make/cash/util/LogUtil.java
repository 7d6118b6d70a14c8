/*
 * Thin wrappers over android.util.Log at five levels, all under the tag AppLog.
 */
package com.belmetor.money.make.cash.util;

import android.util.Log;

/**
 * Writes to the Android log under one fixed tag.
 */
public class LogUtil {

    private static final String TAG = "AppLog";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void wtf(String msg) {
        Log.wtf(TAG, String.valueOf(msg));
    }
}
