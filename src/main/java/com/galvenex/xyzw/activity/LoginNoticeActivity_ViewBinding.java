/*
 * Binds LoginNoticeActivity's login button to its login field, and wires that button and the
 * toolbar back view to the activity's login and exit methods through debounced click listeners.
 * unbind clears the field and both listeners and may run only once.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class LoginNoticeActivity_ViewBinding implements Unbinder {
  private LoginNoticeActivity target;

  private View viewLoginButton;

  private View viewToolbarBack;

  @UiThread
  public LoginNoticeActivity_ViewBinding(final LoginNoticeActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if login_button is missing or is not a Button, naming the field and
    // method in the message.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'login' and method 'login'");
    target.login = Utils.castView(view, R.id.login_button, "field 'login'", Button.class);
    viewLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    // toolbar_back has no activity field, so viewToolbarBack is the only reference unbind can use
    // to detach its listener.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'exit'");
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is nulled before anything else, so a repeated unbind fails the check just below.
    LoginNoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login = null;

    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
  }
}
