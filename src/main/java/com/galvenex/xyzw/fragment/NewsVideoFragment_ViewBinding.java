/*
 * Binds the two required views of a NewsVideoFragment layout, the list and its container, into the
 * fragment's fields. unbind nulls them and throws IllegalStateException if called a second time.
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

public class NewsVideoFragment_ViewBinding implements Unbinder {
  private NewsVideoFragment target;

  @UiThread
  public NewsVideoFragment_ViewBinding(NewsVideoFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.llFragment = Utils.findRequiredViewAsType(source, R.id.ll_fragment, "field 'llFragment'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.llFragment = null;
  }
}
