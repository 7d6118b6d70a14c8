package com.belmetor.money.make.cash.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.belmetor.money.make.cash.ApplicationState;

import java.util.Map;

/**
 * Text helpers: links with query parameters and the clipboard.
 */
public class TextUtils {

    /**
     * Appends each parameter as an encoded query parameter, e.g. "https://h/invite" with
     * {app_invite_ref_code=R1} gives "https://h/invite?app_invite_ref_code=R1".
     */
    public static Uri buildURI(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    public static void copyTextToClipboard(String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationState.getAppContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
