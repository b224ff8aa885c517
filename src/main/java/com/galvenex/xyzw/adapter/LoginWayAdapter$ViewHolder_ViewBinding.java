/*
 * Binds the icon, title and container of a login-way holder by id, and clears all three on unbind.
 * unbind throws if it has already run.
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

public class LoginWayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LoginWayAdapter.ViewHolder target;

  @UiThread
  public LoginWayAdapter$ViewHolder_ViewBinding(LoginWayAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once, with the quoted field name, if the id is missing from the item
    // layout or belongs to another view type.
    target.ivLoginIcon = Utils.findRequiredViewAsType(source, R.id.iv_login_icon, "field 'ivLoginIcon'", ImageView.class);
    target.tvLoginTitle = Utils.findRequiredViewAsType(source, R.id.tv_login_title, "field 'tvLoginTitle'", TextView.class);
    target.llLoginWay = Utils.findRequiredViewAsType(source, R.id.ll_login_way, "field 'llLoginWay'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginWayAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLoginIcon = null;
    target.tvLoginTitle = null;
    target.llLoginWay = null;
  }
}
