/*
 * Binds MineFragment's profile views, banner, lists and button to its fields, and wires four click
 * targets to fragment methods. The constructor looks up each view, assigns the field, and keeps
 * each clickable view in a field of its own so unbind can detach the listener later. unbind nulls
 * the fragment's fields and those listeners, and it may run only once. Clicks pass through
 * DebouncingOnClickListener, so a rapid second tap is dropped instead of calling the handler
 * twice.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.youth.banner.Banner;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * Kept apart from target.touxiang because unbind removes this listener after it has already
   * nulled the target's field.
   */
  private View touxiangView;

  private View nameView;

  private View openBankSdkView;

  private View settingView;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Looked up as a plain View first so the same reference can be cast into the field and also
    // receive the click listener. The description string shows up in the error if the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.touxiang, "field 'touxiang' and method 'showChoice'");
    target.touxiang = Utils.castView(view, R.id.touxiang, "field 'touxiang'", ImageView.class);
    touxiangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showChoice();
      }
    });
    target.bannerActivity = Utils.findRequiredViewAsType(source, R.id.banner_activity, "field 'bannerActivity'", Banner.class);
    view = Utils.findRequiredView(source, R.id.name, "field 'name' and method 'showPerforationNew'");
    target.name = Utils.castView(view, R.id.name, "field 'name'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPerforationNew();
      }
    });
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.tvNotLoginHint = Utils.findRequiredViewAsType(source, R.id.tv_not_login_hint, "field 'tvNotLoginHint'", TextView.class);
    target.rlMy = Utils.findRequiredViewAsType(source, R.id.rl_my, "field 'rlMy'", RelativeLayout.class);
    target.recyclerviewGrid = Utils.findRequiredViewAsType(source, R.id.recyclerview_grid, "field 'recyclerviewGrid'", RecyclerView.class);
    target.rvTerm = Utils.findRequiredViewAsType(source, R.id.rv_term, "field 'rvTerm'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.openbankSdk, "field 'openBankSDK' and method 'testSDk'");
    target.openBankSDK = Utils.castView(view, R.id.openbankSdk, "field 'openBankSDK'", Button.class);
    openBankSdkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testSDk();
      }
    });
    // No fragment field is bound here; the view is only a click source. The clicked View is passed
    // through to click, so the fragment can tell which view fired.
    view = Utils.findRequiredView(source, R.id.system_setting_Linear, "method 'click'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Stops a second unbind, which would otherwise reach the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.touxiang = null;
    target.bannerActivity = null;
    target.name = null;
    target.account = null;
    target.tvNotLoginHint = null;
    target.rlMy = null;
    target.recyclerviewGrid = null;
    target.rvTerm = null;
    target.openBankSDK = null;

    // Removing each listener drops the anonymous listener's reference back to the fragment.
    touxiangView.setOnClickListener(null);
    touxiangView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    openBankSdkView.setOnClickListener(null);
    openBankSdkView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
