/*
 * Setup screen that sends a password-reset email. sendEmail validates the address, disables the
 * button, shows progress and calls User.sendResetLink, which answers through onResponse or
 * onError. On success, the server's message is shown as a toast, and the form is replaced by
 * confirmation text naming the address, with the button relabeled for resending. On failure, the
 * error message, if any, is shown and the button is enabled again. Typed email text is kept across
 * recreation, and back is passed to the activity.
 */
package com.belmetor.money.make.cash.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.TextUtils;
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
import com.belmetor.money.make.cash.util.LogUtil;

import java.util.List;

public class ForgotPasswordFragment extends Fragment
        implements IDataResponseEventListener, View.OnClickListener {
    private static final String TAG = "ForgotPasswordFragment";

    /**
     * This is the saved-state key for the typed email, written in onSaveInstanceState and read in
     * onCreateView.
     */
    public static final String KEY_EMAIL_TEXT = "emailText";

    @BindView(R.id.title) TextView _titleText;
    @BindView(R.id.sent_text) TextView _sentText;
    @BindView(R.id.text_input_email_layout) TextInputLayout _inputEmailLayout;
    @BindView(R.id.input_email) EditText _emailText;
    @BindView(R.id.btn_send_email) Button _sendEmailBtn;
    @BindView(R.id.back) TextView _back;

    private String mEmail;

    private Unbinder unbinder;

    ProgressDialog progressDialog;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // A new progress dialog is made for each view, tied to the current activity.
        progressDialog = new ProgressDialog(getActivity());
        unbinder = ButterKnife.bind(this, view);

        // restore previously entered data
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_EMAIL_TEXT)) {
            String email = savedInstanceState.getString(KEY_EMAIL_TEXT);
            _emailText.setText(email);
        }

        // handle for buttons/widgets
        _back.setOnClickListener(this);
        _sendEmailBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (_emailText != null && !_emailText.getText().toString().isEmpty()) {
            outState.putString(KEY_EMAIL_TEXT, _emailText.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed before the views are unbound so it does not outlive the view.
        progressDialog.dismiss();
        unbinder.unbind();
    }

    public void sendEmail() {

        LogUtil.d("SendEmail");

        if (!validate()) {
            // The null means no toast is shown; only the field error set by validate tells the
            // user what is wrong.
            onSendEmailFailed(null);
            return;
        }

        _sendEmailBtn.requestFocus();
        _sendEmailBtn.setEnabled(false);

        // Hide keyboard if opened
        ((SetupActivity) getActivity()).hideKeyboard();

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.processing_message));
        progressDialog.show();

        // The address is kept so the success text names the address that was submitted, even if
        // the field changes while the request is pending.
        mEmail = _emailText.getText().toString();

        User.getInstance().sendResetLink(getActivity(), mEmail, this);
    }

    public void onSendEmailSuccess() {

        progressDialog.dismiss();
        _sendEmailBtn.setEnabled(true);
        _titleText.setText(getString(R.string.reset_link_sent_title_text));
        _titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email, 0, 0, 0);
        // The input is hidden but keeps its text, so pressing the relabeled button runs sendEmail
        // again with the same address.
        _inputEmailLayout.setVisibility(View.GONE);
        _sentText.setVisibility(View.VISIBLE);
        // From Android N, fromHtml takes a flags argument, and 0 is the legacy mode; older
        // versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            _sentText.setText(Html.fromHtml(getString(R.string.reset_link_sent_message_text,
                    TextUtils.htmlEncode(mEmail)), 0));
        } else {
            _sentText.setText(Html.fromHtml(getString(R.string.reset_link_sent_message_text,
                    TextUtils.htmlEncode(mEmail))));
        }
        _sendEmailBtn.setText(getString(R.string.resend_email_btn_text));
    }

    public void onSendEmailFailed(String errorMsg) {
        if (errorMsg != null) {
            AppUtils.showToast(getActivity(), errorMsg, Toast.LENGTH_LONG);
        }
        progressDialog.dismiss();
        _sendEmailBtn.setEnabled(true);
    }

    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(getString(R.string.invalid_email_message));
            valid = false;
        } else {
            _emailText.setError(null);
        }
        return valid;
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        if (getActivity() == null || !isAdded())
            return;

        // The first element is cast to String, so a success result must start with a text message.
        AppUtils.showToast(getActivity(), (String) values.get(0), Toast.LENGTH_LONG);
        onSendEmailSuccess();
    }

    @Override
    public void onError(NetworkManager.RequestId requestId , String errorMsg) {
        if (getActivity() == null || !isAdded())
            return;

        // A null message shows no toast but still enables the button again.
        onSendEmailFailed(errorMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_email:
                sendEmail();
                break;

            case R.id.back:
                // Back is handed to the activity, which decides where the setup flow returns to.
                getActivity().onBackPressed();
                break;
        }
    }

}
