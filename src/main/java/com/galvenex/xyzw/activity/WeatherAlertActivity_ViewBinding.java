/*
 * Connects WeatherAlertActivity to its layout. The constructor fills the back icon, the alert list
 * and the root layout fields, and it forwards back-icon clicks to the activity's onClick. unbind()
 * nulls those fields, detaches the listener, and throws on a repeated call.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class WeatherAlertActivity_ViewBinding implements Unbinder {
  private WeatherAlertActivity target;

  private View weatherBackView;

  @UiThread
  public WeatherAlertActivity_ViewBinding(final WeatherAlertActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener. castView then checks that the found
    // view is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_weather_back, "field 'ivWeatherBack' and method 'onClick'");
    target.ivWeatherBack = Utils.castView(view, R.id.iv_weather_back, "field 'ivWeatherBack'", ImageView.class);
    weatherBackView = view;
    // Butter Knife's debouncing listener suppresses rapid repeated clicks, so a double tap does
    // not finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rvAlert = Utils.findRequiredViewAsType(source, R.id.rv_alert, "field 'rvAlert'", RecyclerView.class);
    target.rlWeatherAlert = Utils.findRequiredViewAsType(source, R.id.rl_weather_alert, "field 'rlWeatherAlert'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherAlertActivity target = this.target;
    // Clearing target first turns a second unbind into an exception rather than a repeated
    // teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWeatherBack = null;
    target.rvAlert = null;
    target.rlWeatherAlert = null;

    // The listener is removed through the separately kept view reference, because the activity's
    // field has just been nulled.
    weatherBackView.setOnClickListener(null);
    weatherBackView = null;
  }
}
