/*
 * Lets a user choose a new password for the email and reset token given to newInstance, as a
 * framework fragment hosted by SetupActivity. A tap on the reset button checks the length,
 * disables the button, shows a progress dialog and hands the request to User with this fragment as
 * the listener. onResponse or onError then dismisses the dialog and enables the button again. On
 * success the host's setup process is finished with the reset result and the setup screen is
 * started anew. Cancel sends a back press to the host.
 */
package com.belmetor.money.make.cash.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

public class ResetPasswordFragment extends Fragment implements IDataResponseEventListener, View.OnClickListener {
    private static final String TAG = "ResetPasswordFragment";

    @BindView(R.id.input_password)
    EditText _passwordText;
    @BindView(R.id.btn_reset)
    Button _resetBtn;
    @BindView(R.id.cancel)
    TextView _cancel;
    /**
     * Argument keys: newInstance writes them and onCreateView reads them back.
     */
    private static String EXTRA_EMAIL = "email";
    private static String EXTRA_TOKEN = "token";
    ProgressDialog progressDialog;
    private Unbinder unbinder;
    private String mEmail;
    private String mToken;

    public static ResetPasswordFragment newInstance(String email, String token) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL, email);
        args.putString(EXTRA_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // A new dialog is made for each view; onDestroyView dismisses it so it does not stay on
        // screen after the view is gone.
        progressDialog = new ProgressDialog(getActivity());
        unbinder = ButterKnife.bind(this, view);

        _resetBtn.setOnClickListener(this);
        _cancel.setOnClickListener(this);

        // Read from the arguments set in newInstance, which the fragment keeps when it is
        // recreated, so email and token stay available.
        mEmail = getArguments().getString(EXTRA_EMAIL);
        mToken = getArguments().getString(EXTRA_TOKEN);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
        unbinder.unbind();
    }

    public void resetPassword() {
        LogUtil.d("ResetPassword");

        // A failed check passes no message, so no toast appears; the field's own error explains
        // it, and the dialog and button are reset though never changed.
        if (!validate()) {
            onResetPasswordFailed(null);
            return;
        }

        _resetBtn.requestFocus();
        // Disabled so a second tap cannot send another request while one runs; both outcome
        // methods enable it again.
        _resetBtn.setEnabled(false);

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        String password = _passwordText.getText().toString();
        // Passes this fragment as the listener, so the reply arrives in onResponse or onError.
        User.getInstance().resetPassword(getActivity(), mEmail, mToken, password, this);
    }

    public void onResetPasswordSuccess() {
        progressDialog.dismiss();
        _resetBtn.setEnabled(true);
    }

    public void onResetPasswordFailed(String errorMsg) {
        if (errorMsg != null) {
            AppUtils.showToast(getActivity(), errorMsg, Toast.LENGTH_LONG);
        }
        progressDialog.dismiss();
        _resetBtn.setEnabled(true);
    }

    public boolean validate() {
        boolean valid = true;

        String password = _passwordText.getText().toString();

        // Only the length is checked, from 4 to 10 inclusive, whatever the message says about
        // characters. "abc" fails, "abcd" and ten letters pass, eleven fail; an empty field also
        // falls below 4.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            _passwordText.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            // Clears an error left from an earlier failed attempt.
            _passwordText.setError(null);
        }

        return valid;
    }

    @Override
    public void onResponse(final NetworkManager.RequestId requestId, List<?> values) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Expects the first value to be the reply's message String; the cast fails for any other
        // type.
        AppUtils.showToast(getActivity(), (String) values.get(0), Toast.LENGTH_LONG);
        onResetPasswordSuccess();
        // Setup opens again without the used reset link, so the user signs in with the new password.
        Intent intent = new Intent(getActivity(), SetupActivity.class);
        ((SetupActivity) getActivity()).onFinishSetupProcess(Constants.RESET_PASSWORD_CODE_RESULT);
        // The started activity gets a plain intent without email or token, and its result comes
        // back under RC_SETUP_TOKEN.
        startActivityForResult(intent, Constants.RC_SETUP_TOKEN);
    }

    @Override public void onError(final NetworkManager.RequestId requestId, String errorMsg) {
        // Skipped once the fragment is detached. An error without a message shows no toast but
        // still enables the button again.
        if (getActivity() != null && isAdded()) {
            onResetPasswordFailed(errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves both the reset button and the cancel text, so it dispatches by view
        // id. Cancel needs a SetupActivity host for its cast.
        switch (v.getId()) {
            case R.id.btn_reset:
                resetPassword();
                break;
            case R.id.cancel:
                ((SetupActivity) getActivity()).onBackPressed();
                break;
            default:
                break;
        }
    }
}
