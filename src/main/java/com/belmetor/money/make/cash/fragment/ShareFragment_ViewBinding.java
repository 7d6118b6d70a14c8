/*
 * Binds ShareFragment's header card, refresh layout, user name, picture, referral id and share
 * count from the inflated layout, and clears all six on unbind. A missing id throws at that step,
 * leaving only the earlier fields set.
 */
package com.belmetor.money.make.cash.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  @UiThread
  public ShareFragment_ViewBinding(ShareFragment target, View source) {
    this.target = target;

    target.shareHeader = Utils.findRequiredViewAsType(source, R.id.shareHeader, "field 'shareHeader'", CardView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userPic = Utils.findRequiredViewAsType(source, R.id.userPic, "field 'userPic'", ImageView.class);
    // The layout id is refId while the field is userRefId, and likewise sharesNumber feeds
    // userSharesNumber; error messages use the quoted field name, not the id.
    target.userRefId = Utils.findRequiredViewAsType(source, R.id.refId, "field 'userRefId'", TextView.class);
    target.userSharesNumber = Utils.findRequiredViewAsType(source, R.id.sharesNumber, "field 'userSharesNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so a repeated unbind throws instead of clearing twice.
    this.target = null;

    target.shareHeader = null;
    target.swipeRefreshLayout = null;
    target.userName = null;
    target.userPic = null;
    target.userRefId = null;
    target.userSharesNumber = null;
  }
}
