/*
 * Shows three simple AlertDialogs on a given activity: a no-emulator notice, a phone-permission
 * prompt and a withdrawal notice. Each method builds and shows its dialog in one chain, so nothing
 * is kept or returned.
 */
package com.belmetor.money.make.cash.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.belmetor.money.make.cash.R;

/**
 * Popups shown by the setup and withdraw screens. Nothing is shown for a missing or finishing
 * activity.
 */
public class DialogUtils {

    public static void showNoEmulatorAllowedPopup(Activity activity) {
        // Showing a dialog on a finishing activity can throw WindowManager.BadTokenException, so
        // this guard must stay ahead of show().
        if (activity == null || activity.isFinishing()) return;

        // A null listener makes the OK button only dismiss the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_emulator_allowed_title_text)
                .setMessage(R.string.no_emulator_allowed_message_text)
                .setPositiveButton(R.string.ok_text, null)
                .show();
    }

    /**
     * The positive button asks for READ_PHONE_STATE again; the answer reaches the activity's
     * onRequestPermissionsResult with request code 7.
     */
    public static void showGrantPhonePermissionPopup(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.grant_phone_permission_title_text)
                .setMessage(R.string.grant_phone_permission_message_text)
                .setPositiveButton(R.string.grant_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This runs only on the positive button; Cancel dismisses without asking,
                        // and the user can still deny again.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                Constants.REQUEST_PHONE_STATE);
                    }
                })
                .setNegativeButton(R.string.cancel_text, null)
                .show();
    }

    /**
     * The dialog is purely informative: one OK button that only closes it, with no callback to the
     * caller.
     */
    public static void showWithdrawReceivedPopup(Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.withdraw_received_title_text)
                .setMessage(R.string.withdraw_received_message_text)
                .setPositiveButton(R.string.ok_text, null)
                .show();
    }
}
