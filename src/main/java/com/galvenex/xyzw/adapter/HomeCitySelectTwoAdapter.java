/*
 * Lists IconTitleModel titles and marks the selected row by its background, color_EEEEEE for the
 * selected row and white for the others. A tap stores the row as the selection, rebinds all rows
 * so only that one keeps the selected background, then passes the position to the inherited
 * onItemClickListener.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.model.IconTitleModel;

//城市选择列表，选中项以背景色标记
public class HomeCitySelectTwoAdapter extends BaseAdapter<IconTitleModel, HomeCitySelectTwoAdapter.ViewHolder> {
    /**
     * Position of the selected row, 0 at start so the first row is marked before any tap. It is
     * not changed when the items are replaced.
     */
    private int selectedPosition = 0; // 用来记录当前选中的位置

    public HomeCitySelectTwoAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IconTitleModel iconTitleModel = items.get(position);
        holder.tvItemTitle.setText(iconTitleModel.getTitle());

        // 如果当前项是选中项，则设置选中背景色，否则设置未选中背景色
        if (selectedPosition == position) {
            holder.llItem.setBackgroundColor(context.getResources().getColor(R.color.color_EEEEEE));
        } else {
            holder.llItem.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // 设置点击事件
        holder.llItem.setOnClickListener(v -> {
            selectedPosition = position; // 更新选中的位置
            // Rebinding everything resets the previous selection. For example, after a tap on row
            // 3 with row 0 selected, row 0 turns white and row 3 turns color_EEEEEE.
            notifyDataSetChanged(); // 通知适配器数据已更改
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateItemView(parent, R.layout.adapter_home_city_select_two));
    }

    static
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item_title)
        TextView tvItemTitle;
        @BindView(R.id.ll_item)
        LinearLayout llItem;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

}
