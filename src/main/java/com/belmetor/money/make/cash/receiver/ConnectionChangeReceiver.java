/*
 * Tracks whether the device has an active network in a static flag. The flag is refreshed both
 * when a connectivity broadcast arrives and on every isOnline call. Each refresh that finds a
 * connection asks User to refresh its location, passing this receiver as the listener. When that
 * reply arrives, onResponse asks User to change location using its stored country code. The state
 * is static, so it is shared by the lazily created singleton and by any instance the system
 * creates through the no-argument constructor.
 */
package com.belmetor.money.make.cash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.util.LogUtil;

import java.util.List;

public class ConnectionChangeReceiver extends BroadcastReceiver implements IDataResponseEventListener {

    /**
     * Created lazily without synchronization.
     */
    private static ConnectionChangeReceiver INSTANCE = null;

    public static Context mContext = null;
    private static String TAG = ConnectionChangeReceiver.class.getSimpleName();
    /**
     * Static, so every instance shares it. It stays false until update first runs with a non-null
     * context.
     */
    private static boolean mIsOnline;

    public ConnectionChangeReceiver() {
        super();
    }

    /**
     * The context argument is not stored.
     */
    public ConnectionChangeReceiver(Context context) {
        super();
    }

    public static ConnectionChangeReceiver getInstance() {
        return getInstance(null);
    }

    public static ConnectionChangeReceiver getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ConnectionChangeReceiver(context);
        }

        return INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is kept rather than the broadcast context, so the static field
        // holds a long-lived context.
        mContext = context.getApplicationContext();
        update(mContext);
        LogUtil.i(TAG + " - onRecieve() - mIsOnline = " + mIsOnline);
    }

    public boolean isOnline() {
        // isOnline is not a plain getter: each call queries connectivity again and, when online,
        // starts a location refresh. If the app context is null, it returns the last stored value.
        update(ApplicationState.getAppContext());
        return mIsOnline;
    }

    public void update(Context context) {
        if (context != null) {
            mContext = context;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as online.
            mIsOnline = netInfo != null && netInfo.isConnectedOrConnecting();

            if (mIsOnline) {
                User.getInstance().handleLocationRefresh(context, this);
            } else {
                showNoConnectionPopUp(context);
            }
        }
    }

    public static void showNoConnectionPopUp(Context context) {
        LayoutInflater.from(context);
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        // The response values are ignored. The location change always uses the country code
        // already held by User.
        User.getInstance().changeLocation(ApplicationState.getAppContext(), User.getInstance().getCountryCode(), null);
    }

    @Override
    public void onError(NetworkManager.RequestId requestId, String errorMsg) {

    }
}
