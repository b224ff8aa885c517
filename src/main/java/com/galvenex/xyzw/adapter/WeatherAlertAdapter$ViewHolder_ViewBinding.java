/*
 * Binds the four views of a WeatherAlertAdapter.ViewHolder from its inflated row and later
 * releases them. ButterKnife.bind in the holder's constructor runs the constructor here. Each
 * lookup requires the id to exist with the stated view class. unbind sets every field back to null
 * so the holder no longer holds the views.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class WeatherAlertAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WeatherAlertAdapter.ViewHolder target;

  @UiThread
  public WeatherAlertAdapter$ViewHolder_ViewBinding(WeatherAlertAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of another class throws, and the message names the field.
    target.ivAlertIcon = Utils.findRequiredViewAsType(source, R.id.iv_alert_icon, "field 'ivAlertIcon'", ImageView.class);
    target.tvAlertTitle = Utils.findRequiredViewAsType(source, R.id.tv_alert_title, "field 'tvAlertTitle'", TextView.class);
    target.tvAlertDetails = Utils.findRequiredViewAsType(source, R.id.tv_alert_details, "field 'tvAlertDetails'", TextView.class);
    target.rlWeatherAlert = Utils.findRequiredViewAsType(source, R.id.rl_weather_alert, "field 'rlWeatherAlert'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherAlertAdapter.ViewHolder target = this.target;
    // A second call throws here, so bindings are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAlertIcon = null;
    target.tvAlertTitle = null;
    target.tvAlertDetails = null;
    target.rlWeatherAlert = null;
  }
}
