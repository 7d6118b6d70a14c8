package com.belmetor.money.make.cash.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.belmetor.money.make.cash.ApplicationState;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.entity.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.Set;

/**
 * Device facts and ids. The methods are static except openPackageNameInstalled, which goes through
 * the lazily created, unsynchronised getInstance.
 */
public class DeviceUtils {
    private static DeviceUtils instance = null;

    public static DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
        }

        return instance;
    }

    /**
     * Share targets. None leaves the share intent open to every app.
     */
    public enum App {
        None(""),
        WhatsApp("com.whatsapp"),
        Facebook("com.facebook.katana");

        private String packageName;

        App(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ApplicationState.getAppContext())
                == ConnectionResult.SUCCESS;
    }

    public static boolean isTablet() {
        return ApplicationState.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The advertising id stored under "gaid", or "" when there is none. Never null.
     */
    public static String getGAID() {
        return (String) Settings.getInstance().getObjectPreference("gaid", "");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The first dot stays the decimal point and later dots are dropped: "7.1.1" gives 7.11, "9"
     * gives 9.0 and "-1" gives -1.0. Null or unparsable text gives 0.
     */
    public static double convertStrOsVersionToDouble(String version) {
        if (version == null) {
            return 0;
        }

        String number = version.trim();
        int dot = number.indexOf('.');
        if (dot > -1) {
            number = number.substring(0, dot + 1) + number.substring(dot + 1).replace(".", "");
        }

        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The telephony device id, or null when it can't be read (no permission, no telephony).
     */
    @SuppressWarnings("deprecation")
    public static String getHardwareDeviceId() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ApplicationState.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.e(String.valueOf(e.getMessage()));
            return null;
        }
    }

    public static void setDeviceId(String deviceId) {
        Settings.getInstance().setObjectPreference("device_id", deviceId);
    }

    /**
     * The id stored by setDeviceId, or null when none was stored.
     */
    public static String getDeviceId() {
        return (String) Settings.getInstance().getObjectPreference("device_id", null);
    }

    /**
     * Compares the running processes with the package names stored under "fraud_apps". On the
     * first match a toast names the app, the user is signed out and true is returned.
     */
    @SuppressWarnings("unchecked")
    public static boolean isFraudAppRunning(Context context) {
        if (context == null) {
            context = ApplicationState.getAppContext();
        }
        if (context == null || !Settings.getInstance().contains("fraud_apps")) {
            return false;
        }

        Set<String> fraudApps = (Set<String>) Settings.getInstance().getObjectPreference("fraud_apps", null);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (fraudApps == null || fraudApps.isEmpty() || activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName != null && fraudApps.contains(process.processName)) {
                AppUtils.showToast(context, String.format(context.getString(R.string.fraud_app_running_text),
                        process.processName), Toast.LENGTH_LONG);
                User.getInstance().signOut(context, true, null);
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the installed app in a new task, or its market page when it isn't installed.
     */
    public void openPackageNameInstalled(Context context, String packageName) {
        Intent launchIntent = packageName == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            AppUtils.openMarketUrlByPackageName(context, packageName);
        }
    }
}
