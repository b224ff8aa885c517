/*
 * Inflates life-index rows, each holding a single text view, for a RecyclerView. The row count
 * follows the size of items, and a null list counts as zero rows. onCreateViewHolder inflates the
 * row layout with the inflater taken from the constructor's context.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.R;

import java.util.List;

public class WeatherLifeIndexAdapter<T> extends RecyclerView.Adapter<WeatherLifeIndexAdapter.ViewHolder> {
    /**
     * Taken once from the context passed to the constructor; the context itself is not stored.
     */
    private final LayoutInflater inflater;
    private List<T> items;

    public WeatherLifeIndexAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    @NonNull
    @Override
    public WeatherLifeIndexAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adpater_weather_life_index, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no holder is created or bound.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_life_index)
        TextView tvLifeIndex;

        ViewHolder(View view) {
            super(view);
            // Fills tvLifeIndex; the row layout must contain that id as a TextView.
            ButterKnife.bind(this, view);

        }
    }
}
