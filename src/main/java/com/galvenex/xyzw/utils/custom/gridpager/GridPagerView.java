package com.galvenex.xyzw.utils.custom.gridpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页宫格: the data items are laid out rows x columns per page, one page per ViewPager page, each
 * cell made and bound by the ClickableGridAdapter.
 */
public class GridPagerView extends ViewPager {
    private ClickableGridAdapter<Object, RecyclerView.ViewHolder> gridAdapter;
    private final List<Object> items = new ArrayList<>();
    private int columns = 4;
    private int rows = 2;

    public GridPagerView(@NonNull Context context) {
        super(context);
    }

    public GridPagerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setGridViewAdapter(ClickableGridAdapter<?, ?> adapter) {
        this.gridAdapter = (ClickableGridAdapter<Object, RecyclerView.ViewHolder>) adapter;
        refresh();
    }

    public void setPageColumns(int columns) {
        this.columns = columns;
        refresh();
    }

    public void setPageRows(int rows) {
        this.rows = rows;
        refresh();
    }

    public void setDataItems(List<?> dataItems) {
        items.clear();
        if (dataItems != null) {
            items.addAll(dataItems);
        }
        refresh();
    }

    private void refresh() {
        if (gridAdapter != null) {
            setAdapter(new Pages());
        }
    }

    private class Pages extends PagerAdapter {
        private final int pageSize = Math.max(1, rows * columns);

        @Override
        public int getCount() {
            return (items.size() + pageSize - 1) / pageSize;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            RecyclerView grid = new RecyclerView(container.getContext());
            grid.setLayoutManager(new GridLayoutManager(container.getContext(), columns));
            int from = page * pageSize;
            List<Object> pageItems = items.subList(from, Math.min(items.size(), from + pageSize));
            grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return gridAdapter.onCreateItemHolder(parent, viewType);
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int indexInPager) {
                    gridAdapter.bindItem(holder, from + indexInPager, indexInPager, pageItems.get(indexInPager));
                }

                @Override
                public int getItemCount() {
                    return pageItems.size();
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
