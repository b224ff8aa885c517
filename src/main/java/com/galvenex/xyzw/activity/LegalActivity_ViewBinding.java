/*
 * Binds LegalActivity's three annotated views and two click methods from a source view and clears
 * them again in unbind. Clicks go through DebouncingOnClickListener. unbind nulls the fields and
 * listeners so the views no longer reach the activity.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class LegalActivity_ViewBinding implements Unbinder {
  private LegalActivity target;

  private View toolbarRightView;

  private View toolbarBackView;

  @UiThread
  public LegalActivity_ViewBinding(final LegalActivity target, View source) {
    this.target = target;

    View view;
    target.legalRecyclerView = Utils.findRequiredViewAsType(source, R.id.legal_recyclerview, "field 'legalRecyclerView'", SwipeMenuRecyclerView.class);
    // One view lookup serves both the toolBarRightTextView field and the addOnclick click handler.
    view = Utils.findRequiredView(source, R.id.tv_toolbar_right, "field 'toolBarRightTextView' and method 'addOnclick'");
    target.toolBarRightTextView = Utils.castView(view, R.id.tv_toolbar_right, "field 'toolBarRightTextView'", TextView.class);
    toolbarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addOnclick();
      }
    });
    target.noDataLinear = Utils.findRequiredViewAsType(source, R.id.noDataLinear, "field 'noDataLinear'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'close'");
    toolbarBackView = view;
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
    LegalActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.legalRecyclerView = null;
    target.toolBarRightTextView = null;
    target.noDataLinear = null;

    // Listeners are removed before the view references are dropped.
    toolbarRightView.setOnClickListener(null);
    toolbarRightView = null;
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
  }
}
