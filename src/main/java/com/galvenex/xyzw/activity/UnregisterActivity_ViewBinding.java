/*
 * Connects an UnregisterActivity to its inflated layout. The constructor finds the progress bar
 * and the back button under the given root view, stores the bar in the activity, and sends
 * back-button clicks to the activity's exit(). unbind() undoes this once and throws if it is
 * called again.
 */
package com.galvenex.xyzw.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.widget.ProcessView;

public class UnregisterActivity_ViewBinding implements Unbinder {
  private UnregisterActivity target;

  private View toolbarBackView;

  @UiThread
  public UnregisterActivity_ViewBinding(final UnregisterActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredViewAsType throws if process_bar is missing or is not a
    // ProcessView, so a layout mismatch fails at bind time rather than later.
    target.mProcessView = Utils.findRequiredViewAsType(source, R.id.process_bar, "field 'mProcessView'", ProcessView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'exit'");
    toolbarBackView = view;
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
    UnregisterActivity target = this.target;
    // Clearing target before releasing anything makes a second unbind call throw instead of
    // detaching listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProcessView = null;

    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
