/*
 * Connects WeatherDetailsActivity's bound fields to views in a layout and sends clicks on the
 * share, warning and back views to target.onClick. The constructor looks up each view by id, and
 * the description strings name the field or method in the error if a view is missing or has the
 * wrong type. The three clickable views are kept in fields so unbind can detach their listeners.
 * unbind nulls target first, so a second call throws instead of clearing twice.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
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
import com.galvenex.xyzw.utils.view.ObservableScrollView;
import com.zalvelix.common.spinner.NiceSpinner;

public class WeatherDetailsActivity_ViewBinding implements Unbinder {
  private WeatherDetailsActivity target;

  /**
   * viewBack, viewWarning and viewShare are kept only so unbind can remove the click listeners
   * from the same view objects.
   */
  private View viewBack;

  private View viewWarning;

  private View viewShare;

  @UiThread
  public WeatherDetailsActivity_ViewBinding(final WeatherDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.osvWeather = Utils.findRequiredViewAsType(source, R.id.osv_weather, "field 'osvWeather'", ObservableScrollView.class);
    target.rlWeather = Utils.findRequiredViewAsType(source, R.id.rl_weather, "field 'rlWeather'", RelativeLayout.class);
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'tvTemp'", TextView.class);
    target.tvTempMaxAndMin = Utils.findRequiredViewAsType(source, R.id.tv_temp_max_and_min, "field 'tvTempMaxAndMin'", TextView.class);
    target.tvWeatherAndAir = Utils.findRequiredViewAsType(source, R.id.tv_weather_and_air, "field 'tvWeatherAndAir'", TextView.class);
    target.tvWindAndHumidity = Utils.findRequiredViewAsType(source, R.id.tv_wind_and_humidity, "field 'tvWindAndHumidity'", TextView.class);
    target.tvWindDirection = Utils.findRequiredViewAsType(source, R.id.tv_wind_direction, "field 'tvWindDirection'", TextView.class);
    // The view is fetched as a plain View and then cast. The uncast reference gets the click
    // listener and is stored for unbind, while the cast one fills the field.
    view = Utils.findRequiredView(source, R.id.iv_weather_share, "field 'ivWeatherShare' and method 'onClick'");
    target.ivWeatherShare = Utils.castView(view, R.id.iv_weather_share, "field 'ivWeatherShare'", ImageView.class);
    viewShare = view;
    // The debouncing listener drops a click that arrives while an earlier one is being dispatched,
    // so a double tap does not start the share screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTempSymbol = Utils.findRequiredViewAsType(source, R.id.tv_temp_symbol, "field 'tvTempSymbol'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_weather_warning, "field 'tvWeatherWarning' and method 'onClick'");
    target.tvWeatherWarning = Utils.castView(view, R.id.tv_weather_warning, "field 'tvWeatherWarning'", TextView.class);
    viewWarning = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvWeatherHours = Utils.findRequiredViewAsType(source, R.id.rv_weather_hours, "field 'rvWeatherHours'", RecyclerView.class);
    target.rvWeatherDays = Utils.findRequiredViewAsType(source, R.id.rv_weather_days, "field 'rvWeatherDays'", RecyclerView.class);
    target.tvMoreWeatherForecast = Utils.findRequiredViewAsType(source, R.id.tv_more_weather_forecast, "field 'tvMoreWeatherForecast'", TextView.class);
    target.rvLifeIndex = Utils.findRequiredViewAsType(source, R.id.rv_life_index, "field 'rvLifeIndex'", RecyclerView.class);
    target.spWeather = Utils.findRequiredViewAsType(source, R.id.sp_weather, "field 'spWeather'", NiceSpinner.class);
    target.tvLifeIndex = Utils.findRequiredViewAsType(source, R.id.tv_life_index, "field 'tvLifeIndex'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_weather_back, "field 'ivWeatherBack' and method 'onClick'");
    target.ivWeatherBack = Utils.castView(view, R.id.iv_weather_back, "field 'ivWeatherBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherDetailsActivity target = this.target;
    // The target is cleared before any field, so a repeated unbind fails here instead of writing
    // nulls into the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.osvWeather = null;
    target.rlWeather = null;
    target.tvTemp = null;
    target.tvTempMaxAndMin = null;
    target.tvWeatherAndAir = null;
    target.tvWindAndHumidity = null;
    target.tvWindDirection = null;
    target.ivWeatherShare = null;
    target.tvTempSymbol = null;
    target.tvWeatherWarning = null;
    target.rvWeatherHours = null;
    target.rvWeatherDays = null;
    target.tvMoreWeatherForecast = null;
    target.rvLifeIndex = null;
    target.spWeather = null;
    target.tvLifeIndex = null;
    target.ivWeatherBack = null;

    // Removing the listeners drops each anonymous listener's reference to the activity held in
    // target, and the view fields are then released.
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewWarning.setOnClickListener(null);
    viewWarning = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
