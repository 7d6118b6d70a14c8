/*
 * Drives SetupActivity end to end under Robolectric against the in-process backend replacement.
 * Each test starts the activity through an ActivityController, types into a fragment's form with
 * submit, then pumps the main looper with TestSupport.waitFor or settle until a toast, a screen or
 * a finishing flag shows the outcome. setUp empties the backend and clears the cached User and
 * Volley statics before every test, so accounts, tokens and the shared User start blank. Some
 * tests stop the app's Volley queue to hold a request back, then recreate or destroy the activity
 * before starting the queue again. Recorder captures the answers of calls made straight on User,
 * outside any screen.
 */
package com.belmetor.money.make.cash;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belmetor.money.make.cash.activity.SetupActivity;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.fcm.RegistrationIntentService;
import com.belmetor.money.make.cash.fragment.EnterRefCodeFragment;
import com.belmetor.money.make.cash.fragment.ForgotPasswordFragment;
import com.belmetor.money.make.cash.fragment.LoginFragment;
import com.belmetor.money.make.cash.fragment.ResetPasswordFragment;
import com.belmetor.money.make.cash.fragment.SignupFragment;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.util.DeviceUtils;
import com.belmetor.money.make.cash.util.Settings;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Setup (sign-in, registration, Google and Facebook sign-in, forgot and reset password, referral
 * code) and the expired token, through SetupActivity, its fragments and the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Message expected after a sign-in with a wrong password, both as the toast on the form and as
     * the error a Recorder receives.
     */
    private static final String BAD_CREDENTIALS = "These credentials do not match our records.";

    /**
     * Started once per JVM but emptied in setUp, so each test creates the accounts it needs.
     */
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        // TestSupport.backend also nulls the User and VolleyExecutor statics, so it has to run
        // before any activity or User call in a test.
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Invalid input is caught by the form itself, a wrong password is refused by the backend, and
     * the right one syncs User and moves to the referral screen without ending setup.
     */
    @Test
    public void signInChecksFieldsThenOpensReferralScreen() {
        backend.createUser("ann@test.co", "pass1");
        SetupActivity activity = start();
        // The sign-in tab sits at position 0 and is selected when the activity starts.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        Fragment login = activity.getFragmentManager().findFragmentByTag(SetupActivity.SIGNIN_TAB_LABEL);
        assertTrue(login instanceof LoginFragment);
        View form = login.getView();

        // Both values fail the form's own checks, so each field gets its error text.
        submit(form, R.id.btn_login, "ann@test", "abc");
        assertEquals(app.getString(R.string.invalid_email_message), field(form, R.id.input_email).getError().toString());
        assertEquals(app.getString(R.string.invalid_password_message), field(form, R.id.input_password).getError().toString());
        // With threads given 300 ms and still no toast, no request reached the backend, and the
        // button was never disabled.
        TestSupport.settle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.btn_login).isEnabled());

        submit(form, R.id.btn_login, "ann@test.co", "wrong1");
        // The button is disabled as soon as the request is sent and stays so until a reply
        // arrives.
        assertFalse(form.findViewById(R.id.btn_login).isEnabled());
        waitForToast(BAD_CREDENTIALS);
        assertTrue(form.findViewById(R.id.btn_login).isEnabled());
        // A refused sign-in leaves User unsynced.
        assertFalse(User.getInstance().isSynced());

        submit(form, R.id.btn_login, "ann@test.co", "pass1");
        waitForScreen(activity, EnterRefCodeFragment.class);
        assertTrue(User.getInstance().isSynced());
        assertEquals("ann@test.co", User.getInstance().getEmail());
        // Sign-in alone does not end setup: the activity stays open on the referral screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * Same sequence on the second tab: local validation, the backend's duplicate-email refusal,
     * then a new account that the backend stores.
     */
    @Test
    public void registerTabCreatesAccountAndRefusesTakenEmail() {
        backend.createUser("taken@test.co", "pass1");
        SetupActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The settle lets the fragment transaction from the tab switch run before SignupFragment
        // is looked up by its tag.
        TestSupport.settle(50);
        Fragment signup = activity.getFragmentManager().findFragmentByTag(SetupActivity.REGISTER_TAB_LABEL);
        assertTrue(signup instanceof SignupFragment);
        View form = signup.getView();

        submit(form, R.id.btn_signup, "new@test", "ab");
        assertEquals(app.getString(R.string.invalid_email_message), field(form, R.id.input_email).getError().toString());
        assertEquals(app.getString(R.string.invalid_password_message), field(form, R.id.input_password).getError().toString());

        submit(form, R.id.btn_signup, "taken@test.co", "pass2");
        waitForToast("The email has already been taken.");
        assertTrue(form.findViewById(R.id.btn_signup).isEnabled());

        submit(form, R.id.btn_signup, "new@test.co", "pass2");
        waitForScreen(activity, EnterRefCodeFragment.class);
        assertEquals("new@test.co", User.getInstance().getEmail());
        // Reading the backend's JSON proves the account exists on the server, not only in User.
        assertEquals("new@test.co", account("new@test.co").get("email").getAsString());
    }

    /**
     * A social sign-in sends the device id; the backend ties the id to the first account and
     * refuses any other account on it.
     */
    @Test
    public void googleAndFacebookSignInBindTheDevice() {
        // With a device id already stored, no phone-state permission is asked for, unlike in the
        // next test.
        DeviceUtils.setDeviceId("device-1");
        SetupActivity activity = start();
        User.getInstance().signInWithGoogle(activity, "google-code-1", activity);
        waitForScreen(activity, EnterRefCodeFragment.class);
        String googleToken = User.getInstance().getAccessToken();
        assertFalse(googleToken.isEmpty());

        // device-1 now belongs to the Google account: another account is refused on it.
        activity = start();
        // onSuccess is the Facebook login callback; handing it a built LoginResult stands in for
        // the Facebook login UI.
        activity.onSuccess(facebookLogin("facebook-token-1"));
        // The refusal shows the no-emulator popup as well as a toast; the popup is what the wait
        // detects.
        TestSupport.waitFor(this::noEmulatorPopupShown);
        assertEquals("Unauthorized device. This device is registered to another account.", ShadowToast.getTextOfLatestToast());
        // The refused login leaves the Google session's access token in place.
        assertEquals(googleToken, User.getInstance().getAccessToken());

        DeviceUtils.setDeviceId("device-2");
        // On another device id the same Facebook token is accepted and replaces the session,
        // giving a different access token.
        activity.onSuccess(facebookLogin("facebook-token-1"));
        waitForScreen(activity, EnterRefCodeFragment.class);
        assertNotEquals(googleToken, User.getInstance().getAccessToken());
    }

    /**
     * Without a stored device id a social sign-in stops with a toast and a READ_PHONE_STATE
     * request under code 7, the code onRequestPermissionsResult is then called with.
     */
    @Test
    public void socialSignInWithoutDeviceIdAsksForPhoneStateAndStoresTheId() {
        SetupActivity activity = start();
        User.getInstance().signInWithGoogle(activity, "google-code-2", activity);
        waitForToast("Please grant security permission to verify your device.");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        // Nothing is stored until the permission result comes back.
        assertNull(DeviceUtils.getDeviceId());

        // Granted, but an emulator's id of zeros is not taken.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("000000000000000");
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertNull(DeviceUtils.getDeviceId());
        // The refused id is not stored and the no-emulator popup shows instead.
        assertTrue(noEmulatorPopupShown());

        shadowOf(telephony).setDeviceId("356938035643809");
        User.getInstance().signInWithGoogle(activity, "google-code-2", activity);
        // This attempt is only waited on until it stores the id; a second attempt is the one
        // expected to reach the referral screen.
        TestSupport.waitFor(() -> "356938035643809".equals(DeviceUtils.getDeviceId()));
        User.getInstance().signInWithGoogle(activity, "google-code-2", activity);
        waitForScreen(activity, EnterRefCodeFragment.class);
    }

    /**
     * An unknown address keeps the form in its first state; a known one swaps the title, shows
     * sent_text naming the address, and leaves a reset token on the backend.
     */
    @Test
    public void forgotPasswordTurnsToSentState() {
        backend.createUser("forgot@test.co", "pass1");
        SetupActivity activity = start();
        activity.findViewById(R.id.forgotPass).performClick();
        waitForScreen(activity, ForgotPasswordFragment.class);
        View screen = screen(activity).getView();
        TextView title = screen.findViewById(R.id.title);

        // A null password leaves the password field untouched, so only the e-mail is typed.
        submit(screen, R.id.btn_send_email, "nobody@test.co", null);
        waitForToast("We can't find a user with that e-mail address.");
        assertEquals(View.GONE, screen.findViewById(R.id.sent_text).getVisibility());
        assertEquals(app.getString(R.string.forgot_password_title_text), title.getText().toString());

        submit(screen, R.id.btn_send_email, "forgot@test.co", null);
        TestSupport.waitFor(() -> screen.findViewById(R.id.sent_text).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.reset_link_sent_title_text), title.getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.sent_text)).getText().toString().contains("forgot@test.co"));
        assertTrue(backend.resetTokenFor("forgot@test.co") != null);
    }

    /**
     * A bad token from the link is refused with a toast and the reset screen stays closed; a good
     * one opens ResetPasswordFragment, whose submit finishes the activity with result_code 25 and
     * uses up the token.
     */
    @Test
    public void resetLinkOpensResetScreenAndChangesPassword() {
        final String email = "reset@test.co";
        backend.createUser(email, "oldpw1");
        Recorder sent = new Recorder();
        // The link is requested directly through User, bypassing the forgot-password screen, only
        // to get a token from the backend.
        User.getInstance().sendResetLink(app, email, sent);
        TestSupport.waitFor(sent::answered);
        String token = backend.resetTokenFor(email);

        // Appending x makes the token unknown to the backend, e.g. abc becomes abcx.
        SetupActivity wrong = start(resetLink(email, token + "x"));
        waitForToast("This password reset token is invalid.");
        // The settle gives the activity time to act on the refusal before checking that the reset
        // screen did not open.
        TestSupport.settle(100);
        assertFalse(screen(wrong) instanceof ResetPasswordFragment);

        SetupActivity activity = start(resetLink(email, token));
        waitForScreen(activity, ResetPasswordFragment.class);
        // Only the new password is typed; e-mail and token come from the link.
        submit(screen(activity).getView(), R.id.btn_reset, null, "newpw1");
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(25, resultCode(activity));
        // A used token is removed from the backend, so the same link cannot work twice.
        assertNull(backend.resetTokenFor(email));

        Recorder oldPassword = new Recorder();
        // Signing in with each password confirms the change reached the backend.
        User.getInstance().signIn(app, email, "oldpw1", oldPassword);
        TestSupport.waitFor(oldPassword::answered);
        assertEquals(BAD_CREDENTIALS, oldPassword.error);
        Recorder newPassword = new Recorder();
        User.getInstance().signIn(app, email, "newpw1", newPassword);
        TestSupport.waitFor(newPassword::answered);
        assertNull(newPassword.error);
        assertTrue(User.getInstance().isSynced());
    }

    /**
     * While a reset link is being checked a dialog shows; with the check held in the stopped
     * queue, recreate must dismiss the first instance's dialog, and after the queue restarts the
     * new instance reaches the reset screen.
     */
    @Test
    public void rotationWhileCheckingResetLinkClosesDialogAndChecksAgain() {
        backend.createUser("turn@test.co", "oldpw1");
        Recorder sent = new Recorder();
        User.getInstance().sendResetLink(app, "turn@test.co", sent);
        TestSupport.waitFor(sent::answered);
        RequestQueue queue = TestSupport.queue();
        // Stopping holds the link check back so the dialog is still showing when recreate runs.
        queue.stop();

        ActivityController<SetupActivity> controller = controller(resetLink("turn@test.co", backend.resetTokenFor("turn@test.co")));
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        controller.recreate();
        // recreate destroys the first instance, and its checking dialog has to close with it.
        assertFalse(checking.isShowing());

        queue.start();
        // controller.get() now returns the recreated instance.
        waitForScreen(controller.get(), ResetPasswordFragment.class);
    }

    /**
     * For sign-in, referral code and new password in turn, the request is held in the stopped
     * queue, the activity is torn down, then the queue restarts: the reply must still take effect
     * on User or the backend, and settle(300) lets any handling against the dead screen run on the
     * main looper.
     */
    @Test
    public void repliesAfterTheScreenIsGoneTouchNothingThere() {
        String ownerCode = backend.createUser("owner@test.co", "pass1");
        backend.createUser("late@test.co", "pass1");
        RequestQueue queue = TestSupport.queue();

        // Sign-in answered after the activity was destroyed.
        ActivityController<SetupActivity> controller = controller(new Intent(app, SetupActivity.class));
        // Stopped after setup, so the form is ready but its request waits in the queue.
        queue.stop();
        submit(controller.get().getFragmentManager().findFragmentByTag(SetupActivity.SIGNIN_TAB_LABEL).getView(),
                R.id.btn_login, "late@test.co", "pass1");
        // The whole teardown runs while the request is still held back.
        controller.pause().stop().destroy();
        queue.start();
        // The sign-in still completes on User although the screen is gone.
        TestSupport.waitFor(() -> User.getInstance().isSynced());
        TestSupport.settle(300);

        // Referral code answered after the activity was destroyed.
        controller = controller(new Intent(app, SetupActivity.class));
        // The referral screen is loaded directly; User is already synced from the first part.
        controller.get().loadReferralScreen();
        waitForScreen(controller.get(), EnterRefCodeFragment.class);
        View screen = screen(controller.get()).getView();
        queue.stop();
        field(screen, R.id.input_referral_code).setText(ownerCode);
        screen.findViewById(R.id.btn_finish).performClick();
        controller.pause().stop().destroy();
        queue.start();
        // The owner's credit on the backend shows the held-back referral request went through
        // after the restart.
        TestSupport.waitFor(() -> account("owner@test.co").get("referrals").getAsInt() == 1);
        TestSupport.settle(300);

        // New password answered after the activity was destroyed.
        Recorder sent = new Recorder();
        User.getInstance().sendResetLink(app, "late@test.co", sent);
        TestSupport.waitFor(sent::answered);
        controller = controller(new Intent(app, SetupActivity.class));
        // The reset screen is opened directly with the backend's token instead of through a link.
        controller.get().loadResetPasswordScreen("late@test.co", backend.resetTokenFor("late@test.co"));
        waitForScreen(controller.get(), ResetPasswordFragment.class);
        queue.stop();
        submit(screen(controller.get()).getView(), R.id.btn_reset, null, "newpw1");
        controller.pause().stop().destroy();
        queue.start();
        // A consumed token proves the password change was applied.
        TestSupport.waitFor(() -> backend.resetTokenFor("late@test.co") == null);
        TestSupport.settle(300);
    }

    /**
     * With the queue stopped no reply ever comes, so each screen's onError is called by hand with
     * a null message, and each form must re-enable its button and close its progress dialog.
     */
    @Test
    public void failuresWithoutMessageEnableTheButtonsAgain() {
        // Stopped before the activity starts, so every request in this test stays queued and no
        // backend reply can race the manual error.
        TestSupport.queue().stop();
        SetupActivity activity = start();
        Fragment login = activity.getFragmentManager().findFragmentByTag(SetupActivity.SIGNIN_TAB_LABEL);
        submit(login.getView(), R.id.btn_login, "a@test.co", "pass1");
        failWithoutMessage(login, NetworkManager.RequestId.PostSignIn, R.id.btn_login);

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        TestSupport.settle(50);
        Fragment signup = activity.getFragmentManager().findFragmentByTag(SetupActivity.REGISTER_TAB_LABEL);
        submit(signup.getView(), R.id.btn_signup, "b@test.co", "pass1");
        failWithoutMessage(signup, NetworkManager.RequestId.PostSignUp, R.id.btn_signup);

        activity.loadForgotPasswordScreen();
        waitForScreen(activity, ForgotPasswordFragment.class);
        submit(screen(activity).getView(), R.id.btn_send_email, "a@test.co", null);
        failWithoutMessage(screen(activity), NetworkManager.RequestId.PostSendResetLink, R.id.btn_send_email);

        // The token is never checked here, since the request is failed by hand.
        activity.loadResetPasswordScreen("a@test.co", "token");
        waitForScreen(activity, ResetPasswordFragment.class);
        submit(screen(activity).getView(), R.id.btn_reset, null, "newpw1");
        failWithoutMessage(screen(activity), NetworkManager.RequestId.PostResetPassword, R.id.btn_reset);

        activity.loadReferralScreen();
        waitForScreen(activity, EnterRefCodeFragment.class);
        // A non-empty code lets the form send its request; an empty one is refused with a toast
        // before sending, as the referral test shows.
        field(screen(activity).getView(), R.id.input_referral_code).setText("ABC123");
        submit(screen(activity).getView(), R.id.btn_finish, null, null);
        failWithoutMessage(screen(activity), NetworkManager.RequestId.PostReferralCode, R.id.btn_finish);
    }

    /**
     * Empty, unknown and own codes get the same toast; the owner's code credits the owner one
     * referral and 1.0, the friend 0.5, marks the friend redeemed and finishes with result_code
     * 24; a later sign-in of the friend finishes at once with 22.
     */
    @Test
    public void referralCodeCreditsBothAccountsOnce() {
        String ownerCode = backend.createUser("owner@test.co", "pass1");
        backend.createUser("friend@test.co", "pass2");
        SetupActivity activity = signedInAt("friend@test.co", "pass2");
        View screen = screen(activity).getView();

        // Both values null, so the referral field is submitted empty.
        submit(screen, R.id.btn_finish, null, null);
        waitForToast(app.getString(R.string.invalid_ref_code_message));
        // getRefId is the signed-in friend's own code, which may not be redeemed.
        for (String bad : new String[]{"NOPE00", User.getInstance().getRefId()}) {
            field(screen, R.id.input_referral_code).setText(bad);
            screen.findViewById(R.id.btn_finish).performClick();
            waitForToast(app.getString(R.string.invalid_ref_code_message));
            assertFalse(activity.isFinishing());
        }

        field(screen, R.id.input_referral_code).setText(ownerCode);
        screen.findViewById(R.id.btn_finish).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(24, resultCode(activity));
        JsonObject owner = account("owner@test.co");
        JsonObject friend = account("friend@test.co");
        assertEquals(1, owner.get("referrals").getAsInt());
        assertEquals(1.0, owner.get("total").getAsDouble(), 0.001);
        assertEquals(0.5, friend.get("total").getAsDouble(), 0.001);
        assertTrue(friend.get("redeem_ref_code").getAsBoolean());

        // Already redeemed: signing in again ends setup at once.
        SetupActivity again = start();
        // The friend's redeem_ref_code is now true, so sign-in ends setup instead of opening the
        // referral screen.
        submit(again.getFragmentManager().findFragmentByTag(SetupActivity.SIGNIN_TAB_LABEL).getView(),
                R.id.btn_login, "friend@test.co", "pass2");
        TestSupport.waitFor(again::isFinishing);
        assertEquals(22, resultCode(again));
    }

    /**
     * An app_invite_ref_code preference prefills the referral field and disables it; skip finishes
     * with result_code 23, removes the preference and credits no one.
     */
    @Test
    public void inviteCodeLocksTheFieldAndSkipEndsSetup() {
        String code = backend.createUser("inviter@test.co", "pass1");
        backend.createUser("guest@test.co", "pass2");
        // Stored before sign-in so the referral screen finds it when it is created.
        Settings.getInstance().setObjectPreference("app_invite_ref_code", code);
        SetupActivity activity = signedInAt("guest@test.co", "pass2");
        EditText input = field(screen(activity).getView(), R.id.input_referral_code);
        assertEquals(code, input.getText().toString());
        assertFalse(input.isEnabled());

        screen(activity).getView().findViewById(R.id.skip).performClick();
        // Checked without waiting: skip finishes synchronously, with no request awaited.
        assertTrue(activity.isFinishing());
        assertEquals(23, resultCode(activity));
        assertFalse(Settings.getInstance().contains("app_invite_ref_code"));
        assertEquals(0, account("inviter@test.co").get("referrals").getAsInt());
    }

    @Test
    public void expiredTokenRefreshesOnceAndRefusedRefreshSignsOut() {
        backend.createUser("token@test.co", "pass1");
        Recorder signIn = new Recorder();
        User.getInstance().signIn(app, "token@test.co", "pass1", signIn);
        TestSupport.waitFor(signIn::answered);

        // A stale access token: two refused requests at once lead to a single refresh, which
        // would otherwise be refused for reusing the refresh token and sign out.
        String signedInToken = User.getInstance().getAccessToken();
        // Keeps the backend's real refresh token and replaces only the access token, so the next
        // requests are refused as unauthorized.
        User.getInstance().updateTokens("stale", account("token@test.co").get("refresh_token").getAsString());
        User.getInstance().getBalance(app, new Recorder());
        User.getInstance().getActions(app, new Recorder());
        TestSupport.waitFor(() -> !"stale".equals(User.getInstance().getAccessToken()));
        // The settle leaves room for a second, duplicate refresh, which would sign out and fail
        // the checks below.
        TestSupport.settle(500);
        assertTrue(User.getInstance().isSynced());
        assertFalse(User.getInstance().isAccessTokenExpired());
        // The refreshed token differs from the first sign-in's token, not only from "stale".
        assertNotEquals(signedInToken, User.getInstance().getAccessToken());
        Recorder balance = new Recorder();
        User.getInstance().getBalance(app, balance);
        TestSupport.waitFor(balance::answered);
        assertNull(balance.error);

        // The server forgets every token: the refresh is refused and the user is signed out.
        backend.reset();
        // Cleared so the next started service is the one the sign-out starts.
        shadowOf(app).clearStartedServices();
        User.getInstance().getBalance(app, new Recorder());
        TestSupport.waitFor(() -> !User.getInstance().isSynced());
        Intent topics = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), topics.getComponent().getClassName());
        assertEquals("unsubscribe", topics.getStringExtra("key"));
        assertTrue(Arrays.asList(topics.getStringArrayExtra("topic")).contains("logged_in"));
    }

    // ---- helpers ----

    private SetupActivity start() {
        return start(new Intent(app, SetupActivity.class));
    }

    private SetupActivity start(Intent intent) {
        return controller(intent).get();
    }

    /**
     * Toasts are reset so waitForToast cannot match one left by an earlier activity; setup() runs
     * create, start, resume and visible.
     */
    private static ActivityController<SetupActivity> controller(Intent intent) {
        ShadowToast.reset();
        return Robolectric.buildActivity(SetupActivity.class, intent).setup();
    }

    /** The screen's request has gone out; its failure without a message ends the wait all the same. */
    private static void failWithoutMessage(Fragment screen, NetworkManager.RequestId requestId, int button) {
        assertFalse(screen.getView().findViewById(button).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((IDataResponseEventListener) screen).onError(requestId, null);
        assertTrue(screen.getView().findViewById(button).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Intent resetLink(String email, String token) {
        // Email and token go in as query parameters of a view intent, the form a tapped reset link
        // arrives in.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://localhost/reset_password?email=" + email + "&token=" + token));
    }

    /** Signs in through the form and waits for the referral screen. */
    private SetupActivity signedInAt(String email, String password) {
        SetupActivity activity = start();
        submit(activity.getFragmentManager().findFragmentByTag(SetupActivity.SIGNIN_TAB_LABEL).getView(),
                R.id.btn_login, email, password);
        waitForScreen(activity, EnterRefCodeFragment.class);
        return activity;
    }

    /** Types the non-null values into the e-mail / password fields and clicks the button. */
    private static void submit(View form, int button, String email, String password) {
        // Clearing toasts first means a later waitForToast only matches a toast caused by this
        // click.
        ShadowToast.reset();
        if (email != null) {
            field(form, R.id.input_email).setText(email);
        }
        if (password != null) {
            field(form, R.id.input_password).setText(password);
        }
        form.findViewById(button).performClick();
    }

    private static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    private static Fragment screen(SetupActivity activity) {
        // main_content holds whichever screen the activity loaded last.
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    private static void waitForScreen(SetupActivity activity, Class<? extends Fragment> type) {
        // The view check matters: the fragment can be found before its view has been created.
        TestSupport.waitFor(() -> type.isInstance(screen(activity)) && screen(activity).getView() != null);
    }

    private static void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int resultCode(SetupActivity activity) {
        // -1 when the result intent has no result_code, which fails any of the equality checks.
        return shadowOf(activity).getResultIntent().getIntExtra("result_code", -1);
    }

    private JsonObject account(String email) {
        // Parses the backend's JSON for one account, read by keys such as total, referrals and
        // refresh_token.
        return new JsonParser().parse(backend.accountJson(email)).getAsJsonObject();
    }

    private boolean noEmulatorPopupShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // True only while the latest alert dialog is open with the no-emulator text; any other
        // dialog does not count.
        return dialog != null && dialog.isShowing() && app.getString(R.string.no_emulator_allowed_message_text)
                .equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    private static LoginResult facebookLogin(String token) {
        // Only the token string varies between calls; the other arguments are fixed or null.
        AccessToken accessToken = new AccessToken(token, "app-id", "user-id", null, null, null, null, null, null);
        return new LoginResult(accessToken, new HashSet<String>(), new HashSet<String>());
    }

    /** Keeps the first answer of a request. */
    private static class Recorder implements IDataResponseEventListener {
        /**
         * done is what waitFor polls through answered; error stays null after a successful reply.
         */
        volatile boolean done;
        volatile String error;

        boolean answered() {
            return done;
        }

        @Override
        public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
            done = true;
        }

        @Override
        public void onError(NetworkManager.RequestId requestId, String errorMsg) {
            // A null message is stored as it is, so a null error alone does not prove success;
            // done tells the cases apart.
            error = errorMsg;
            done = true;
        }
    }
}
