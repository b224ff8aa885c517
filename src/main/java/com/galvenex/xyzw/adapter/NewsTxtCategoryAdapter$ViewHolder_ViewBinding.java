/*
 * Assigns and clears the tvCategory field of NewsTxtCategoryAdapter.ViewHolder. The constructor
 * throws if R.id.tv_category is missing or is not a TextView. unbind nulls the field and throws if
 * it is called a second time.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class NewsTxtCategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NewsTxtCategoryAdapter.ViewHolder target;

  @UiThread
  public NewsTxtCategoryAdapter$ViewHolder_ViewBinding(NewsTxtCategoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'tvCategory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsTxtCategoryAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCategory = null;
  }
}
