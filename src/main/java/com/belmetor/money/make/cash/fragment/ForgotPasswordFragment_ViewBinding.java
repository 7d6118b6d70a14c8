/*
 * Finds the six views of ForgotPasswordFragment by id and stores them in its fields, then nulls
 * every field on unbind. ButterKnife.bind in the fragment finds this class by name and returns it
 * as the Unbinder that onDestroyView calls.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  @UiThread
  public ForgotPasswordFragment_ViewBinding(ForgotPasswordFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has another
    // type, and the quoted field name appears in the message. So the layout must hold all six
    // views, including sent_text, which the fragment shows only after a successful send.
    target._titleText = Utils.findRequiredViewAsType(source, R.id.title, "field '_titleText'", TextView.class);
    target._sentText = Utils.findRequiredViewAsType(source, R.id.sent_text, "field '_sentText'", TextView.class);
    target._inputEmailLayout = Utils.findRequiredViewAsType(source, R.id.text_input_email_layout, "field '_inputEmailLayout'", TextInputLayout.class);
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._sendEmailBtn = Utils.findRequiredViewAsType(source, R.id.btn_send_email, "field '_sendEmailBtn'", Button.class);
    target._back = Utils.findRequiredViewAsType(source, R.id.back, "field '_back'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // A second unbind throws; the fragment calls it once, in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as used before the fields are nulled.
    this.target = null;

    // After this, any fragment code that touches these fields, such as a late network callback,
    // would find them null.
    target._titleText = null;
    target._sentText = null;
    target._inputEmailLayout = null;
    target._emailText = null;
    target._sendEmailBtn = null;
    target._back = null;
  }
}
