/*
 * An empty ConnectivityManager.NetworkCallback subclass annotated as needing API level 21
 * (Lollipop); it overrides nothing, so every callback keeps the inherited default behavior.
 */
package com.belmetor.money.make.cash.callback;

import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {
}
