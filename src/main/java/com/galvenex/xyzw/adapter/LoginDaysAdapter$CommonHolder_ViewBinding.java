/*
 * Binds the single day label of a login-days holder by id and clears it on unbind. A second unbind
 * throws IllegalStateException, because the target is already null.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class LoginDaysAdapter$CommonHolder_ViewBinding implements Unbinder {
  private LoginDaysAdapter.CommonHolder target;

  @UiThread
  public LoginDaysAdapter$CommonHolder_ViewBinding(LoginDaysAdapter.CommonHolder target,
      View source) {
    this.target = target;

    // Throws if tv_day is missing from the item view or is not a TextView.
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginDaysAdapter.CommonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDay = null;
  }
}
