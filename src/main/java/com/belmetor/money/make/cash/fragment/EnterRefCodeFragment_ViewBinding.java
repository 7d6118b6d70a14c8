/*
 * Finds the three views of EnterRefCodeFragment by id and stores them in its fields, then nulls
 * those fields on unbind. ButterKnife.bind in the fragment finds this class by name and returns it
 * as the Unbinder.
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

public class EnterRefCodeFragment_ViewBinding implements Unbinder {
  private EnterRefCodeFragment target;

  @UiThread
  public EnterRefCodeFragment_ViewBinding(EnterRefCodeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error.
    target._refCodeText = Utils.findRequiredViewAsType(source, R.id.input_referral_code, "field '_refCodeText'", EditText.class);
    target._finishButton = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field '_finishButton'", Button.class);
    target._skip = Utils.findRequiredViewAsType(source, R.id.skip, "field '_skip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterRefCodeFragment target = this.target;
    // A second unbind throws, so the fragment must call it only once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as used before the fields are nulled.
    this.target = null;

    target._refCodeText = null;
    target._finishButton = null;
    target._skip = null;
  }
}
