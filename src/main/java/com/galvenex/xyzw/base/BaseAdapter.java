package com.galvenex.xyzw.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.utils.ItemCallback;
import com.galvenex.xyzw.utils.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items; subclasses bind the rows and report taps through
 * onItemClickListener or onClickMoreListener.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected Activity activity;
    protected List<T> items = new ArrayList<>();
    protected ItemClickListener onItemClickListener;
    protected ItemCallback onClickMoreListener;

    public BaseAdapter(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public void setItems(List<T> list) {
        List<T> newItems = list == null ? new ArrayList<>() : new ArrayList<>(list);
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setData(List<T> list) {
        setItems(list);
    }

    public void appendItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected View inflateItemView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setClickMoreListener(ItemCallback listener) {
        this.onClickMoreListener = listener;
    }
}
