/*
 * Lists weather alerts in a RecyclerView, one row per alert. Each row shows an icon, a title built
 * from the alert's signal type and level, and the issue time. setItems copies the data in and
 * redraws the list. onBindViewHolder fills a row and makes it open WeatherAlertDetailsActivity,
 * handing the alert over as a sticky EventBus event. Despite the type parameter, every item is
 * cast to WeatherAlert.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.WeatherAlertDetailsActivity;
import com.galvenex.xyzw.model.WeatherAlert;
import com.galvenex.xyzw.model.WeatherDetailsViewModel;
import com.zalvelix.common.utils.DateUtils;
import com.zalvelix.common.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class WeatherAlertAdapter<T> extends RecyclerView.Adapter<WeatherAlertAdapter.ViewHolder> {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Null until the first setItems call; getItemCount reports 0 until then.
     */
    private List<T> items;

    public WeatherAlertAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherAlertAdapter.ViewHolder holder, int position) {
        // The cast sits outside the try block, so an item that is not a WeatherAlert throws
        // ClassCastException instead of being logged.
        WeatherAlert weatherAlert = (WeatherAlert) items.get(position);
        try {
            holder.tvAlertTitle.setText(
                    String.format(
                            context.getResources().getString(R.string.weather_alert_title),
                            weatherAlert.getSignal_type(),
                            weatherAlert.getSignal_level()
                    )
            );
            // The key is the signal type followed by the level; a pair with no entry in the map
            // gives a null icon resource.
            Integer iconRes = WeatherDetailsViewModel.mapWeatherAlertIcon.get(
                    weatherAlert.getSignal_type() + weatherAlert.getSignal_level()
            );
            Glide.with(context).load(iconRes).into(holder.ivAlertIcon);
            // Parses the issue time as a 14-digit stamp of year, month, day, hour, minute and
            // second. It then reformats the time as month, day, hour and minute. New formatters
            // are created on every bind.
            String time = DateUtils.formatMillis(
                    DateUtils.parseMillis(
                            weatherAlert.getIssue_time(),
                            new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    ),
                    new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)
            );
            holder.tvAlertDetails.setText(
                    String.format(
                            context.getResources().getString(R.string.weather_alert_details),
                            time
                    )
            );

            holder.rlWeatherAlert.setOnClickListener(v -> {
                // A sticky post keeps the latest WeatherAlert in EventBus after delivery, so a
                // subscriber that registers later, after the activity starts, still receives it.
                EventBus.getDefault().postSticky(weatherAlert);
                Intent intent = new Intent(context, WeatherAlertDetailsActivity.class);
                context.startActivity(intent);
            });
        } catch (Exception e) {
            LogUtils.logDebug("WeatherAlertAdapter Exception", e);
        }
    }

    @NonNull
    @Override
    public WeatherAlertAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adpater_weather_alert, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the contents of the adapter's own list rather than keeping the caller's, so later
     * changes to the argument do not show until setItems is called again. A null argument empties
     * the list.
     */
    public void setItems(List<T> items) {
        if(this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }

        if(items != null) {
            this.items.addAll(items);
        }
        // Rebinds every row, since no finer change information is tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_alert_icon)
        ImageView ivAlertIcon;
        @BindView(R.id.tv_alert_title)
        TextView tvAlertTitle;
        @BindView(R.id.tv_alert_details)
        TextView tvAlertDetails;
        @BindView(R.id.rl_weather_alert)
        RelativeLayout rlWeatherAlert;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
