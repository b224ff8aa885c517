/*
 * Binds MineCardActivity's list, empty-state layout and scroll view. It attaches one debouncing
 * listener to toolbar_back that calls goBack and then onClick. unbind nulls the three fields and
 * removes that listener, and throws if it has already run.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class MineCardActivity_ViewBinding implements Unbinder {
  private MineCardActivity target;

  private View viewToolbarBack;

  @UiThread
  public MineCardActivity_ViewBinding(final MineCardActivity target, View source) {
    this.target = target;

    View view;
    target.minCardRecycle = Utils.findRequiredViewAsType(source, R.id.mine_card_recy, "field 'minCardRecycle'", RecyclerView.class);
    target.noDataLinear = Utils.findRequiredViewAsType(source, R.id.noDataLinear, "field 'noDataLinear'", LinearLayout.class);
    target.cardListScrollView = Utils.findRequiredViewAsType(source, R.id.cardListScrollView, "field 'cardListScrollView'", ScrollView.class);
    // One view serves two annotated methods, so a single listener calls both instead of one
    // listener replacing the other.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'goBack' and method 'onClick'");
    viewToolbarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.minCardRecycle = null;
    target.noDataLinear = null;
    target.cardListScrollView = null;

    viewToolbarBack.setOnClickListener(null);
    viewToolbarBack = null;
  }
}
