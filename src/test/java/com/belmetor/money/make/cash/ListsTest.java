/*
 * Checks the three list screens against the backend replacement: the actions history, the ranking
 * and the withdraw methods, with their empty texts and refresh behaviour. Each test gets a fresh
 * backend in setUp. Actions are recorded through User.performAction before a screen opens, so the
 * first load already sees them. The static helpers toolbarShows and shows build Callables for
 * TestSupport.waitFor, and other test classes reuse shows to wait for a text anywhere in an
 * activity's window.
 */
package com.belmetor.money.make.cash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belmetor.money.make.cash.activity.ExternalActivity;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fragment.ActionsFragment;
import com.belmetor.money.make.cash.fragment.RankingFragment;
import com.belmetor.money.make.cash.fragment.RecyclerViewFragment;
import com.belmetor.money.make.cash.fragment.WithdrawsMethodsFragment;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager.RequestId;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static com.belmetor.money.make.cash.TestSupport.fragment;
import static com.belmetor.money.make.cash.TestSupport.row;
import static com.belmetor.money.make.cash.TestSupport.signIn;
import static com.belmetor.money.make.cash.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens: actions history, ranking and withdraw methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private BackendServer backend;
    private Context context;

    @Before
    public void setUp() {
        // A fresh backend for every test, so users, totals and actions never carry over between
        // tests.
        backend = TestSupport.backend();
        context = ApplicationState.getAppContext();
    }

    @Test
    public void actionsTabListsCampaignAndShareActionsAndRefreshes() {
        signIn(backend, "a@b.co", 0);
        // The campaign action with id 101 is recorded before the General one, so the newest-first
        // list puts the share on row 0.
        performAction("Campaign", "101");
        performAction("General", null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionsFragment fragment = fragment(activity, ActionsFragment.class);
        waitForRows(fragment, 2);

        // Newest first: the share, then the campaign named by its offer.
        assertEquals(Action.extractName("General", null), rowText(fragment, 0, R.id.actionName));
        assertEquals(Action.extractName("Campaign", "{\"name\":\"Puzzle Quest\"}"), rowText(fragment, 1, R.id.actionName));
        assertEquals(View.GONE, fragment.getEmptyView().getVisibility());

        // A third action followed by a refresh must bring the list to three rows, with the type
        // WhatsApp_Invite shown as WhatsApp Invite at the top.
        performAction("WhatsApp_Invite", null);
        fragment.onRefresh();
        waitForRows(fragment, 3);
        assertEquals("WhatsApp Invite", rowText(fragment, 0, R.id.actionName));
    }

    @Test
    public void guestSeesNoActionsTextAtOnce() {
        // No sign-in happens here, so the activity starts as a guest.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionsFragment fragment = fragment(activity, ActionsFragment.class);

        // Checked without any wait, so the guest's empty text must already be set once setup
        // returns.
        assertEquals(View.VISIBLE, fragment.getEmptyView().getVisibility());
        assertEquals(context.getString(R.string.no_actions_text), fragment.getEmptyView().getText().toString());
    }

    @Test
    public void rankingShowsTopTenHighestFirstAndEmptyText() {
        // The controller is kept so the activity can be paused, stopped and destroyed at the end.
        ActivityController<ExternalActivity> controller = Robolectric.buildActivity(ExternalActivity.class).setup();
        ExternalActivity activity = controller.get();
        final RankingFragment fragment = fragment(activity, RankingFragment.class);
        // The adapter exists once the first load is answered; with no users yet, the empty text is
        // shown.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getRecyclerAdapter() != null;
            }
        });
        assertEquals(context.getString(R.string.no_ranking_text), fragment.getEmptyView().getText().toString());
        assertEquals(View.VISIBLE, fragment.getEmptyView().getVisibility());

        // Twelve users with totals 1 to 12. The ranking keeps ten, highest first, so row 0 is
        // 12.00$ and row 9 is 12 - 9 = 3.00$.
        for (int i = 1; i <= 12; i++) {
            backend.createUser("u" + i + "@b.co", "secret1");
            backend.setTotal("u" + i + "@b.co", i);
        }
        fragment.onRefresh();
        waitForRows(fragment, 10);

        assertEquals("1", rowText(fragment, 0, R.id.rankPosition));
        assertEquals("12.00$", rowText(fragment, 0, R.id.rankTotal));
        assertEquals("3.00$", rowText(fragment, 9, R.id.rankTotal));
        assertEquals(View.GONE, fragment.getEmptyView().getVisibility());

        // Leaving the screen before a refresh is answered: the late answer touches nothing.
        RequestQueue queue = TestSupport.queue();
        // Stopping the queue keeps the refresh request unanswered while the activity is destroyed.
        // Restarting it lets the answer arrive afterwards, and the settle gives it time to reach
        // the destroyed fragment; the test passes only if nothing throws.
        queue.stop();
        fragment.onRefresh();
        controller.pause().stop().destroy();
        queue.start();
        TestSupport.settle(500);
    }

    @Test
    public void withdrawRefusalThenWithdrawThenPendingList() {
        // The toolbar waits for 4.00$, the balance this sign-in gives the account.
        signIn(backend, "a@b.co", 4);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        final WithdrawsMethodsFragment fragment = fragment(activity, WithdrawsMethodsFragment.class);
        waitForRows(fragment, 3);
        TestSupport.waitFor(toolbarShows(activity, "4.00$"));

        // PayPal takes its amount from the spinner: "5$" is more than the balance of 4.
        View payPal = row(fragment, 0);
        assertEquals("PayPal", ((TextView) payPal.findViewById(R.id.withdrawMethodName)).getText().toString());
        ((EditText) payPal.findViewById(R.id.input_account)).setText("me@pay.co");
        // The refused withdraw shows its message but opens no dialog and leaves all three methods
        // in the list.
        payPal.findViewById(R.id.btnWithdraw).performClick();
        TestSupport.waitFor(shows(activity, "Not enough balance."));
        // Every dialog shown so far is checked, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no popup after a refusal", dialog.isShowing());
        }
        assertEquals(3, fragment.getRecyclerAdapter().getItemCount());

        // Amazon Gift Card takes account and amount from its fields; an empty amount is marked.
        View gift = row(fragment, 2);
        ((EditText) gift.findViewById(R.id.input_account)).setText("me@gift.co");
        gift.findViewById(R.id.btnWithdraw).performClick();
        // With the amount field empty, the click sets an error on that field; getError is a
        // CharSequence, so String.valueOf compares it as text.
        assertEquals(context.getString(R.string.invalid_amount_message),
                String.valueOf(((EditText) gift.findViewById(R.id.input_amount)).getError()));
        ((EditText) gift.findViewById(R.id.input_amount)).setText("3");
        // Withdrawing 3 from a balance of 4 leaves 1.00$ on the toolbar and a backend total of
        // 1.0, checked within 0.001.
        gift.findViewById(R.id.btnWithdraw).performClick();
        TestSupport.waitFor(toolbarShows(activity, "1.00$"));

        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertEquals(context.getString(R.string.withdraw_received_title_text), shadowOf(popup).getTitle().toString());
        assertEquals(1.0, JsonParser.parseString(backend.accountJson("a@b.co")).getAsJsonObject()
                .get("total").getAsDouble(), 0.001);
        // Once a withdraw is made, the user is no longer able to withdraw.
        assertFalse(User.getInstance().isAbleToWithdraw());

        // After the refresh the list is empty and its empty view says a payment request is
        // waiting.
        fragment.onRefresh();
        TestSupport.settle(300);
        assertEquals(0, fragment.getRecyclerAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.getEmptyView().getVisibility());
        assertEquals(context.getString(R.string.pending_payment_request_is_waiting_text),
                fragment.getEmptyView().getText().toString());

        // A new start while the request waits: the server refuses the list, and pulling to
        // refresh keeps the empty list and its text.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) restarted.findViewById(R.id.tabs)).getTabAt(3).select();
        WithdrawsMethodsFragment again = fragment(restarted, WithdrawsMethodsFragment.class);
        // The server's refusal is expected as a visible message in the new activity's window.
        TestSupport.waitFor(shows(restarted, "A payment request is already waiting for approval."));
        again.onRefresh();
        TestSupport.settle(300);
        assertEquals(0, again.getRecyclerAdapter().getItemCount());
        assertEquals(context.getString(R.string.pending_payment_request_is_waiting_text),
                again.getEmptyView().getText().toString());
    }

    /**
     * Records an action of the given type through User, with an optional campaign id and the last
     * three arguments null, then blocks until one answer arrives. It fails unless the first answer
     * is a List, so an error message from onError shows up in the assertion text.
     */
    private void performAction(String type, String campaignId) {
        final List<Object> answers = new ArrayList<>();
        User.getInstance().performAction(context, new IDataResponseEventListener() {
            @Override
            public void onResponse(RequestId requestId, List<?> values) {
                answers.add(values);
            }

            @Override
            public void onError(RequestId requestId, String errorMsg) {
                answers.add(errorMsg);
            }
        }, type, campaignId, null, null, null);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        assertTrue("action recorded: " + answers, answers.get(0) instanceof List);
    }

    /**
     * Reads the text of the view with the given id inside the row at position, as returned by
     * TestSupport.row.
     */
    private static String rowText(RecyclerViewFragment fragment, int position, int id) {
        return ((TextView) row(fragment, position).findViewById(id)).getText().toString();
    }

    /**
     * Compares the toolbar balance text exactly, so it must include the currency suffix, as in
     * 4.00$.
     */
    static Callable<Boolean> toolbarShows(final MainActivity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(R.id.toolbar_balance)).getText().toString());
            }
        };
    }

    /** True once a visible TextView (a snackbar's, for instance) shows the text. */
    static Callable<Boolean> shows(final FragmentActivity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The search starts at the activity's decor view, so dialogs, which have their own
                // windows, are outside it.
                return find(activity.getWindow().getDecorView(), text);
            }
        };
    }

    /**
     * Depth-first search that returns at the first TextView whose whole text equals the given
     * text. Visibility is not checked, so a hidden TextView with that text also matches.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
