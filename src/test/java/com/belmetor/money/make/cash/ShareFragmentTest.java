/*
 * Runs MainActivity under Robolectric on its third tab against the backend replacement and checks
 * ShareFragment for a signed-in user and for a guest. TestSupport.signIn creates and syncs the
 * account before the activity starts, waitForRows and row wait for the recycler to fill and lay
 * out, and ListsTest.toolbarShows tracks the balance in the toolbar. Started activities and
 * permission requests are read from the activity's shadow, so the tests see intents without
 * leaving the process.
 */
package com.belmetor.money.make.cash;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.activity.SetupActivity;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fragment.ShareFragment;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share tab: the list for a guest and for a signed-in user, a share action that is
 * credited and reloads list and balance, the header and the general share's permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    private BackendServer backend;
    private Context context;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        // Application context used for string resources and system services.
        context = ApplicationState.getAppContext();
    }

    /**
     * Clicking rate-us opens the store link and drops its row at once; the backend then credits
     * 0.50, the toolbar balance reloads, and the reloaded list keeps six rows.
     */
    @Test
    public void rateUsIsCreditedAndListAndBalanceReload() {
        TestSupport.signIn(backend, "a@b.co", 0);
        final MainActivity activity = start();
        final ShareFragment fragment = TestSupport.fragment(activity, ShareFragment.class);
        TestSupport.waitForRows(fragment, 7);
        TestSupport.waitFor(ListsTest.toolbarShows(activity, "0.00$"));

        // Row 1 is the rate-us action.
        TestSupport.row(fragment, 1).performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(context.getString(R.string.market_link_url_prefix) + context.getPackageName(),
                market.getDataString());
        // Checked right after the click, before any reply: the row goes away immediately.
        assertEquals(6, fragment.getRecyclerAdapter().getItemCount());
        TestSupport.waitFor(ListsTest.toolbarShows(activity, "0.50$"));
        assertEquals(0.5, JsonParser.parseString(backend.accountJson("a@b.co")).getAsJsonObject()
                .get("total").getAsDouble(), 0.001);
        TestSupport.settle(300);
        // After settling, the reload does not bring the used row back.
        assertEquals(6, fragment.getRecyclerAdapter().getItemCount());

        // The header copies the referral id.
        fragment.getView().findViewById(R.id.shareHeader).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(User.getInstance().getRefId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The general share asks for the storage permission first and shares nothing.
        TestSupport.row(fragment, 0).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        TestSupport.settle(300);
        // Robolectric records the permission prompt as a started REQUEST_PERMISSIONS activity, and
        // no share intent follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Granted, the chooser starts (the ad image may not load: it starts all the same).
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.row(fragment, 0).performClick();
        // The chooser may start only after the image load has finished or failed, so the test
        // polls for it.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    /**
     * Without a signed-in user the same seven rows load, the name reads guest_text, and the header
     * opens SetupActivity instead of copying a code.
     */
    @Test
    public void guestSeesAnonymousListAndHeaderOpensSetup() {
        MainActivity activity = start();
        ShareFragment fragment = TestSupport.fragment(activity, ShareFragment.class);
        TestSupport.waitForRows(fragment, 7);
        assertEquals(context.getString(R.string.guest_text),
                ((TextView) fragment.getView().findViewById(R.id.userName)).getText().toString());

        fragment.getView().findViewById(R.id.shareHeader).performClick();

        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        return activity;
    }
}
