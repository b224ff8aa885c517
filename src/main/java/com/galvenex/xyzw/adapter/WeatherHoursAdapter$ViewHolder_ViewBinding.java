/*
 * Binds the four views of a WeatherHoursAdapter.ViewHolder from its inflated row and clears them
 * on unbind. ButterKnife.bind in the holder's constructor runs the constructor here. Each lookup
 * needs the id in the row with the stated view class. unbind sets each field to null.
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

public class WeatherHoursAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherHoursAdapter.ViewHolder target;

  @UiThread
  public WeatherHoursAdapter$ViewHolder_ViewBinding(WeatherHoursAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of another class throws, naming the field in the message.
    target.tvHours = Utils.findRequiredViewAsType(source, R.id.tv_hours, "field 'tvHours'", TextView.class);
    target.ivHoursAir = Utils.findRequiredViewAsType(source, R.id.iv_hours_air, "field 'ivHoursAir'", ImageView.class);
    target.tvHoursTemp = Utils.findRequiredViewAsType(source, R.id.tv_hours_temp, "field 'tvHoursTemp'", TextView.class);
    target.llWeatherHours = Utils.findRequiredViewAsType(source, R.id.ll_weather_hours, "field 'llWeatherHours'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherHoursAdapter.ViewHolder target = this.target;
    // Refuses a second unbind rather than repeating it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHours = null;
    target.ivHoursAir = null;
    target.tvHoursTemp = null;
    target.llWeatherHours = null;
  }
}
