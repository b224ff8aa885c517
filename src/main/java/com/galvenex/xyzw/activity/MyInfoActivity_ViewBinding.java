/*
 * Connects MyInfoActivity's four text views to its fields. It makes the current_name view call
 * test when tapped and maps toolbar_back to exit. Both listening views are kept in private fields
 * so unbind can detach them. unbind refuses a second call by checking the cleared target.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class MyInfoActivity_ViewBinding implements Unbinder {
  private MyInfoActivity target;

  private View viewCurrentName;

  private View viewToolbarBack;

  @UiThread
  public MyInfoActivity_ViewBinding(final MyInfoActivity target, View source) {
    this.target = target;

    View view;
    target.version = Utils.findRequiredViewAsType(source, R.id.current_version, "field 'version'", TextView.class);
    // current_name is both a field and a click target, so the view is looked up once, cast for the
    // field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.current_name, "field 'name' and method 'test'");
    target.name = Utils.castView(view, R.id.current_name, "field 'name'", TextView.class);
    viewCurrentName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.test();
      }
    });
    target.deViceInfo = Utils.findRequiredViewAsType(source, R.id.device_info, "field 'deViceInfo'", TextView.class);
    target.sysVersion = Utils.findRequiredViewAsType(source, R.id.system_version, "field 'sysVersion'", TextView.class);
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
    MyInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;
    target.name = null;
    target.deViceInfo = null;
    target.sysVersion = null;

    // Removing the listeners drops the references that lead from these views back to the activity
    // through each anonymous listener.
    viewCurrentName.setOnClickListener(null);
    viewCurrentName = null;
    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
  }
}
