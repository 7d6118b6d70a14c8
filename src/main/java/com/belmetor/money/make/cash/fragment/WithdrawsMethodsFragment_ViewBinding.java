/*
 * Binds WithdrawsMethodsFragment's swipe-to-refresh layout from its inflated view and nulls the
 * field on unbind, after which the binding is spent.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class WithdrawsMethodsFragment_ViewBinding implements Unbinder {
  private WithdrawsMethodsFragment target;

  @UiThread
  public WithdrawsMethodsFragment_ViewBinding(WithdrawsMethodsFragment target, View source) {
    this.target = target;

    // Throws, naming swipeRefreshLayout, when the layout lacks this id or the view is not a
    // SwipeRefreshLayout.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithdrawsMethodsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind finds null here and throws.
    this.target = null;

    target.swipeRefreshLayout = null;
  }
}
