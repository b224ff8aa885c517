/*
 * Shows an hourly forecast list in which each WeatherFinalModel row gives a time label, a
 * temperature and a weather icon. setItems copies the data into the adapter's own list and redraws
 * all rows. onBindViewHolder casts the item at each position to WeatherFinalModel, so T must be
 * that type in practice.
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

public class WeatherHoursAdapter<T> extends RecyclerView.Adapter<WeatherHoursAdapter.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Null until the first setItems call, during which getItemCount returns 0.
     */
    private List<T> items;

    public WeatherHoursAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherHoursAdapter.ViewHolder holder, int position) {
        // Not guarded: a null item or an item of another type throws while binding.
        WeatherFinalModel weatherModel = (WeatherFinalModel) items.get(position);
        holder.tvHours.setText(weatherModel.getTime());
        // The temperature goes through the weather_temp format string, the same one the daily list
        // uses for its minimum and maximum.
        holder.tvHoursTemp.setText(
                String.format(
                        context.getResources().getString(R.string.weather_temp),
                        weatherModel.getTemp()
                )
        );
        Glide.with(context).load(weatherModel.getIcon()).into(holder.ivHoursAir);
    }

    @NonNull
    @Override
    public WeatherHoursAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adpater_weather_hours, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Clears and refills the adapter's own list instead of keeping the caller's, so later edits to
     * the argument have no effect. Null leaves the list empty.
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
        // Every row is rebound, because no finer change information is tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows before setItems has run.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_hours)
        TextView tvHours;
        @BindView(R.id.iv_hours_air)
        ImageView ivHoursAir;
        @BindView(R.id.tv_hours_temp)
        TextView tvHoursTemp;
        @BindView(R.id.ll_weather_hours)
        LinearLayout llWeatherHours;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
}
