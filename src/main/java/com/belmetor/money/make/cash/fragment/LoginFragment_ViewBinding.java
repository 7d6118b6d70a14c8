/*
 * Fills LoginFragment's email, password, forgot-password and login fields from its inflated
 * layout. Unbind nulls the same four fields so the fragment stops holding views.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field when the layout has no view with
    // that id, so a renamed id breaks at bind time rather than later.
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_passwordText'", EditText.class);
    target._forgotPasswordText = Utils.findRequiredViewAsType(source, R.id.forgotPass, "field '_forgotPasswordText'", TextView.class);
    target._loginButton = Utils.findRequiredViewAsType(source, R.id.btn_login, "field '_loginButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call throws.
    this.target = null;

    target._emailText = null;
    target._passwordText = null;
    target._forgotPasswordText = null;
    target._loginButton = null;
  }
}
