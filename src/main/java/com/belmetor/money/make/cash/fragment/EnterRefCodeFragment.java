/*
 * Setup step where the user enters a referral code or skips it. A code saved from an app invite
 * fills the field and locks it. sendCode validates the code, disables the button, shows progress
 * and calls User.sendReferralCode, which answers through onResponse or onError. On success, the
 * code is marked as redeemed, the stored invite code is deleted, and SetupActivity finishes with
 * ENTER_REF_ID_CODE_RESULT; on failure, a toast is shown and the button is enabled again. The host
 * is cast to SetupActivity in several places.
 */
package com.belmetor.money.make.cash.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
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
import com.belmetor.money.make.cash.util.Settings;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EnterRefCodeFragment extends Fragment implements IDataResponseEventListener, View.OnClickListener {

    private static final String TAG = "RefActivity";

    /**
     * This is the saved-state key for the typed code, written in onSaveInstanceState and read in
     * onCreateView.
     */
    public static final String KEY_REF_CODE_TEXT = "refCodeText";

    @BindView(R.id.input_referral_code) EditText _refCodeText;
    @BindView(R.id.btn_finish) Button _finishButton;
    @BindView(R.id.skip) TextView _skip;

    private Unbinder unbinder;

    ProgressDialog progressDialog;

    public static EnterRefCodeFragment newInstance() {
        return new EnterRefCodeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_enter_referral_code, container, false);
        // A new progress dialog is made for each view, tied to the current activity.
        progressDialog = new ProgressDialog(getActivity());
        unbinder = ButterKnife.bind(this, view);

        // The prefill runs before the saved text is restored, so restored text replaces the invite
        // code, but the field stays disabled.
        handleAppInviteRefCodeIfExist();

        // restore previously entered data
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_REF_CODE_TEXT)) {
            String refCode = savedInstanceState.getString(KEY_REF_CODE_TEXT);
            _refCodeText.setText(refCode);
        }

        // handle for buttons/widgets
        _skip.setOnClickListener(this);
        _finishButton.setOnClickListener(this);
        return view;
    }

    private void handleAppInviteRefCodeIfExist() {
        if (Settings.getInstance().contains("app_invite_ref_code")) {
            // The "" default and the String cast assume the preference holds a String.
            String appInviteRefCode = (String) Settings.getInstance().
                    getObjectPreference("app_invite_ref_code", "");
            // An empty stored invite code leaves the field blank and editable.
            if (!StringUtils.isEmpty(appInviteRefCode)) {
                _refCodeText.setText(appInviteRefCode);
                // disable text field
                _refCodeText.setEnabled(false);
            }
        }
    }

    private void removeAppInviteRefCode() {
        if (Settings.getInstance().contains("app_invite_ref_code")) {
            Settings.getInstance().removeObjectPreference("app_invite_ref_code");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // An empty field is not saved, and the null check covers a call made after onDestroyView
        // has unbound the fields.
        if (_refCodeText != null && !_refCodeText.getText().toString().isEmpty()) {
            outState.putString(KEY_REF_CODE_TEXT, _refCodeText.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog window from outliving the activity's visible state.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void sendCode() {

        LogUtil.d("set ref code");

        // A failed validation also shows the invalid-code toast, next to the field error set by
        // validate.
        if (!validate()) {
            onReferralFailed();
            return;
        }

        _finishButton.requestFocus();
        // The button stays disabled until onReferralSuccess or onReferralFailed, which blocks a
        // second submission while a request is pending.
        _finishButton.setEnabled(false);

        // Hide keyboard if opened
        ((SetupActivity) getActivity()).hideKeyboard();

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.checking_message));
        progressDialog.show();

        // The code is sent exactly as typed, with no trimming, so " ABC " is sent with its spaces.
        String refCode = _refCodeText.getText().toString();

        User.getInstance().sendReferralCode(getActivity(), refCode, this);
    }

    public void onReferralSuccess() {

        progressDialog.dismiss();
        _finishButton.setEnabled(true);

    }

    public void onReferralFailed() {
        // A validation failure and any server error show the same toast; the server's message text
        // is not used.
        AppUtils.getInstance().showToast(getActivity(), getString(R.string.invalid_ref_code_message), Toast.LENGTH_LONG);

        progressDialog.dismiss();
        _finishButton.setEnabled(true);

    }

    /**
     * Only emptiness is checked, so a code of spaces alone passes validation.
     */
    public boolean validate() {
        boolean valid = true;

        String refCode = _refCodeText.getText().toString();

        if (refCode.isEmpty()) {
            _refCodeText.setError(getString(R.string.empty_ref_code_message));
            valid = false;
        } else {
            _refCodeText.setError(null);
        }
        return valid;
    }

    @Override
    public void onResponse(NetworkManager.RequestId requestId, List<?> values) {
        if (getActivity() == null || !isAdded())
            return;

        // The first element is cast to String, so a success result must start with a text message.
        AppUtils.getInstance().showToast(getActivity(), (String) values.get(0), Toast.LENGTH_LONG);

        // The dialog is dismissed and the button enabled again before the invite code is deleted,
        // the code is marked as redeemed, and control passes to the activity.
        onReferralSuccess();
        // Remove referral app invite code from preferences
        removeAppInviteRefCode();
        User.getInstance().setRefCodeAsRedeemed();
        ((SetupActivity) getActivity()).onFinishSetupProcess(Constants.ENTER_REF_ID_CODE_RESULT);
    }

    @Override
    public void onError(NetworkManager.RequestId requestId , String errorMsg) {
        if (getActivity() == null || !isAdded())
            return;

        // A failure without a message takes the same path, so the button is enabled again.
        onReferralFailed();
    }

    @Override
    public void onClick(View v) {
        // Clicks from both the finish button and the skip text come here and are told apart by
        // view id.
        switch (v.getId()) {
            case R.id.btn_finish:
                sendCode();
                break;

            // Skipping also deletes the stored invite code, so it will not fill this field again
            // later.
            case R.id.skip:
                ((SetupActivity) getActivity()).onFinishSetupProcess(Constants.SKIP_REF_CODE_RESULT);
                // Remove referral app invite code from preferences
                removeAppInviteRefCode();
                break;
        }
    }


}
