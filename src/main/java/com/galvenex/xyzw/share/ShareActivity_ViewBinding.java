/*
 * Binds ShareActivity's annotated fields to views in the inflated layout and wires the cancel
 * view's clicks to ShareActivity.onClick, then clears all of it in unbind. The required-view
 * lookups fail at bind time if an id is missing from the layout.
 */
package com.galvenex.xyzw.share;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.custom.gridpager.GridPagerView;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View cancelView;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    target.gpShare = Utils.findRequiredViewAsType(source, R.id.gp_share, "field 'gpShare'", GridPagerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.tv_share_cancel, "field 'tvShareCancel' and method 'onClick'");
    target.tvShareCancel = Utils.castView(view, R.id.tv_share_cancel, "field 'tvShareCancel'", TextView.class);
    cancelView = view;
    // The debouncing wrapper drops rapid repeat clicks, so one burst of taps reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // A second unbind throws, since the first clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gpShare = null;
    target.tvTitle = null;
    target.tvShareCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
