/*
 * Binds MessageSettingActivity's notification row, its description text and the unregister
 * container. Taps on the notification row go to setNotifications and taps on the toolbar back
 * button go to exit. Both clickable views are kept so unbind can clear their listeners after
 * nulling the target's fields.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class MessageSettingActivity_ViewBinding implements Unbinder {
  private MessageSettingActivity target;

  private View viewSetNotifications;

  private View viewToolbarBack;

  @UiThread
  public MessageSettingActivity_ViewBinding(final MessageSettingActivity target, View source) {
    this.target = target;

    View view;
    // unregisterDiv is taken as a plain View with no cast, so any widget type with this id is
    // accepted.
    target.unregisterDiv = Utils.findRequiredView(source, R.id.unregister_div, "field 'unregisterDiv'");
    view = Utils.findRequiredView(source, R.id.set_notifications, "field 'setnotiView' and method 'setNotifications'");
    target.setnotiView = Utils.castView(view, R.id.set_notifications, "field 'setnotiView'", RelativeLayout.class);
    viewSetNotifications = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setNotifications();
      }
    });
    target.notificationsdesc = Utils.findRequiredViewAsType(source, R.id.notification_desc, "field 'notificationsdesc'", TextView.class);
    // toolbar_back has no field on the target and is looked up only to carry the exit listener.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'exit'");
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageSettingActivity target = this.target;
    // Because target is nulled just after this check, a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unregisterDiv = null;
    target.setnotiView = null;
    target.notificationsdesc = null;

    viewSetNotifications.setOnClickListener(null);
    viewSetNotifications = null;
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
  }
}
