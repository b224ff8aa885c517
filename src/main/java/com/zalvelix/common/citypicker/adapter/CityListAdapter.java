package com.zalvelix.common.citypicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.zalvelix.common.citypicker.model.City;
import com.zalvelix.common.citypicker.model.HotCity;
import com.zalvelix.common.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's list: the located city (a LocatedCity row), the hot cities (a HotCity row) and
 * the cities. locateState is LOCATING, SUCCESS or FAILED; a tap on the located city picks it once
 * located, and asks to locate again otherwise.
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> {
    public static final int LOCATING = 123;
    public static final int SUCCESS = 132;
    public static final int FAILED = 321;

    private static final int TYPE_LOCATION = 10;
    private static final int TYPE_HOT = 11;
    private static final int TYPE_CITY = 12;

    private final Context context;
    private List<City> data;
    private final List<HotCity> hotCities;
    private int locateState;
    private boolean autoLocate;
    private boolean locateRequested;
    private CityAdapterListener adapterListener;
    private LinearLayoutManager layoutManager;

    public CityListAdapter(Context context, List<City> data, List<HotCity> hotCities, int locateState) {
        this.context = context;
        this.data = data;
        this.hotCities = hotCities == null ? new ArrayList<>() : hotCities;
        this.locateState = locateState;
    }

    public void setAutoLocate(boolean autoLocate) {
        this.autoLocate = autoLocate;
    }

    public void setAdapterListener(CityAdapterListener listener) {
        this.adapterListener = listener;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void updateData(List<City> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public void updateLocateState(LocatedCity location, int state) {
        if (data != null && !data.isEmpty() && data.get(0) instanceof LocatedCity) {
            data.set(0, location);
        }
        locateState = state;
        notifyItemChanged(0);
    }

    /**
     * When the list comes to rest with the located city in view and its location still unknown,
     * a lookup is asked for (once, if autoLocate is on).
     */
    public void onScrollIdle() {
        if (autoLocate && !locateRequested && locateState == LOCATING && layoutManager != null
                && layoutManager.findFirstVisibleItemPosition() == 0 && adapterListener != null) {
            locateRequested = true;
            adapterListener.onLocate();
        }
    }

    /**
     * Scrolls so the first city of the section is at the top.
     */
    public void scrollToSection(String section) {
        if (data == null || TextUtils.isEmpty(section) || layoutManager == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(section.substring(0, 1), data.get(i).getSection().substring(0, 1))) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        City city = data.get(position);
        if (city instanceof LocatedCity) {
            return TYPE_LOCATION;
        }
        if (city instanceof HotCity && position == 1) {
            return TYPE_HOT;
        }
        return TYPE_CITY;
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HOT ? R.layout.cp_list_item_hot : R.layout.cp_list_item_default;
        return new CityViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        City city = data.get(position);
        int type = getItemViewType(position);
        if (type == TYPE_HOT) {
            holder.hotList.removeAllViews();
            for (HotCity hotCity : hotCities) {
                TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.cp_grid_item_hot, holder.hotList, false);
                view.setText(hotCity.getName());
                view.setOnClickListener(v -> {
                    if (adapterListener != null) {
                        adapterListener.onCityPicked(holder.getAdapterPosition(), hotCity);
                    }
                });
                holder.hotList.addView(view);
            }
            return;
        }
        if (type == TYPE_LOCATION) {
            String text = locateState == SUCCESS ? city.getName() : locateState == FAILED ? "定位失败，点击重试" : city.getName();
            holder.name.setText(text);
            holder.itemView.setOnClickListener(v -> {
                if (adapterListener == null) {
                    return;
                }
                if (locateState == SUCCESS) {
                    adapterListener.onCityPicked(holder.getAdapterPosition(), city);
                } else if (locateState == FAILED) {
                    locateState = LOCATING;
                    notifyItemChanged(0);
                    adapterListener.onLocate();
                }
            });
            return;
        }
        holder.name.setText(city.getName());
        holder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onCityPicked(holder.getAdapterPosition(), city);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout hotList;

        CityViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cp_list_item_name);
            hotList = itemView.findViewById(R.id.cp_hot_list);
        }
    }
}
