/*
 * Registration screen: it checks the email and password on the device, then disables the button,
 * shows a progress dialog and hands the credentials to User's signUp with itself as the listener.
 * The reply comes back through onResponse or onError, and both do nothing once the fragment is
 * detached. On success the host is sent to the referral screen or told that setup is finished. On
 * failure the button is enabled again and any message is toasted. Text typed into the fields
 * survives recreation through the saved-state bundle, and the dialog and view bindings are
 * released in onDestroyView.
 */
package com.belmetor.money.make.cash.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmetor.money.make.cash.R;
import com.belmetor.money.make.cash.activity.SetupActivity;
import com.belmetor.money.make.cash.entity.User;
import com.belmetor.money.make.cash.listener.IDataResponseEventListener;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.util.AppUtils;
import com.belmetor.money.make.cash.util.Constants;
import com.belmetor.money.make.cash.util.LogUtil;

import java.util.List;

/**
 * Registration screen with the same field rules as the sign-in screen. It casts its activity to
 * SetupActivity, so it must be hosted there.
 */
public class SignupFragment extends Fragment
    implements IDataResponseEventListener, View.OnClickListener {

  /**
   * Bundle keys for the typed text. An empty field is never saved, so on restore its key is absent
   * and the field stays blank.
   */
  public static final String KEY_EMAIL_TEXT = "emailText";
  public static final String KEY_PASSWORD_TEXT = "passwordText";
  private static final String TAG = "SignupFragment";
  @BindView(R.id.input_email) EditText _emailText;
  @BindView(R.id.input_password) EditText _passwordText;
  @BindView(R.id.btn_signup) Button _signupButton;
  ProgressDialog progressDialog;
  private Unbinder unbinder;

  public static SignupFragment newInstance() {
    return new SignupFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_signup_layout, container, false);

    // One dialog per view, reused by every submission and dismissed in onDestroyView.
    progressDialog = new ProgressDialog(getActivity());

    // Must run before any bound field is touched below, because the fields are null until bound.
    unbinder = ButterKnife.bind(this, view);

    // The bundle is null on first creation, so nothing is restored then.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(KEY_EMAIL_TEXT)) {
        _emailText.setText(savedInstanceState.getString(KEY_EMAIL_TEXT));
      }
      if (savedInstanceState.containsKey(KEY_PASSWORD_TEXT)) {
        _passwordText.setText(savedInstanceState.getString(KEY_PASSWORD_TEXT));
      }
    }

    _signupButton.setOnClickListener(this);

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The null checks cover calls made while the views are unbound, before binding or after
    // onDestroyView's unbind.
    if (_emailText != null && !_emailText.getText().toString().isEmpty()) {
      outState.putString(KEY_EMAIL_TEXT, _emailText.getText().toString());
    }
    if (_passwordText != null && !_passwordText.getText().toString().isEmpty()) {
      outState.putString(KEY_PASSWORD_TEXT, _passwordText.getText().toString());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dismissed before unbinding, so a dialog left open by a pending request does not outlive the
    // view.
    progressDialog.dismiss();
    unbinder.unbind();
  }

  public void signup() {
    LogUtil.d("Signup");
    if (!validate()) {
      // validate has already put the error markers on the fields, so no toast is shown.
      onSignupFailed(null);
      return;
    }

    // Moves focus off the text fields before the keyboard is hidden.
    _signupButton.requestFocus();
    // Disabled until onSignupSuccess or onSignupFailed, which blocks double submission.
    _signupButton.setEnabled(false);
    ((SetupActivity) getActivity()).hideKeyboard();

    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(getString(R.string.auth_message));
    progressDialog.show();

    String email = _emailText.getText().toString();
    String password = _passwordText.getText().toString();

    // Returns at once. The outcome arrives later through onResponse or onError on this fragment.
    User.getInstance().signUp(getActivity(), email, password, this);
  }

  public void onSignupSuccess() {
    progressDialog.dismiss();
    _signupButton.setEnabled(true);
  }

  public void onSignupFailed(String errorMsg) {
    if (errorMsg != null) {
      AppUtils.showToast(getActivity(), errorMsg, Toast.LENGTH_LONG);
    }
    progressDialog.dismiss();
    _signupButton.setEnabled(true);
  }

  public boolean validate() {
    boolean valid = true;

    String email = _emailText.getText().toString();
    String password = _passwordText.getText().toString();

    // Each check sets or clears its field's own marker, so one pass flags both fields and clears
    // markers left by an earlier attempt.
    if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      _emailText.setError(getString(R.string.invalid_email_message));
      valid = false;
    } else {
      _emailText.setError(null);
    }

    // Same rule as sign-in: 4 to 10 characters inclusive.
    if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
      _passwordText.setError(getString(R.string.invalid_password_message));
      valid = false;
    } else {
      _passwordText.setError(null);
    }

    return valid;
  }

  @Override
  public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
    // Nothing happens once the fragment is detached; its views are unbound by then.
    if (getActivity() == null || !isAdded()) {
      return;
    }
    // The list of values is not read. Success only closes the dialog and picks the next screen.
    onSignupSuccess();
    // A new account goes to the referral screen unless its code is already redeemed.
    if (!User.getInstance().isRefCodeRedeemed()) {
      ((SetupActivity) getActivity()).loadReferralScreen();
    } else {
      ((SetupActivity) getActivity()).onFinishSetupProcess(Constants.LOGGED_IN_CODE_RESULT);
    }
  }

  @Override
  public void onError(NetworkManager.RequestId requestId, String errorMsg) {
    // Nothing happens once the fragment is detached. A null message shows no toast.
    if (getActivity() != null && isAdded()) {
      onSignupFailed(errorMsg);
    }
  }

  /**
   * Only the signup button is registered, so any other id is ignored.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_signup:
        signup();
        break;
    }
  }
}
