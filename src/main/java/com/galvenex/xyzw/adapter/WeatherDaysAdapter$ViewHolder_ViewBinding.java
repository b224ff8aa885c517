/*
 * Binds the five views of a WeatherDaysAdapter.ViewHolder from its inflated row and releases them
 * on unbind. ButterKnife.bind in the holder's constructor runs the constructor here. Each lookup
 * requires the given id to be present in the row with the stated view class. unbind clears every
 * field so the holder stops referencing the views.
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

public class WeatherDaysAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherDaysAdapter.ViewHolder target;

  @UiThread
  public WeatherDaysAdapter$ViewHolder_ViewBinding(WeatherDaysAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of another class throws, and the quoted field name goes into the
    // error message.
    target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    target.ivDayAir = Utils.findRequiredViewAsType(source, R.id.iv_day_air, "field 'ivDayAir'", ImageView.class);
    target.tvDayTemp = Utils.findRequiredViewAsType(source, R.id.tv_day_temp, "field 'tvDayTemp'", TextView.class);
    target.tvDayTempMax = Utils.findRequiredViewAsType(source, R.id.tv_day_temp_max, "field 'tvDayTempMax'", TextView.class);
    target.llWeatherDays = Utils.findRequiredViewAsType(source, R.id.ll_weather_days, "field 'llWeatherDays'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherDaysAdapter.ViewHolder target = this.target;
    // Unbinding twice throws here instead of repeating the clears.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDay = null;
    target.ivDayAir = null;
    target.tvDayTemp = null;
    target.tvDayTempMax = null;
    target.llWeatherDays = null;
  }
}
