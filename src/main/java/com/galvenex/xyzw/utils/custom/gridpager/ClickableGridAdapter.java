package com.galvenex.xyzw.utils.custom.gridpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One cell type of a GridPagerView. position is the item's index in the whole data list,
 * indexInPager its index on its own page. By default a click on the cell reaches onItemClick.
 */
public abstract class ClickableGridAdapter<T, VH extends RecyclerView.ViewHolder> {

    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    public void bindItem(VH holder, int position, int indexInPager, T model) {
        attachItemView(holder.itemView, model, position, indexInPager);
    }

    public void attachItemView(View itemView, T item, int position, int indexInPager) {
        itemView.setOnClickListener(v -> onItemClick(v, item, position, indexInPager));
    }

    public void onItemClick(View view, T model, int position, int indexInPager) {
    }
}
