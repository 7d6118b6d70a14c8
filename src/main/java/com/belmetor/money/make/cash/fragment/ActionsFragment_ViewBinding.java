/*
 * Connects ActionsFragment's swipeRefreshLayout field to the view with that id in the given
 * layout, and unbind sets the field back to null.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class ActionsFragment_ViewBinding implements Unbinder {
  private ActionsFragment target;

  @UiThread
  public ActionsFragment_ViewBinding(ActionsFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks a view with this id or the view is not a SwipeRefreshLayout,
    // naming the field in the message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionsFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
  }
}
