package com.belmetor.money.make.cash.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread. The Handler is made on each call, so it always targets the
 * current main looper.
 */
public class SystemUtils {

    private static SystemUtils instance = null;

    public static SystemUtils getInstance() {
        if (instance == null) {
            instance = new SystemUtils();
        }
        return instance;
    }

    /**
     * Always posts, even when called on the main thread: the runnable runs on a later loop pass.
     */
    public void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
