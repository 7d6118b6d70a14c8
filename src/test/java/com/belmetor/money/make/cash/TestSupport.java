package com.belmetor.money.make.cash;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fragment.RecyclerViewFragment;
import com.belmetor.money.make.cash.network.VolleyExecutor;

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

    /**
     * The app's Volley queue, made as the first request would make it. Stopping it holds requests
     * back until it is started again.
     */
    public static RequestQueue queue() {
        try {
            Field field = VolleyExecutor.class.getDeclaredField("_queue");
            field.setAccessible(true);
            if (field.get(null) == null) {
                field.set(null, Volley.newRequestQueue(ApplicationState.getAppContext()));
            }
            return (RequestQueue) field.get(null);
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

    /** Creates the account on the backend with that total and signs it in through the app. */
    public static void signIn(BackendServer backend, String email, double total) {
        backend.createUser(email, "secret1");
        backend.setTotal(email, total);
        User.getInstance().signIn(ApplicationState.getAppContext(), email, "secret1", null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.getInstance().isSynced();
            }
        });
    }

    /** The activity's attached fragment of that type. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static void waitForRows(final RecyclerViewFragment fragment, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getRecyclerAdapter() != null && fragment.getRecyclerAdapter().getItemCount() == count;
            }
        });
    }

    /** The row's view once the list has laid it out. */
    public static View row(RecyclerViewFragment fragment, final int position) {
        final RecyclerView list = fragment.getRecyclerView();
        list.scrollToPosition(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
