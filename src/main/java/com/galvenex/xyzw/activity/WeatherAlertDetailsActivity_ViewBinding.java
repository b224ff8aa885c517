/*
 * Connects WeatherAlertDetailsActivity to its layout. The constructor fills the back icon, the
 * alert icon, three text views and the root layout, and it forwards back-icon clicks to the
 * activity's onClick. unbind() nulls every one of those fields, removes the click listener, and
 * refuses a second call.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class WeatherAlertDetailsActivity_ViewBinding implements Unbinder {
  private WeatherAlertDetailsActivity target;

  private View weatherBackView;

  @UiThread
  public WeatherAlertDetailsActivity_ViewBinding(final WeatherAlertDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    // A single required lookup supplies both the field and the click target, and castView confirms
    // that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_weather_back, "field 'ivWeatherBack' and method 'onClick'");
    target.ivWeatherBack = Utils.castView(view, R.id.iv_weather_back, "field 'ivWeatherBack'", ImageView.class);
    weatherBackView = view;
    // The debouncing listener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each of these lookups throws if its id is missing or has the wrong type, so the layout must
    // contain all five views.
    target.ivAlertIcon = Utils.findRequiredViewAsType(source, R.id.iv_alert_icon, "field 'ivAlertIcon'", ImageView.class);
    target.tvAlertTitle = Utils.findRequiredViewAsType(source, R.id.tv_alert_title, "field 'tvAlertTitle'", TextView.class);
    target.tvAlertDetails = Utils.findRequiredViewAsType(source, R.id.tv_alert_details, "field 'tvAlertDetails'", TextView.class);
    target.tvAlertDes = Utils.findRequiredViewAsType(source, R.id.tv_alert_des, "field 'tvAlertDes'", TextView.class);
    target.llWeatherAlert = Utils.findRequiredViewAsType(source, R.id.ll_weather_alert, "field 'llWeatherAlert'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherAlertDetailsActivity target = this.target;
    // Nulling target first means any later unbind call throws instead of repeating the teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWeatherBack = null;
    target.ivAlertIcon = null;
    target.tvAlertTitle = null;
    target.tvAlertDetails = null;
    target.tvAlertDes = null;
    target.llWeatherAlert = null;

    // The kept reference is needed here because the activity's field was cleared above.
    weatherBackView.setOnClickListener(null);
    weatherBackView = null;
  }
}
