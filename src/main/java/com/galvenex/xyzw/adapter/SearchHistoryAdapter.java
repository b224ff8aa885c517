/*
 * Lists search-history strings, one per row from search_history_item, and reports a row tap by its
 * position. setOnItemClickListener overrides the BaseAdapter method without calling super, so the
 * listener is kept only in this class's field, which is the one onBindViewHolder reads.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.utils.ItemClickListener;

public class SearchHistoryAdapter extends BaseAdapter<String, SearchHistoryAdapter.HistoryViewHolder> {

    private ItemClickListener itemClickListener;

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        // The row shows the stored string itself; the listener receives only the index, so the
        // caller reads the text back from getItems().
        holder.textView.setText(getItems().get(position));
        holder.itemView.setOnClickListener(v->{
            if(itemClickListener!=null){
                itemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflateItemView(parent,R.layout.search_history_item));
    }

    @Override
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        HistoryViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
