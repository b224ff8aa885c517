/*
 * Renders the news category tabs as a single-selection strip. selectedPosition records the chosen
 * tab. Each bind compares it with the row position to pick the selected or normal background and
 * text colour. A tap updates it, refreshes every row and then tells the listener set through
 * setItemClickListener.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.model.NewsCategoryModel;
import com.galvenex.xyzw.utils.ItemClickListener;

/**
 *  新闻头部导航栏
 */

public class NewsTxtCategoryAdapter extends BaseAdapter<NewsCategoryModel,NewsTxtCategoryAdapter.ViewHolder> {
    /**
     * Starts at 0, so the first category appears selected before any tap; nothing in this class
     * resets it, so a new list keeps the same index.
     */
    private int selectedPosition=0;
    public NewsTxtCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvCategory.setText(items.get(position).getColumnName());
        if(selectedPosition==position){
            holder.tvCategory.setBackground(context.getResources().getDrawable(R.drawable.shape_news_tab_select));
            holder.tvCategory.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder.tvCategory.setBackground(context.getResources().getDrawable(R.drawable.shape_news_tab_normal));
            holder.tvCategory.setTextColor(context.getResources().getColor(R.color.gray666));
        }

        holder.itemView.setOnClickListener(v->{
            selectedPosition=position;
            // Rebinding every row redraws the previously selected tab with the normal style;
            // refreshing only the tapped row would leave two tabs highlighted.
            notifyDataSetChanged();
            if(itemClickListener!=null){
                itemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateItemView(parent,R.layout.adapter_news_txt_category));
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_category)
        TextView tvCategory;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Kept apart from the listener held by BaseAdapter; a tab tap notifies only this field.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
