package com.belmetor.money.make.cash;

import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the backend replacement on the port that api_base_url names, fresh singletons for
 * each test, and waiting for replies that Volley and the app's executor post to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend replacement (once per JVM) on the app's configured port and empties it. */
    public static BackendServer backend() {
        int port = Uri.parse(ApplicationState.getAppContext().getString(R.string.api_base_url)).getPort();
        BackendServer.start(port);
        BackendServer.get().reset();
        resetSingletons();
        return BackendServer.get();
    }

    /** Clears the app's cached singletons, so nothing of an earlier test's application leaks in. */
    public static void resetSingletons() {
        setStatic("com.belmetor.money.make.cash.entity.User", null);
        setStatic("com.belmetor.money.make.cash.network.VolleyExecutor", null);
    }

    private static void setStatic(String className, Object value) {
        try {
            for (Field field : Class.forName(className).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !field.getType().isPrimitive() && !field.getType().isEnum()
                        && (field.getType().getName().equals(className)
                        || field.getType().getName().endsWith("RequestQueue"))) {
                    field.setAccessible(true);
                    field.set(null, value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background threads settle for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
