/*
 * Binds the ScanFragment layout's required views into its fields and routes clicks on iv_more to
 * the fragment's click method through a DebouncingOnClickListener. The constructor finds each view
 * by id, checks its type and assigns it; unbind nulls those fields and detaches the click
 * listener. A second unbind throws IllegalStateException.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class ScanFragment_ViewBinding implements Unbinder {
  private ScanFragment target;

  /**
   * Kept so unbind can detach the listener after the fragment's field has been cleared.
   */
  private View ivMoreView;

  @UiThread
  public ScanFragment_ViewBinding(final ScanFragment target, View source) {
    this.target = target;

    View view;
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.scan_fragment_view, "field 'frameLayout'", FrameLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The view is fetched untyped first because it serves both as the ivMore field and as the
    // click source.
    view = Utils.findRequiredView(source, R.id.iv_more, "field 'ivMore' and method 'click'");
    target.ivMore = Utils.castView(view, R.id.iv_more, "field 'ivMore'", ImageView.class);
    ivMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The lambda passes the clicked view, so click's id check sees iv_more.
        target.click(clickedView);
      }
    });
    target.llScan = Utils.findRequiredViewAsType(source, R.id.ll_scan, "field 'llScan'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.tvTitle = null;
    target.ivMore = null;
    target.llScan = null;

    // Removing the listener stops clicks from reaching a fragment whose bindings are gone.
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
  }
}
