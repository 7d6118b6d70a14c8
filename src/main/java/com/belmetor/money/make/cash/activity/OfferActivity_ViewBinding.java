/*
 * Connects the activity's view fields to its layout for ButterKnife: a constructor finds the
 * WebView and ProgressBar by id in the given view, and unbind clears them again.
 */
package com.belmetor.money.make.cash.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class OfferActivity_ViewBinding implements Unbinder {
  private OfferActivity target;

  @UiThread
  public OfferActivity_ViewBinding(OfferActivity target) {
    // Without an explicit source view, the views are looked up in the activity window's decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfferActivity_ViewBinding(OfferActivity target, View source) {
    this.target = target;

    target._webView = Utils.findRequiredViewAsType(source, R.id.webView, "field '_webView'", WebView.class);
    target._progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field '_progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfferActivity target = this.target;
    // Because target is cleared below, a second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._webView = null;
    target._progressBar = null;
  }
}
