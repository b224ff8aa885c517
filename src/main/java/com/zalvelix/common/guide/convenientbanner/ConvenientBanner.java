package com.zalvelix.common.guide.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvelix.common.guide.convenientbanner.holder.Holder;
import com.zalvelix.common.guide.convenientbanner.holder.HolderCreator;
import com.zalvelix.common.guide.convenientbanner.listener.OnItemClickListener;
import com.zalvelix.common.guide.convenientbanner.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-width pages swiped sideways, one item per page, each shown by a holder from the
 * HolderCreator; reports taps and the page it settles on.
 */
public class ConvenientBanner<T> extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final List<T> datas = new ArrayList<>();
    private HolderCreator creator;
    private OnItemClickListener onItemClickListener;
    private PageChangeListener onPageChangeListener;
    private int currentPosition;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                        currentPosition = position;
                        if (onPageChangeListener != null) {
                            onPageChangeListener.onPageSelected(position);
                        }
                    }
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrollStateChanged(rv, newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrolled(rv, dx, dy);
                }
            }
        });
    }

    public ConvenientBanner<T> setPages(HolderCreator holderCreator, List<T> list) {
        this.creator = holderCreator;
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        recyclerView.setAdapter(new PageAdapter());
        currentPosition = 0;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(PageChangeListener listener) {
        this.onPageChangeListener = listener;
        return this;
    }

    public void setCurrentItem(int position) {
        currentPosition = position;
        recyclerView.scrollToPosition(position);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder<T>> {
        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Holder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return (Holder<T>) creator.createHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder<T> holder, int position) {
            holder.updateUI(datas.get(position));
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
