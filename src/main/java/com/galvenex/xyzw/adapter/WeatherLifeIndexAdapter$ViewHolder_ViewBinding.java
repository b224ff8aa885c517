/*
 * Looks up the single text view of a WeatherLifeIndexAdapter.ViewHolder in its inflated row and
 * clears it on unbind. ButterKnife.bind in the holder's constructor runs the constructor here.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class WeatherLifeIndexAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherLifeIndexAdapter.ViewHolder target;

  @UiThread
  public WeatherLifeIndexAdapter$ViewHolder_ViewBinding(
      WeatherLifeIndexAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no such id or the view is not a TextView.
    target.tvLifeIndex = Utils.findRequiredViewAsType(source, R.id.tv_life_index, "field 'tvLifeIndex'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherLifeIndexAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLifeIndex = null;
  }
}
