/*
 * Shows a daily forecast list: each WeatherFinalModel row gives a day label, a weather icon and a
 * minimum and maximum temperature. Data enters through setItems, which copies it into the
 * adapter's own list and redraws. onBindViewHolder casts the item at the row's position to
 * WeatherFinalModel, so T must be that type in practice.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.WeatherFinalModel;

import java.util.ArrayList;
import java.util.List;

public class WeatherDaysAdapter<T> extends RecyclerView.Adapter<WeatherDaysAdapter.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Null until setItems first runs; getItemCount returns 0 meanwhile.
     */
    private List<T> items;

    public WeatherDaysAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherDaysAdapter.ViewHolder holder, int position) {
        // There is no try block here, so a null item or one of another type throws during binding.
        WeatherFinalModel weatherModel = (WeatherFinalModel) items.get(position);
        holder.tvDay.setText(weatherModel.getFriendTime());
        Glide.with(context).load(weatherModel.getIcon()).into(holder.ivDayAir);
        // Both temperatures go through the same weather_temp format string. The minimum goes to
        // tvDayTemp with the separator after it, and the maximum gets its own view. With a format
        // that prints the bare value, 12 and 20 show as "12 / " then "20".
        holder.tvDayTemp.setText(
                String.format(
                        context.getResources().getString(R.string.weather_temp),
                        weatherModel.getTemp_min()
                )
        );
        // Must follow setText. setText replaces the old text on each bind, so a reused row ends up
        // with exactly one separator.
        holder.tvDayTemp.append(" / ");
        holder.tvDayTempMax.setText(
                String.format(
                        context.getResources().getString(R.string.weather_temp),
                        weatherModel.getTemp_max()
                )
        );
    }

    @NonNull
    @Override
    public WeatherDaysAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adpater_weather_days, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Copies the argument into the adapter's own list; null leaves it empty. notifyDataSetChanged
     * then rebinds every row.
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
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A list not yet created counts as zero rows.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_day)
        TextView tvDay;
        @BindView(R.id.iv_day_air)
        ImageView ivDayAir;
        @BindView(R.id.tv_day_temp)
        TextView tvDayTemp;
        @BindView(R.id.tv_day_temp_max)
        TextView tvDayTempMax;
        @BindView(R.id.ll_weather_days)
        LinearLayout llWeatherDays;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
