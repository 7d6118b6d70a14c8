/*
 * Exercises dialog fragments, ActionsPresenter, and state kept across ActivityController.recreate
 * under Robolectric. The dialog tests show a fragment, idle the main looper so the transaction
 * runs, then inspect the dialog. The share test signs in against the stub backend, taps rows of
 * ShareFragment's list through click, and waits with waitForTotal until the server's account total
 * rises. The recreation tests compare fragment instances, adapters and views before and after
 * recreate. findView and emailField locate views inside dialogs and setup tabs.
 */
package com.belmetor.money.make.cash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belmetor.money.make.cash.activity.ExternalActivity;
import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.activity.SetupActivity;
import com.belmetor.money.make.cash.adapter.ShareRecyclerAdapter;
import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.domain.Share;
import com.belmetor.money.make.cash.fragment.CheckAppUsageDialogFragment;
import com.belmetor.money.make.cash.fragment.LikeUsDialogFragment;
import com.belmetor.money.make.cash.fragment.PlusOneDialogFragment;
import com.belmetor.money.make.cash.fragment.RankingFragment;
import com.belmetor.money.make.cash.fragment.ShareFragment;
import com.belmetor.money.make.cash.mvp.presenter.ActionsPresenter;
import com.belmetor.money.make.cash.mvp.repository.ActionsRepository;
import com.belmetor.money.make.cash.mvp.view.ActionsView;
import com.belmetor.money.make.cash.util.Constants;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

import static com.belmetor.money.make.cash.TestSupport.fragment;
import static com.belmetor.money.make.cash.TestSupport.signIn;
import static com.belmetor.money.make.cash.TestSupport.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs made for callers and ActionsPresenter, and state kept across recreation.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void checkAppUsageDialogShowsOfferNameAndCannotBeCancelled() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CheckAppUsageDialogFragment fragment = CheckAppUsageDialogFragment.newInstance("Some App");
        fragment.show(activity.getSupportFragmentManager(), CheckAppUsageDialogFragment.TAG);
        // show commits the transaction asynchronously, and idling runs it so that getDialog is not
        // null.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.style.MyCustomDialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        TextView content = dialog.findViewById(R.id.content_text);
        assertTrue(content.getText().toString(), content.getText().toString().contains("Some App"));
        // After a back press and another idle the dialog must still be showing, so back cannot
        // cancel it.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void plusOneAndLikeUsDialogsRewardThroughShareFragment() {
        final BackendServer backend = TestSupport.backend();
        // The account starts at a total of 0. waitForRows waits until the share list holds seven
        // rows.
        signIn(backend, "share@example.com", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShareFragment share = fragment(activity, ShareFragment.class);
        waitForRows(share, 7);

        // +1: the dialog holds the +1 button; its flow's RESULT_OK records Plus_One_Android.
        click(share, ShareFragment.ShareItemTypes.Plus_One_Android);
        PlusOneDialogFragment plusOne = fragment(activity, PlusOneDialogFragment.class);
        Dialog plusOneDialog = plusOne.getDialog();
        View button = plusOneDialog.findViewById(R.id.plus_one_button);
        assertTrue(button instanceof PlusOneButton);
        ((ViewGroup) button).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The mask keeps the low 16 bits. A request started from a support fragment carries the
        // fragment's index in the upper bits, so only the low part is the code the fragment asked
        // for.
        assertEquals(9, started.requestCode & 0xffff);
        // Returning RESULT_OK must report the +1 reward, which raises the server total from 0 to
        // 0.5.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        waitForTotal(backend, "share@example.com", 0.5);
        // Advances the main looper by 1.4 seconds; by then the +1 dialog must have closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(plusOneDialog.isShowing());
        // The list reload races the report (ShareFragment sends both at once); let both land.
        TestSupport.settle(500);

        // Like us: the dialog holds the LikeView; a liked result records Like_Us_Facebook.
        click(share, ShareFragment.ShareItemTypes.Like_Us_Facebook);
        LikeUsDialogFragment likeUs = fragment(activity, LikeUsDialogFragment.class);
        assertTrue(findView(likeUs.getDialog().getWindow().getDecorView(), LikeView.class));
        // Builds the liked result a Facebook like flow returns and passes it straight to
        // onActivityResult with the like request code. The reward raises the total from 0.5 to
        // 1.0.
        Bundle resultArgs = new Bundle();
        resultArgs.putBoolean("object_is_liked", true);
        resultArgs.putString("social_sentence", "You like this.");
        likeUs.onActivityResult(Constants.RC_FACEBOOK_LIKE_CODE, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", resultArgs));
        waitForTotal(backend, "share@example.com", 1.0);
    }

    @Test
    public void actionsPresenterTellsViewWhetherThereAreActions() {
        final List<Action> actions = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        ActionsPresenter presenter = new ActionsPresenter(new ActionsView() {
            @Override
            public void displayActions(List<Action> shown) {
                calls.add("actions:" + shown.size());
            }

            @Override
            public void displayNoActions() {
                calls.add("none");
            }
        }, new ActionsRepository() {
            @Override
            public List<Action> getActions() {
                return actions;
            }
        });

        // With one action, loadActions must call displayActions with a list of size 1. After the
        // list is cleared, the same call must go to displayNoActions.
        actions.add(new Action(1, "Offer", "", "Campaign", "Pending", 1.0, "2020-01-01 10:00:00"));
        presenter.loadActions();
        actions.clear();
        presenter.loadActions();
        assertEquals(Arrays.asList("actions:1", "none"), calls);
    }

    @Test
    public void rankingKeepsItsItemsAcrossRecreationWithoutANewRequest() {
        BackendServer backend = TestSupport.backend();
        backend.createUser("first@example.com", "secret1");
        backend.setTotal("first@example.com", 5.0);
        ActivityController<ExternalActivity> controller = Robolectric.buildActivity(ExternalActivity.class).setup();
        final RankingFragment before = fragment(controller.get(), RankingFragment.class);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return before.getRecyclerAdapter() != null && before.getRecyclerAdapter().getItemCount() == 1;
            }
        });

        // A new request would now answer two players.
        backend.createUser("second@example.com", "secret2");
        controller.recreate();
        // The one-second settle gives any request started by recreation time to land before the
        // counts are checked.
        TestSupport.settle(1000);
        RankingFragment after = fragment(controller.get(), RankingFragment.class);
        assertTrue(after != before);
        // Both the fragment's adapter and the RecyclerView's adapter must still hold the single
        // item.
        assertEquals(1, after.getRecyclerAdapter().getItemCount());
        assertEquals(1, after.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void setupKeepsTypedEmailAndRegisterTabAcrossRecreation() {
        TestSupport.resetSingletons();
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        // Text typed into the sign-in tab's email field must survive recreate.
        emailField(controller.get(), SetupActivity.SIGNIN_TAB_LABEL).setText("typed@example.com");
        controller.recreate();
        assertEquals("typed@example.com",
                emailField(controller.get(), SetupActivity.SIGNIN_TAB_LABEL).getText().toString());

        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        // Tab 1 is the register tab. After recreate it must stay selected, its fragment must hold
        // an email field, and the sign-in fragment must be gone from the manager.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        tabs = controller.get().findViewById(R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertNotNull(emailField(controller.get(), SetupActivity.REGISTER_TAB_LABEL));
        assertTrue(controller.get().getFragmentManager().findFragmentByTag(SetupActivity.SIGNIN_TAB_LABEL) == null);
    }

    /**
     * Taps the share list's row of that type, as the user would, and runs only the dialog's
     * transaction: without the Facebook app the LikeView reports an error on the next loop turn,
     * which closes its dialog.
     */
    private static void click(ShareFragment share, ShareFragment.ShareItemTypes type) {
        // Rows are matched by comparing each Share's id with the type's value.
        List<Share> items = ((ShareRecyclerAdapter) share.getRecyclerAdapter()).getItemList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == type.getValue()) {
                // Scrolling, then measuring and laying out at 1080 by 1920, creates a view holder
                // for row i, so findViewHolderForAdapterPosition does not return null.
                share.getRecyclerView().scrollToPosition(i);
                share.getRecyclerView().measure(0, 0);
                share.getRecyclerView().layout(0, 0, 1080, 1920);
                share.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
                share.getFragmentManager().executePendingTransactions();
                return;
            }
        }
        throw new AssertionError("no share item " + type);
    }

    private static void waitForTotal(final BackendServer backend, final String email, final double total) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The match is on the text "total": followed by Double.toString of the value, for
                // example "total":0.5. The server's JSON must write the number in that form, such
                // as 1.0 rather than 1.
                return backend.accountJson(email).contains("\"total\":" + total);
            }
        });
    }

    /**
     * Searches the view tree depth first and stops at the first view that is an instance of type.
     */
    private static boolean findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findView(((ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static EditText emailField(SetupActivity activity, String tabTag) {
        // Looks up the tab's fragment by its tag in the framework FragmentManager. If no fragment
        // has that tag, this throws a NullPointerException.
        return activity.getFragmentManager().findFragmentByTag(tabTag).getView().findViewById(R.id.input_email);
    }
}
