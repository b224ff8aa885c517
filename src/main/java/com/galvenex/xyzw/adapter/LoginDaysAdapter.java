/*
 * Lists day counts as selectable labels, each Integer filling the login_days format string. Two
 * pieces of state drive the blue highlight: selectedPosition, set by the last click, and
 * selectedDay, preset through setSelectedDay. Either one marks a row. A click clears the preset
 * day, records the position, redraws every row and reports the day and position to the listener
 * held by the base adapter.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.utils.ItemCallback;

public class LoginDaysAdapter extends BaseAdapter<Integer, LoginDaysAdapter.CommonHolder> {

    public LoginDaysAdapter(Activity activity) {
        super(activity);
    }

    private int selectedPosition = -1;
    private int selectedDay = -1;

    @Override
    public void onBindViewHolder(@NonNull final CommonHolder holder, final int position) {
        int day = getItems().get(position);
        holder.tvDay.setText(String.format(context.getResources().getString(R.string.login_days), day));

        if (position == selectedPosition)
            holder.tvDay.setTextColor(Color.parseColor("#108EE9"));
        else
            holder.tvDay.setTextColor(Color.parseColor("#999999"));

        // This check runs after the position check, so a row whose value equals the preset day
        // stays blue even after another position was clicked. It stays blue until a click sets
        // selectedDay to 0.
        if (selectedDay == day)
            holder.tvDay.setTextColor(Color.parseColor("#108EE9"));

        holder.itemView.setOnClickListener(v -> {
            selectedDay = 0;
            selectedPosition = position;
            notifyDataSetChanged();

            // The listener is copied to a local before the null check, so the same reference is
            // tested and called.
            ItemCallback listener = onClickMoreListener;
            if (null != listener)
                listener.onItemCallback(day, position);
        });

    }

    @NonNull
    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommonHolder(inflateItemView(parent, R.layout.adapter_login_days));
    }

    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }

    static class CommonHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_day)
        TextView tvDay;

        public CommonHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
