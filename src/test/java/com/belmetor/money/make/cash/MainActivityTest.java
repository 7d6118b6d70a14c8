/*
 * Exercises MainActivity and OfferActivity against the backend replacement. It covers the first
 * start as a guest and the reload after setup signs in, offers filtered for the device and opened
 * from their row button, the offer page's handling of store links, and the stored fraud-app list.
 * Sign-in goes through User.signIn and waits for User.isSynced. Changes on the server side are
 * made through User.performAction before an activity result or a refresh reloads the lists. count
 * and names are package-level helpers that ConnectivityTest also uses to read a fragment's adapter
 * before it exists without failing.
 */
package com.belmetor.money.make.cash;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.activity.OfferActivity;
import com.belmetor.money.make.cash.activity.SetupActivity;
import com.belmetor.money.make.cash.adapter.OfferRecyclerAdapter;
import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.domain.Offer;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fragment.ActionsFragment;
import com.belmetor.money.make.cash.fragment.OffersFragment;
import com.belmetor.money.make.cash.fragment.RecyclerViewFragment;
import com.belmetor.money.make.cash.fragment.ShareFragment;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.Settings;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import stubs.backend.BackendServer;

import static com.belmetor.money.make.cash.TestSupport.fragment;
import static com.belmetor.money.make.cash.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity against the backend replacement: the start as guest and signed in, the offers list
 * and the offer page, and the fraud-app blacklist.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by createUser and signIn, so every account created here can be signed into.
     */
    private static final String PASSWORD = "secret12";

    private final Context app = ApplicationState.getAppContext();

    @Test
    public void guestStartThenSetupResultReloadsLists() {
        BackendServer backend = TestSupport.backend();
        backend.createUser("ann@example.com", PASSWORD);
        // The total 1234.5 is expected on the toolbar as 1,235.00$ once the user is signed in.
        backend.setTotal("ann@example.com", 1234.5);
        User.getInstance().setCountryCode("US");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final OffersFragment offers = fragment(activity, OffersFragment.class);
        final ActionsFragment actions = fragment(activity, ActionsFragment.class);
        final ShareFragment share = fragment(activity, ShareFragment.class);
        // Two offers and seven share rows mark the end of the guest's first loads; until then the
        // guest balance is shown as a dash.
        TestSupport.waitFor(() -> count(offers) == 2 && count(share) == 7);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Offers", "Actions", "Share", "Withdraw"), titles);
        assertEquals("-", balance(activity));
        assertEquals(0, count(actions));
        assertEquals(View.VISIBLE, actions.getEmptyView().getVisibility());
        assertEquals(app.getString(R.string.no_actions_text), actions.getEmptyView().getText().toString());

        // A guest's tap on an offer row opens setup instead of the offer.
        row(offers, 0).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(Constants.RC_SETUP_TOKEN, setup.requestCode);

        // Setup signs in; a share is done on the server, so the reloaded lists differ.
        signIn("ann@example.com");
        final List<Object> done = new ArrayList<>();
        // Store_Rate_Us is recorded on the server, so after the reload the actions list gains one
        // row and the share list drops from 7 to 6.
        User.getInstance().performAction(app, listener(done), "Store_Rate_Us", null, null, null, null);
        TestSupport.waitFor(() -> !done.isEmpty());
        // receiveResult matches the setup intent and delivers RESULT_OK with result_code
        // LOGGED_IN_CODE_RESULT to the activity.
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_code", Constants.LOGGED_IN_CODE_RESULT));
        TestSupport.waitFor(() -> count(actions) == 1 && count(share) == 6 && "1,235.00$".equals(balance(activity)));

        // A start while signed in shows the formatted balance at once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh start while signed in is checked with no wait, so the balance must be set during
        // setup.
        assertEquals("1,235.00$", balance(again));
    }

    @Test
    public void offersFitTheDeviceAndTheButtonOpensTheOffer() {
        BackendServer backend = TestSupport.backend();
        backend.createUser("bob@example.com", PASSWORD);
        // Offer 105 allows OS versions only up to 14.0.
        backend.addOffer("Android_US.json", "{\"campaign_id\":105,\"target_id\":1005,\"name\":\"Old Phones\","
                + "\"payment\":0.2,\"link\":\"http://localhost/offer/105\",\"min_os_version\":\"4.0\","
                + "\"max_os_version\":\"14.0\"}");
        signIn("bob@example.com");
        User.getInstance().setCountryCode("US");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final OffersFragment offers = fragment(activity, OffersFragment.class);
        // OS "15": 104 (min 99) and 105 (max 14) are out; 101 needs an advertising id.
        TestSupport.waitFor(() -> names(offers).equals(Arrays.asList("Weather Now", "Daily Survey")));
        // After the preference is set, a refresh puts Puzzle Quest first.
        Settings.getInstance().setObjectPreference("gaid", "38400000-8cf0-11bd-b23e-10b96e40000d");
        offers.onRefresh();
        TestSupport.waitFor(() -> names(offers).equals(Arrays.asList("Puzzle Quest", "Weather Now", "Daily Survey")));

        View row = row(offers, 2);
        ExpandableRelativeLayout expandable = row.findViewById(R.id.expandableLayout);
        // Rows start collapsed, and a click on the row expands the detail layout.
        assertFalse(expandable.isExpanded());
        row.performClick();
        assertTrue(expandable.isExpanded());

        row.findViewById(R.id.btnAction).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The assignment inside the lambda keeps the polled intent, because
        // getNextStartedActivityForResult removes it from the shadow's list.
        TestSupport.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(OfferActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, because a request started from a support fragment
        // carries the fragment's index in the upper bits.
        assertEquals(Constants.RC_OPEN_OFFER_URL, started[0].requestCode & 0xffff);
        assertEquals("http://localhost:18089/offer/103", started[0].intent.getStringExtra("offer_url"));

        final List<Object> recorded = new ArrayList<>();
        // Opening the offer must have recorded exactly one action, of type Campaign and status
        // Pending.
        User.getInstance().getActions(app, listener(recorded));
        TestSupport.waitFor(() -> !recorded.isEmpty());
        Action action = (Action) recorded.get(0);
        assertEquals(1, recorded.size());
        assertEquals("Campaign", action.getType());
        assertEquals("Pending", action.getStatus());
    }

    @Test
    public void offerPageHandsStoreLinksToTheMarketOnlyOnline() {
        User.getInstance().setCountryCode("US");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Intent intent = new Intent(app, OfferActivity.class).putExtra("offer_url", "http://localhost/offer/103");
        OfferActivity activity = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String storeLink = "https://play.google.com/store/apps/details?id=com.example.app";

        // Offline, the client still takes over the link but starts nothing, and the page stays
        // open.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(client.shouldOverrideUrlLoading(webView, storeLink));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(client.shouldOverrideUrlLoading(webView, storeLink));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blacklistIsStoredAndARunningFraudAppSignsOut() {
        BackendServer backend = TestSupport.backend();
        backend.createUser("eve@example.com", PASSWORD);
        User.getInstance().setCountryCode("US");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // A clean device keeps its user once the list is downloaded and checked.
        signIn("eve@example.com");
        // The shadow reports one running process with a package name that is not on the list.
        shadowOf(am).setProcesses(Collections.singletonList(process("com.example.notes")));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the fraud_apps preference exists, then settles so the check against running
        // processes can finish before asserting.
        TestSupport.waitFor(() -> Settings.getInstance().contains("fraud_apps"));
        TestSupport.settle(300);
        assertEquals(new HashSet<>(Collections.singletonList("com.example.fraud.clicker")),
                Settings.getInstance().getObjectPreference("fraud_apps", null));
        assertTrue(User.getInstance().isSynced());

        // With the listed package now running, a new start must end the session and name the
        // package in a toast.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.notes"), process("com.example.fraud.clicker")));
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !User.getInstance().isSynced());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("com.example.fraud.clicker"));

        // The download fails: the stored list still finds the app.
        signIn("eve@example.com");
        ShadowToast.reset();
        // Stopping the backend makes the list download fail, so the preference saved earlier is
        // the only source of the list.
        backend.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !User.getInstance().isSynced());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("com.example.fraud.clicker"));
    }

    /**
     * Signs in with the shared password and blocks until User reports synced.
     */
    private void signIn(String email) {
        User.getInstance().signIn(app, email, PASSWORD, null);
        TestSupport.waitFor(() -> User.getInstance().isSynced());
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        // The pid is derived from the name, so com.example.notes (17 characters) gets 1017; the
        // package list is null.
        return new ActivityManager.RunningAppProcessInfo(name, 1000 + name.length(), null);
    }

    /**
     * Successful values are added one by one with addAll and errors are added as strings, so the
     * list can mix both; callers check emptiness or type.
     */
    private static IDataResponseEventListener listener(final List<Object> values) {
        return new IDataResponseEventListener() {
            @Override
            public void onResponse(NetworkManager.RequestId requestId, List<?> list) {
                values.addAll(list);
            }

            @Override
            public void onError(NetworkManager.RequestId requestId, String errorMsg) {
                values.add(errorMsg);
            }
        };
    }

    /**
     * Returns -1 before the adapter exists, so a wait for 0 rows cannot pass before the first
     * load.
     */
    static int count(RecyclerViewFragment fragment) {
        return fragment.getRecyclerAdapter() == null ? -1 : fragment.getRecyclerAdapter().getItemCount();
    }

    /**
     * Returns an empty list before the adapter exists; otherwise the adapter is read as an
     * OfferRecyclerAdapter, in adapter order.
     */
    static List<String> names(OffersFragment fragment) {
        List<String> names = new ArrayList<>();
        if (fragment.getRecyclerAdapter() != null) {
            for (Offer offer : ((OfferRecyclerAdapter) fragment.getRecyclerAdapter()).getItemList()) {
                names.add(offer.getName());
            }
        }
        return names;
    }

    /**
     * Reads the toolbar balance as displayed, such as a dash for a guest or 1,235.00$.
     */
    private static String balance(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_balance)).getText().toString();
    }
}
