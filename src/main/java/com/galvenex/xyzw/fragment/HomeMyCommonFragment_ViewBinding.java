/*
 * Connects the grid RecyclerView and the wrapping LinearLayout of the fragment's layout to its two
 * fields, throwing if either id is missing or of another class. unbind clears both fields once and
 * throws on a second call.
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

public class HomeMyCommonFragment_ViewBinding implements Unbinder {
  private HomeMyCommonFragment target;

  @UiThread
  public HomeMyCommonFragment_ViewBinding(HomeMyCommonFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.rv_my_common, "field 'recycler'", RecyclerView.class);
    target.llFragment = Utils.findRequiredViewAsType(source, R.id.ll_fragment, "field 'llFragment'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeMyCommonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.llFragment = null;
  }
}
