/*
 * Shows hot search terms, one string per row from search_hot_item, and passes the index of a
 * tapped row to a listener. setOnItemClickListener stores the listener in this class without
 * calling super, and that field is the one onBindViewHolder checks.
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
import com.galvenex.xyzw.utils.ItemClickListener;

public class SearchHotAdapter extends BaseAdapter<String, SearchHotAdapter.ViewHolder> {
    private ItemClickListener itemClickListener;

    public SearchHotAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(getItems().get(position));
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives taps; if none is set, the tap is dropped.
        holder.itemView.setOnClickListener(v->{
            if(itemClickListener!=null){
                itemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateItemView(parent,R.layout.search_hot_item));
    }

    @Override
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.hot_text) TextView tvName;
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
