/*
 * Connects SystemSettingActivity's annotated fields and handlers to the views in its layout. The
 * constructor looks up each required view in source and casts it into the matching field. Views
 * with a handler get a debounced click listener that calls it, while the fingerprint switch gets a
 * checked-change listener that forwards every change to open(). Views with handlers are also kept
 * in private fields so unbind can detach their listeners. unbind clears the target's fields and
 * those listeners, and works only once.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, which makes a second unbind throw.
   */
  private SystemSettingActivity target;

  /**
   * This field and the six view fields below are kept only so unbind can remove the listeners
   * attached in the constructor.
   */
  private View viewExitLogin;

  private View viewUnregister;

  private View viewOpenFinger;

  private View viewSetNotifications;

  private View viewLoginManage;

  private View viewToolbarBack;

  private View viewCleanLinear;

  @UiThread
  public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, so a layout missing any of these views fails
    // at bind time instead of on first use.
    view = Utils.findRequiredView(source, R.id.exit_login, "field 'exitLogin' and method 'logoutClick'");
    target.exitLogin = Utils.castView(view, R.id.exit_login, "field 'exitLogin'", LinearLayout.class);
    viewExitLogin = view;
    // The debouncing listener ignores a second click arriving in quick succession, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.unregister_linear, "field 'unregisterView' and method 'unregister'");
    target.unregisterView = Utils.castView(view, R.id.unregister_linear, "field 'unregisterView'", RelativeLayout.class);
    viewUnregister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.unregister();
      }
    });
    // The switch listener is not debounced and also fires for setChecked calls; open() filters
    // those out through isPressed.
    view = Utils.findRequiredView(source, R.id.open_finger_login, "field 'openFinger' and method 'open'");
    target.openFinger = Utils.castView(view, R.id.open_finger_login, "field 'openFinger'", Switch.class);
    viewOpenFinger = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.open(button, isChecked);
      }
    });
    // Views without a handler, such as this one, are only looked up and cast, and get no listener.
    target.fingerLogin = Utils.findRequiredViewAsType(source, R.id.finger_login_Linear, "field 'fingerLogin'", LinearLayout.class);
    target.cacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size, "field 'cacheSize'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.login_manage, "field 'loginManage' and method 'loginManage'");
    target.loginManage = Utils.castView(view, R.id.login_manage, "field 'loginManage'", RelativeLayout.class);
    viewLoginManage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginManage();
      }
    });
    target.tvLoginManage = Utils.findRequiredViewAsType(source, R.id.tv_login_manage, "field 'tvLoginManage'", TextView.class);
    // toolbar_back and clean_linear have handlers but no target field, so only the local view
    // reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'exit'");
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exit();
      }
    });
    view = Utils.findRequiredView(source, R.id.clean_linear, "method 'clean'");
    viewCleanLinear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clean();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemSettingActivity target = this.target;
    // Repeated unbind calls fail here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exitLogin = null;
    target.unregisterView = null;
    target.openFinger = null;
    target.fingerLogin = null;
    target.cacheSize = null;
    target.setnotiView = null;
    target.notificationsdesc = null;
    target.loginManage = null;
    target.tvLoginManage = null;

    // Listeners are removed so the views no longer call into the released activity.
    viewExitLogin.setOnClickListener(null);
    viewExitLogin = null;
    viewUnregister.setOnClickListener(null);
    viewUnregister = null;
    ((CompoundButton) viewOpenFinger).setOnCheckedChangeListener(null);
    viewOpenFinger = null;
    viewSetNotifications.setOnClickListener(null);
    viewSetNotifications = null;
    viewLoginManage.setOnClickListener(null);
    viewLoginManage = null;
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewCleanLinear.setOnClickListener(null);
    viewCleanLinear = null;
  }
}
