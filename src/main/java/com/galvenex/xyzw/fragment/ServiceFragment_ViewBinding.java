/*
 * Binds the ServiceFragment layout's six required views, the toolbar, its back icon and texts, and
 * the page container, into the fragment's fields. The constructor finds each by id and checks its
 * type; unbind nulls all six and drops its fragment reference, so a second unbind throws
 * IllegalStateException.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class ServiceFragment_ViewBinding implements Unbinder {
  private ServiceFragment target;

  @UiThread
  public ServiceFragment_ViewBinding(ServiceFragment target, View source) {
    // The target is stored so unbind can clear the same fields later.
    this.target = target;

    target.toolbarBack = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'toolbarBack'", ImageView.class);
    target.toolbarBackText = Utils.findRequiredViewAsType(source, R.id.toolbar_back_text, "field 'toolbarBackText'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.tvToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'tvToolbarRight'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.service_fragment_view, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServiceFragment target = this.target;
    // Nulling target right after this check makes any later unbind call fail instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarBack = null;
    target.toolbarBackText = null;
    target.toolbarTitle = null;
    target.tvToolbarRight = null;
    target.toolbar = null;
    target.frameLayout = null;
  }
}
