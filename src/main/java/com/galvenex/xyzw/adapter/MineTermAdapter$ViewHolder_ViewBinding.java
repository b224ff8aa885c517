/*
 * Connects the @BindView fields of MineTermAdapter.ViewHolder to views in an inflated item and
 * clears them again. The constructor looks up each id in source and throws if a view is missing or
 * has a different type. unbind nulls the fields and may be called only once.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class MineTermAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MineTermAdapter.ViewHolder target;

  @UiThread
  public MineTermAdapter$ViewHolder_ViewBinding(MineTermAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivTermIcon = Utils.findRequiredViewAsType(source, R.id.iv_term_icon, "field 'ivTermIcon'", ImageView.class);
    target.tvTermTitle = Utils.findRequiredViewAsType(source, R.id.tv_term_title, "field 'tvTermTitle'", TextView.class);
    target.llTerm = Utils.findRequiredViewAsType(source, R.id.ll_term, "field 'llTerm'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineTermAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the check above.
    this.target = null;

    target.ivTermIcon = null;
    target.tvTermTitle = null;
    target.llTerm = null;
  }
}
