/*
 * Connects FilePreviewActivity's bound fields to the views in a source view and wires the back and
 * right toolbar icons to exit and share. The constructor fills the fields, and unbind nulls them
 * and detaches the listeners; unbind can run only once per binding.
 */
package com.galvenex.xyzw.tbs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class FilePreviewActivity_ViewBinding implements Unbinder {
  private FilePreviewActivity target;

  /**
   * Kept so unbind can remove the click listeners after the activity's own view fields have
   * already been nulled.
   */
  private View viewToolbarBack;

  private View viewToolbarRight;

  @UiThread
  public FilePreviewActivity_ViewBinding(FilePreviewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, so a layout lacking any of these ids can't be
    // bound.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'ivBack' and method 'exit'");
    target.ivBack = Utils.castView(view, R.id.toolbar_back, "field 'ivBack'", ImageView.class);
    viewToolbarBack = view;
    // The debouncing listener ignores clicks that arrive too soon after one it has already
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvFileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_toolbar_right, "field 'ivRightBtn' and method 'share'");
    target.ivRightBtn = Utils.castView(view, R.id.iv_toolbar_right, "field 'ivRightBtn'", ImageView.class);
    viewToolbarRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.flRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilePreviewActivity target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvFileName = null;
    target.ivRightBtn = null;
    target.flRoot = null;

    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
    viewToolbarRight.setOnClickListener(null);
    viewToolbarRight = null;
  }
}
