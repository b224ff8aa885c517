/*
 * Binds four required views of a NewsTxtFragment layout into the fragment's fields and clears them
 * again on unbind. The constructor looks each id up in the source view, checks its type and
 * assigns it; unbind nulls the same fields and drops its own reference to the fragment.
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

public class NewsTxtFragment_ViewBinding implements Unbinder {
  private NewsTxtFragment target;

  @UiThread
  public NewsTxtFragment_ViewBinding(NewsTxtFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.llFragment = Utils.findRequiredViewAsType(source, R.id.ll_fragment, "field 'llFragment'", LinearLayout.class);
    target.rvCategory = Utils.findRequiredViewAsType(source, R.id.rv_category, "field 'rvCategory'", RecyclerView.class);
    target.rvNewsHot = Utils.findRequiredViewAsType(source, R.id.rv_news_hot, "field 'rvNewsHot'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsTxtFragment target = this.target;
    // Nulling target first makes a second unbind call fail here, so each binding instance can be
    // cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.llFragment = null;
    target.rvCategory = null;
    target.rvNewsHot = null;
  }
}
