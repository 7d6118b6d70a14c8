/*
 * Runs sign-in and registration: two tabs swap a login and a signup fragment, and buttons start
 * Google or Facebook sign-in. A Google server auth code or a Facebook access token goes to User,
 * which answers through onResponse or onError. Success leads to the referral screen or ends the
 * activity with a result, and failure shows a toast. A reset-password link in the launching or a
 * new intent is verified the same way and opens the reset screen. onSync shows a progress dialog
 * that onSyncSuccess and onSyncFailed dismiss, and both of them also drop the Google and Facebook
 * sessions.
 */
package com.belmetor.money.make.cash.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.analytic.IAnalyticsTracker;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.exception.NotImplementedException;
import com.belmetor.money.make.cash.fragment.EnterRefCodeFragment;
import com.belmetor.money.make.cash.fragment.ForgotPasswordFragment;
import com.belmetor.money.make.cash.fragment.LoginFragment;
import com.belmetor.money.make.cash.fragment.ResetPasswordFragment;
import com.belmetor.money.make.cash.fragment.SignupFragment;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.util.AppUtils;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.DeviceUtils;
import com.belmetor.money.make.cash.util.DialogUtils;
import com.belmetor.money.make.cash.util.LogUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crash.FirebaseCrash;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SetupActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        FacebookCallback<LoginResult>,
        View.OnClickListener, TabLayout.OnTabSelectedListener, IDataResponseEventListener, IAnalyticsTracker {
    // [START declare_auth]
    private FirebaseAuth mAuth;
    // [END declare_auth]

    // [START declare_auth_listener]
    private FirebaseAuth.AuthStateListener mAuthListener;
    // [END declare_auth_listener]


// ******* Facebook Attributes ********
    private CallbackManager mCallbackManager;   // Facebook
// ************************************

// ******* Google Attributes **********
    private GoogleApiClient mGoogleApiClient;
// ************************************

    public static final String TAG = "SetupActivity";
    /**
     * Tab restored from the saved position, either in setupTabs or in onRestoreInstanceState.
     */
    TabLayout.Tab selectedTab;

    public static final String SELECTED_TAB_LABEL = "SELECTED_TAB";
    public static final String REGISTER_TAB_LABEL = "REGISTER";
    public static final String SIGNIN_TAB_LABEL = "SIGN IN";
    // Request code of the Google sign-in intent
    private static final int GET_AUTH_CODE = 8;
    // Request code of the READ_PHONE_STATE permission request
    private static final int REQUEST_READ_PRIVILEGED_PHONE_STATE = 7;
    // Result code handed back when the referral code is already redeemed
    private static final int RESULT_REFERRAL = 22;
    public enum AuthMethod {Form, Google, Facebook};

    /**
     * True when the current intent carried a reset-password link; set by processIntent from
     * onCreate and onNewIntent.
     */
    public boolean isRunningByIntent = false;

    /**
     * One dialog for the whole activity, shown by onSync and hidden or dismissed by updateUI,
     * onSyncSuccess, onSyncFailed and onDestroy.
     */
    ProgressDialog progressDialog;

    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.google_sign_in_button) SignInButton googleSignInButton;
    @BindView(R.id.facebook_sign_in_button) LoginButton FBsignInButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        ButterKnife.bind(this);

        setupTabs(savedInstanceState);

        progressDialog = new ProgressDialog(this);

// ******* Google Sign In Button ******
        initializeGoogleSignIn();
// *******Facebook Sign In Button ******
        initializeFacebookSignIn();

        // Runs after progressDialog exists, since a reset link calls onSync, which shows that
        // dialog.
        isRunningByIntent = processIntent(getIntent());

    }

    @Override
    public void onStart() {
        // mAuth and mAuthListener are created in onCreate by initializeFacebookSignIn, which must
        // run first; each start adds the listener and onStop removes it.
        super.onStart();

// ****** Facebook *************
        mAuth.addAuthStateListener(mAuthListener);
// *****************************
    }

    @Override
    public void onStop() {
        super.onStop();

// ****** Facebook *************
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
// *****************************
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak this activity's window; a recreated activity shows
        // its own again when it runs the reset link once more.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        if (savedInstanceState.containsKey(SELECTED_TAB_LABEL)) {
            // Only the Tab reference is kept here; setupTabs already selected the saved position
            // during onCreate.
            selectedTab = tabLayout.getTabAt(savedInstanceState.getInt(SELECTED_TAB_LABEL));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Position 0 is sign in and 1 is register, in the order setupTabs adds them.
        outState.putInt(SELECTED_TAB_LABEL, tabLayout.getSelectedTabPosition());
        super.onSaveInstanceState(outState);
    }

    /* ************************************************ Google Sign In ********************************************* */
    private void initializeGoogleSignIn() {
        // When Play services are missing, mGoogleApiClient is never built and stays null, so later
        // Google calls must check availability first, as revokeAccess does.
        if(!DeviceUtils.isGooglePlayServicesAvailable()) {
            googleSignInButton.setVisibility(View.GONE);
        } else {
            // Button listeners
            googleSignInButton.setOnClickListener(this);
            setGooglePlusButtonText(getString(R.string.sign_in_google_text));

            // Configure sign-in to request offline access to the user's ID, basic
            // profile, and Google ID Token.
            String serverClientId = getString(R.string.server_client_id);
            // The server auth code requested here for the server client id is what
            // onActivityResult reads from the account and passes to sendAuthCodeToServer.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                    .requestServerAuthCode(serverClientId)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * Changes the Google button's label by finding its first TextView child; only that child is
     * changed, and the loop stops there. Its left padding becomes 0, and its right and bottom
     * padding take the view's compound padding values.
     */
    protected void setGooglePlusButtonText(String buttonText) {
        for (int i = 0; i < googleSignInButton.getChildCount(); i++) {
            View v = googleSignInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView mTextView = (TextView) v;
                mTextView.setText(buttonText);
                mTextView.setPadding(0, mTextView.getPaddingTop(), mTextView.getCompoundPaddingRight(), mTextView.getCompoundPaddingBottom());
                return;
            }
        }
    }

    /**
     * The chooser's answer returns to onActivityResult under GET_AUTH_CODE.
     */
    private void getGoogleAuthCode() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, GET_AUTH_CODE);
    }

    private void signOut() {
        if(mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            LogUtil.d("signOut:onResult:" + status);
                            updateUI(false);
                        }
                    });
        }
    }

    private void revokeAccess() {
        // The availability check comes first, so short-circuiting keeps a null mGoogleApiClient
        // from being touched; the Facebook logout below runs in every case.
        if(DeviceUtils.isGooglePlayServicesAvailable() && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            LogUtil.d("revokeAccess:onResult:" + status);
                            updateUI(false);
                        }
                    });
        }

        LoginManager.getInstance().logOut();
    }

    // **** End of Google Sign In****

    // *****Facebook sign In ********
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == GET_AUTH_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result or a failed sign-in clears the dialog and shows the generic error
            // toast.
            if (result != null && result.isSuccess()) {
                LogUtil.d("onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());
                GoogleSignInAccount acct = result.getSignInAccount();
                String authCode = acct.getServerAuthCode();
                sendAuthCodeToServer(authCode, AuthMethod.Google);
            } else {
                updateUI(false);
                onSyncFailed(getString(R.string.something_happened_error));
            }
        } else if (requestCode == Constants.RC_GET_FACEBOOK_AUTH_CODE && mCallbackManager != null){
            // The callback manager hands the login result to this activity's onSuccess, onCancel
            // or onError, as registered in initializeFacebookSignIn.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        FirebaseCrash.report(new Exception("onConnectionFailed(): " + connectionResult.getErrorMessage()));
        LogUtil.e("onConnectionFailed:" + connectionResult);
    }

    private void updateUI(boolean signedIn) {
        // hide keeps the dialog for reuse by the next onSync; the Google button is shown or hidden
        // only when Play services exist, and otherwise stays GONE from initializeGoogleSignIn.
        progressDialog.hide();
        if(DeviceUtils.isGooglePlayServicesAvailable())
            googleSignInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);

        FBsignInButton.setVisibility(signedIn ? View.GONE : View.VISIBLE);
    }

    private void sendAuthCodeToServer(String authCode, AuthMethod authMethod) {
        // Replies come back through onResponse or onError because this activity is passed as the
        // listener; AuthMethod.Form matches no case and sends nothing.
        switch (authMethod) {
            case Google:
                User.getInstance().signInWithGoogle(this, authCode, this);
                break;
            case Facebook:
                User.getInstance().signInWithFacebook(this, authCode, this);
                break;

        }
    }

    // *************************** Login & Forgot password Fragments Callbacks **************************
    public void loadForgotPasswordScreen() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Uses add rather than replace, with a back-stack entry, so onBackPressed pops it and the
        // screen beneath reappears; commitAllowingStateLoss lets the commit run after state was
        // saved, at the cost of losing it on recreation.
        fragmentTransaction.add(R.id.main_content, ForgotPasswordFragment.newInstance())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void loadReferralScreen() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // No back-stack entry is made, so Back from the referral screen leaves the activity
        // instead of returning to an earlier fragment.
        fragmentTransaction.replace(R.id.main_content, EnterRefCodeFragment.newInstance())
                .commitAllowingStateLoss();
    }

    public void loadResetPasswordScreen(String email, String token) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment resetPassFrag = ResetPasswordFragment.newInstance(email, token);

        // Receives the email and token parsed from the verify-token reply in onResponse.
        fragmentTransaction.replace(R.id.main_content, resetPassFrag).commitAllowingStateLoss();
    }

    public void onFinishSetupProcess(int resultCode) {

        Bundle conData = new Bundle();
        // The caller reads the outcome from the result_code extra; the activity result itself is
        // always RESULT_OK.
        conData.putInt("result_code", resultCode);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onError(NetworkManager.RequestId requestId, String errorMsg) {
        // A late reply to a destroyed activity (e.g. after a rotation) touches none of its views.
        if(!getSupportFragmentManager().isDestroyed()) {
            onSyncFailed(errorMsg);

            switch (requestId) {
                case PostFacebookSignIn:
                case PostGoogleSignIn:
                    // StringUtils.startsWith treats a null message as no match; when neither
                    // prefix matches, control falls through to default and nothing beyond
                    // onSyncFailed happens.
                    if(StringUtils.startsWith(errorMsg, "Please grant security permission")) {
                        handleDeviceWithFakeId(errorMsg);
                        break;
                    } else if(StringUtils.startsWith(errorMsg, "Unauthorized device")) {
                        DialogUtils.showNoEmulatorAllowedPopup(SetupActivity.this);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public void handleDeviceWithFakeId(String errorMsg) {
        // When checkForPermission returns false, the error goes through onSyncFailed; otherwise
        // the hardware id is read right away. The request code passed here matches the case in
        // onRequestPermissionsResult, where a later grant also leads to handleHardwareDeviceId.
        if(!AppUtils.checkForPermission(SetupActivity.this, Manifest.permission.READ_PHONE_STATE, REQUEST_READ_PRIVILEGED_PHONE_STATE)) {
            onSyncFailed(errorMsg);
        } else {
            handleHardwareDeviceId();
        }
    }

    private void handleHardwareDeviceId() {
        String deviceId = DeviceUtils.getHardwareDeviceId();
        if (deviceId == null) {
            DialogUtils.showNoEmulatorAllowedPopup(this);
        } else {
            // Example: an id of "0", or any id ending in fifteen zeros, shows the no-emulator
            // popup; any other non-null id is stored through DeviceUtils.setDeviceId.
            if (StringUtils.equals(deviceId, "0") || StringUtils.endsWith(deviceId, "000000000000000")) {
                DialogUtils.showNoEmulatorAllowedPopup(this);
            } else {
                DeviceUtils.setDeviceId(deviceId);
            }
        }
    }

    public void onSync() {
        LogUtil.d( "sync");
        // Set to indeterminate; the same dialog serves Google, Facebook and reset-token requests.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.auth_message));
        progressDialog.show();
    }

    public void onSyncSuccess() {
        // Dismissal is skipped while finishing; onDestroy dismisses the dialog anyway.
        if(!isFinishing())
            progressDialog.dismiss();
        revokeAccess();
        updateUI(true);
    }

    public void onSyncFailed(String errorMsg) {
        if(!isFinishing())
            progressDialog.dismiss();

        // Both outcomes revoke Google access and log out of Facebook, so the next sign-in starts
        // without the previous session; a null message skips the toast.
        revokeAccess();
        updateUI(false);

        if(errorMsg != null)
            AppUtils.showToast(SetupActivity.this, errorMsg, Toast.LENGTH_LONG);
    }

    private void initializeFacebookSignIn() {
        // Set button click listeners
        FBsignInButton.setOnClickListener(this);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // [START auth_state_listener]
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Only logs the signed-in state; onStart and onStop attach and detach this
                // listener.
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    LogUtil.d("onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    LogUtil.d("onAuthStateChanged:signed_out");
                }
            }
        };
        // [END auth_state_listener]

        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();

        // Callback registration
        FBsignInButton.setReadPermissions("email", "public_profile");
        // Facebook login results reach onSuccess, onCancel and onError only after onActivityResult
        // forwards them to mCallbackManager.
        FBsignInButton.registerCallback(mCallbackManager, this);

        // Starts with no Facebook session, so a session from an earlier run is not reused.
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        LogUtil.d("facebook:onSuccess");
        onSync();
        // The Facebook access token string goes to the server in place of an auth code.
        sendAuthCodeToServer(loginResult.getAccessToken().getToken(), AuthMethod.Facebook);
    }

    @Override
    public void onCancel() {
        LogUtil.d("facebook:onCancel");
        // A cancelled or failed Facebook login also signs out of Firebase Auth.
        mAuth.signOut();
    }

    @Override
    public void onError(FacebookException error) {
        LogUtil.d("facebook:onError " + error.toString());

        mAuth.signOut();
    }


    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        // update the UI; not once the activity is finishing or, after a rotation, destroyed
        if(!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
            // Both sign-in replies end the same way: if the referral code is not yet redeemed, the
            // referral screen replaces the content; otherwise the activity finishes with
            // RESULT_REFERRAL in its result extras.
            switch (requestId) {
                case PostFacebookSignIn:
                case PostGoogleSignIn:
                    onSyncSuccess();
                    if (!User.getInstance().isRefCodeRedeemed()) {
                        loadReferralScreen();
                    } else {
                        onFinishSetupProcess(RESULT_REFERRAL);
                    }
                    sendEvent(null, (requestId == NetworkManager.RequestId.PostFacebookSignIn)?"Facebook":"Google sign in succeed", null);
                    break;

                case PostVerifyToken:
                    onSyncSuccess();
                    // Each value's text carries a prefix; for example, "email:ann" and "token:xyz"
                    // give email "ann" and token "xyz" for the reset screen. The list must hold at
                    // least two values.
                    loadResetPasswordScreen(StringUtils.substringAfter(values.get(0).toString(), "email:"), StringUtils.substringAfter(values.get(1).toString(), "token:"));
                    break;

                default:
                    throw new NotImplementedException();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i("SetupActivity - onNewIntent()");
        // The running activity receives a new link, which is parsed from this intent and starts
        // another verify request.
        isRunningByIntent = processIntent(intent);
    }

    private boolean processIntent(Intent intent) {
        String scheme = intent.getScheme();
        // A null scheme means the intent carries no URI with a scheme, as in a normal launch.
        if(scheme != null) {
            String url = intent.getData().toString();

            if (url.contains("/reset_password?email=")) {
                // Example: "...reset_password?email=ann&token=xyz" gives email "ann" (the text
                // between "email=" and "&token") and token "xyz" (all text after "token="). The
                // dialog stays up until the verify reply reaches onResponse or onError.
                String email = StringUtils.substringBefore(StringUtils.substringAfter(url, "email="), "&token");
                String token = StringUtils.substringAfter(url, "token=");
                User.getInstance().verifyResetToken(this, email, token, this);
                onSync();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_sign_in_button:
                sendEvent(null, "Google sign is pressed", null);
                // The chooser result arrives in onActivityResult; the dialog shown next stays up
                // until that result or the server reply.
                getGoogleAuthCode();
                onSync();
                break;

            case R.id.facebook_sign_in_button:
                // Only the event is sent here; the login itself runs through the callback
                // registered on the button.
                sendEvent(null, "Facebook sign is pressed", null);
                break;

        }
    }

    // ******************   Tabs Section ***********************

    private void setupTabs(Bundle savedInstanceState) {
        TabLayout.Tab signinTab = tabLayout.newTab();
        signinTab.setText(getString(R.string.signin));
        signinTab.setTag(SIGNIN_TAB_LABEL);
        tabLayout.addTab(signinTab);

        TabLayout.Tab registrationTab = tabLayout.newTab();
        registrationTab.setText(getString(R.string.signup));
        registrationTab.setTag(REGISTER_TAB_LABEL);
        tabLayout.addTab(registrationTab);

        // The listener is attached after both tabs are added, so the automatic selection of the
        // first added tab does not reach it; a fresh start therefore calls onTabSelected directly
        // below.
        tabLayout.addOnTabSelectedListener(this);

        if(savedInstanceState != null && savedInstanceState.containsKey(SELECTED_TAB_LABEL)) {
            selectedTab = tabLayout.getTabAt(savedInstanceState.getInt(SELECTED_TAB_LABEL));
            // If the saved tab is not already selected, selecting it calls onTabSelected, which
            // places its fragment.
            selectedTab.select();
        }
        else
            onTabSelected(signinTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = null;
        // The tags set in setupTabs choose the fragment; a tab with any other tag leaves fragment
        // null, and nothing is committed.
        switch (tab.getTag().toString()) {
            case SIGNIN_TAB_LABEL:
                fragment = LoginFragment.newInstance();
                break;
            case REGISTER_TAB_LABEL:
                fragment = SignupFragment.newInstance();
                break;
        }


        // If a fragment with this tab's tag is already present, the existing one is kept instead
        // of adding a new instance.
        if(fragment != null && fragmentManager.findFragmentByTag(tab.getTag().toString()) == null) {
            fragmentTransaction.replace(R.id.fragment_content, fragment, tab.getTag().toString()).commit();
        }
        sendEvent(null, tab.getText().toString() + " tab is pressed", null);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void sendEvent(String category, String action, String label) {
    }

    @Override
    public void onBackPressed() {
        // Pops fragments pushed to the back stack, such as the forgot-password screen, before Back
        // can leave the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard() {
        // Falls back to the decor root view when nothing has focus, so a window token is still
        // available.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView().getRootView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the phone-state request is handled here: a grant reads the hardware id, and a
        // refusal or empty result shows the grant-permission popup.
        switch (requestCode) {
            case REQUEST_READ_PRIVILEGED_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // We got the permission to get the phoneState
                    handleHardwareDeviceId();
                } else {
                    // Permission denied, ask the user to grant it
                    DialogUtils.showGrantPhonePermissionPopup(this);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
