/*
 * Binds SetTextSizeActivity's four view fields by id and routes the toolbar back button, through a
 * DebouncingOnClickListener, to exit. unbind clears those fields and the listener, and it throws
 * if called a second time.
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
import com.zalvelix.common.ui.widget.FontResizeView;

public class SetTextSizeActivity_ViewBinding implements Unbinder {
  private SetTextSizeActivity target;

  private View toolbarBackView;

  @UiThread
  public SetTextSizeActivity_ViewBinding(final SetTextSizeActivity target, View source) {
    this.target = target;

    View view;
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.fontResizeView = Utils.findRequiredViewAsType(source, R.id.font_resize_view, "field 'fontResizeView'", FontResizeView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    // The back button is only a click target, so it is found without a cast and kept so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'exit'");
    toolbarBackView = view;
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
    SetTextSizeActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.fontResizeView = null;
    target.toolbarTitle = null;
    target.toolbar = null;

    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
