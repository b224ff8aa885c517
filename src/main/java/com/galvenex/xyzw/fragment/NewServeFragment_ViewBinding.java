/*
 * Binds NewServeFragment's recycler and container layout fields from the inflated view and nulls
 * them on unbind. Both ids must exist in the layout or construction throws, and unbind may run
 * only once.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class NewServeFragment_ViewBinding implements Unbinder {
  private NewServeFragment target;

  @UiThread
  public NewServeFragment_ViewBinding(NewServeFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.rv_new_serve, "field 'recycler'", RecyclerView.class);
    target.llFragment = Utils.findRequiredViewAsType(source, R.id.ll_fragment, "field 'llFragment'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewServeFragment target = this.target;
    // The first unbind set target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.llFragment = null;
  }
}
