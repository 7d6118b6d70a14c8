package com.belmetor.money.make.cash.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmetor.money.make.cash.R;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;

public class SetupActivity_ViewBinding implements Unbinder {
  private SetupActivity target;

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupActivity_ViewBinding(SetupActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.googleSignInButton = Utils.findRequiredViewAsType(source, R.id.google_sign_in_button, "field 'googleSignInButton'", SignInButton.class);
    target.FBsignInButton = Utils.findRequiredViewAsType(source, R.id.facebook_sign_in_button, "field 'FBsignInButton'", LoginButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.googleSignInButton = null;
    target.FBsignInButton = null;
  }
}
