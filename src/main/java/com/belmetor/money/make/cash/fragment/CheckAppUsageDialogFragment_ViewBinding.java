/*
 * Looks up the dialog's animated image and content text in an inflated view, stores them in the
 * fragment's fields, and clears them again on unbind. The constructor does all the binding at
 * once, and unbind may run only once per binding.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class CheckAppUsageDialogFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private CheckAppUsageDialogFragment target;

  @UiThread
  public CheckAppUsageDialogFragment_ViewBinding(CheckAppUsageDialogFragment target, View source) {
    this.target = target;

    target.animatedImg = Utils.findRequiredViewAsType(source, R.id.animated_image, "field 'animatedImg'", ImageView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'contentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckAppUsageDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animatedImg = null;
    target.contentText = null;
  }
}
