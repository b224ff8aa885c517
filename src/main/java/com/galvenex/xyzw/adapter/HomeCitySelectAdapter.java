/*
 * Lists IconTitleModel titles with one selected row, whose title is drawn in color_1491EB while
 * all others use color_333333. Tapping a row makes it the selection, rebinds the whole list so the
 * colors move, then calls the inherited onItemClickListener with that position.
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

//城市选择列表
public class HomeCitySelectAdapter extends BaseAdapter<IconTitleModel, HomeCitySelectAdapter.ViewHolder> {
    /**
     * Index into items of the selected row. It starts at 0, so the first row is marked before any
     * tap, and it is not adjusted when the items change.
     */
    private int selectedPosition = 0; // 用来记录当前选中的位置

    public HomeCitySelectAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IconTitleModel iconTitleModel = items.get(position);
        holder.tvItemTitle.setText(iconTitleModel.getTitle());

        // 如果当前项是选中项，则设置选中颜色，否则设置未选中颜色
        if (selectedPosition == position) {
            holder.tvItemTitle.setTextColor(context.getResources().getColor(R.color.color_1491EB));
        } else {
            holder.tvItemTitle.setTextColor(context.getResources().getColor(R.color.color_333333));
        }

        // 设置点击事件
        holder.llItem.setOnClickListener(v -> {
            selectedPosition = position; // 更新选中的位置
            // A full refresh rebinds every row. For example, tapping row 2 while row 0 is selected
            // turns row 0 back to color_333333 and row 2 to color_1491EB.
            notifyDataSetChanged(); // 通知适配器数据已更改
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateItemView(parent, R.layout.adapter_home_city_select));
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
