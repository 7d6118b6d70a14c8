// Stand-in for com.google.firebase.crash.FirebaseCrash (Firebase Crash Reporting, not served
// here): reports and log lines go to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

/**
 * Writes what would be sent to the crash service to the device log under the tag "FirebaseCrash".
 */
public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        Log.e(TAG, "report: " + throwable, throwable);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
