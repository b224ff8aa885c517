/*
 * Shows icon-and-title terms in a RecyclerView list using the adapter_mine_term layout.
 * ButterKnife binds the holder's views. A tap on the llTerm layout reports only the position to
 * the listener inherited from BaseAdapter, and the receiver can call getItemTitle to find which
 * entry was tapped.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.model.IconTitleModel;

public class MineTermAdapter extends BaseAdapter<IconTitleModel, MineTermAdapter.ViewHolder> {

    public MineTermAdapter(Activity activity) {
        super(activity);
    }

    public String getItemTitle(int position){
        return items.get(position).getTitle();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IconTitleModel data = items.get(position);
        holder.tvTermTitle.setText(data.getTitle());
        holder.ivTermIcon.setImageResource(data.getIconResource());
        // The position is captured at bind time and reported as it is; if no listener is set, the
        // tap is ignored.
        holder.llTerm.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateItemView(parent, R.layout.adapter_mine_term));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_term_icon)
        ImageView ivTermIcon;
        @BindView(R.id.tv_term_title)
        TextView tvTermTitle;
        @BindView(R.id.ll_term)
        LinearLayout llTerm;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the three annotated fields before onBindViewHolder uses them;
            // the fields are package-visible so the generated binding class can assign them.
            ButterKnife.bind(this, itemView);
        }
    }
}
