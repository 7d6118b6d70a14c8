/*
 * Sign-in screen shown inside SetupActivity: it checks an email and a 4-to-10-character password,
 * then signs in through the User singleton with this fragment as the listener. onCreateView
 * inflates the layout, binds the views with ButterKnife, restores any typed email and password
 * from saved state and sends both clickable views to onClick. login shows an indeterminate
 * progress dialog and disables the button until onResponse or onError clears it. After a
 * successful sign-in, the referral screen loads if the user's referral code is not yet redeemed;
 * otherwise setup finishes with the logged-in result code.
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
import android.widget.TextView;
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

public class LoginFragment extends Fragment
    implements IDataResponseEventListener, View.OnClickListener {

  /**
   * Bundle keys shared by onSaveInstanceState, which writes them, and onCreateView, which reads
   * them back.
   */
  public static final String KEY_EMAIL_TEXT = "emailText";
  public static final String KEY_PASSWORD_TEXT = "passwordText";
  private static final String TAG = "LoginActivity";
  @BindView(R.id.input_email) EditText _emailText;
  @BindView(R.id.input_password) EditText _passwordText;
  @BindView(R.id.forgotPass) TextView _forgotPasswordText;
  @BindView(R.id.btn_login) Button _loginButton;
  /**
   * Created once per view in onCreateView, shown while a sign-in is pending and dismissed on
   * either callback and in onDestroyView.
   */
  ProgressDialog progressDialog;
  /**
   * Result of ButterKnife.bind, released in onDestroyView after the progress dialog is dismissed.
   */
  private Unbinder unbinder;

  public static LoginFragment newInstance() {
    return new LoginFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_signin_layout, container, false);

    progressDialog = new ProgressDialog(getActivity());

    unbinder = ButterKnife.bind(this, view);

    // Only keys that onSaveInstanceState wrote are restored, so a field that was empty stays
    // empty.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(KEY_EMAIL_TEXT)) {
        String email = savedInstanceState.getString(KEY_EMAIL_TEXT);
        _emailText.setText(email);
      }
      if (savedInstanceState.containsKey(KEY_PASSWORD_TEXT)) {
        String password = savedInstanceState.getString(KEY_PASSWORD_TEXT);
        _passwordText.setText(password);
      }
    }

    _loginButton.setOnClickListener(this);
    _forgotPasswordText.setOnClickListener(this);

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Empty text is not saved; the null checks cover a save after unbind has cleared the bound
    // views.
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
    progressDialog.dismiss();
    unbinder.unbind();
  }

  public void login() {
    LogUtil.d("Login");
    // Invalid input gets only the field errors set by validate; passing null means no toast.
    if (!validate()) {
      onLoginFailed(null);
      return;
    } else {
      // The button is disabled so a second tap cannot start another sign-in while one is pending;
      // onLoginSuccess or onLoginFailed turns it back on.
      _loginButton.requestFocus();
      _loginButton.setEnabled(false);
      ((SetupActivity) getActivity()).hideKeyboard();

      progressDialog.setIndeterminate(true);
      progressDialog.setMessage(getString(R.string.auth_message));
      progressDialog.show();

      String email = _emailText.getText().toString();
      String password = _passwordText.getText().toString();

      // The outcome returns through this fragment's onResponse or onError.
      User.getInstance().signIn(getActivity(), email, password, this);
    }
  }

  public void onLoginSuccess() {
    progressDialog.dismiss();
    _loginButton.setEnabled(true);
  }

  public void onLoginFailed(String errorMsg) {
    if (errorMsg != null) {
      AppUtils.showToast(getActivity(), errorMsg, Toast.LENGTH_LONG);
    }
    progressDialog.dismiss();
    _loginButton.setEnabled(true);
  }

  /**
   * Both fields are always checked, each getting an error or having it cleared, so both messages
   * can show at once. Example: a valid email with password "abc" fails only on the password, since
   * 3 is under 4; an 11-character password fails as well, being over 10.
   */
  public boolean validate() {
    boolean valid = true;

    String email = _emailText.getText().toString();
    String password = _passwordText.getText().toString();

    if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      _emailText.setError(getString(R.string.invalid_email_message));
      valid = false;
    } else {
      _emailText.setError(null);
    }

    // Accepted length is 4 to 10 characters inclusive; the empty check is covered by the minimum
    // too.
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
    onLoginSuccess();
    // Users whose referral code is not yet redeemed go to the referral screen before setup can
    // finish.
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
      onLoginFailed(errorMsg);
      switch (requestId) {
        case PostSignIn:
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The login button starts sign-in; the forgot-password text asks the activity for its reset
    // screen.
    switch (v.getId()) {
      case R.id.btn_login:
        login();
        break;
      case R.id.forgotPass:
        ((SetupActivity) getActivity()).loadForgotPasswordScreen();
        break;
    }
  }
}
