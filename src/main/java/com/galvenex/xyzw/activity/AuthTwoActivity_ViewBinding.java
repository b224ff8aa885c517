/*
 * Binds AuthTwoActivity's layout to its four view fields and its two click methods, in the form
 * ButterKnife generates. The constructor stores ivAuthShow, noDataTextView, toolbarBack and
 * toolbarTitle on the target. It wires toolbar_back to exit() and auth_two_pass_liner_back to
 * close() through debouncing listeners, keeping both views so unbind() can detach them. unbind()
 * may be called only once.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class AuthTwoActivity_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind(); a second unbind() then finds null and throws.
   */
  private AuthTwoActivity target;

  private View viewToolbarBack;

  /**
   * Kept only so unbind() can remove its listener, since this view has no field on the activity.
   */
  private View viewAuthTwoPassLinerBack;

  @UiThread
  public AuthTwoActivity_ViewBinding(final AuthTwoActivity target, View source) {
    this.target = target;

    View view;
    target.ivAuthShow = Utils.findRequiredViewAsType(source, R.id.iv_auth_show, "field 'ivAuthShow'", ImageView.class);
    target.noDataTextView = Utils.findRequiredViewAsType(source, R.id.noDataTextView, "field 'noDataTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'exit'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The description names only the close method, because no field of the activity receives this
    // view.
    view = Utils.findRequiredView(source, R.id.auth_two_pass_liner_back, "method 'close'");
    viewAuthTwoPassLinerBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthTwoActivity target = this.target;
    // A repeated unbind() fails here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAuthShow = null;
    target.noDataTextView = null;
    target.toolbarBack = null;
    target.toolbarTitle = null;

    // Detaching both listeners breaks their link to the activity, since each anonymous listener
    // holds the target.
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewAuthTwoPassLinerBack.setOnClickListener(null);
    viewAuthTwoPassLinerBack = null;
  }
}
