/*
 * Connects ResetPasswordFragment's password field, reset button and cancel text to views in the
 * inflated layout, and nulls all three on unbind.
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

public class ResetPasswordFragment_ViewBinding implements Unbinder {
  private ResetPasswordFragment target;

  @UiThread
  public ResetPasswordFragment_ViewBinding(ResetPasswordFragment target, View source) {
    this.target = target;

    // Lookups run in this order, and the first missing id stops binding with an exception, leaving
    // the later fields unset.
    target._passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_passwordText'", EditText.class);
    target._resetBtn = Utils.findRequiredViewAsType(source, R.id.btn_reset, "field '_resetBtn'", Button.class);
    target._cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field '_cancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of touching the fragment
    // again.
    this.target = null;

    target._passwordText = null;
    target._resetBtn = null;
    target._cancel = null;
  }
}
