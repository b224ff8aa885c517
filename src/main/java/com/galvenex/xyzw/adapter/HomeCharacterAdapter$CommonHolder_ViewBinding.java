/*
 * Binds the icon ImageView of a HomeCharacterAdapter.CommonHolder from its item view when
 * constructed, and sets it back to null on unbind. The held target also records whether unbind
 * already ran, so a second call throws IllegalStateException.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeCharacterAdapter$CommonHolder_ViewBinding implements Unbinder {
  private HomeCharacterAdapter.CommonHolder target;

  @UiThread
  public HomeCharacterAdapter$CommonHolder_ViewBinding(HomeCharacterAdapter.CommonHolder target,
      View source) {
    this.target = target;

    // Fails with an error naming ivThemeIcon if R.id.iv_character_icon is missing or is not an
    // ImageView.
    target.ivThemeIcon = Utils.findRequiredViewAsType(source, R.id.iv_character_icon, "field 'ivThemeIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeCharacterAdapter.CommonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThemeIcon = null;
  }
}
