/*
 * Shows login options as icon-and-title rows and reports the position of a tapped row to a single
 * listener. setItems copies the given list into the adapter's own list and redraws. Until setItems
 * is first called the count is zero, so no row is bound against a null list.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.utils.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LoginWayAdapter extends RecyclerView.Adapter<LoginWayAdapter.ViewHolder> {
    private Context context;
    private List<IconTitleModel> items;
    private ItemClickListener itemClickListener;

    public LoginWayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tvLoginTitle.setText(items.get(position).getTitle());
        holder.ivLoginIcon.setImageResource(items.get(position).getIconResource());

        // The listener is read when the click happens, so a listener set after binding still
        // receives it. The reported position is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            ItemClickListener listener = itemClickListener;
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public LoginWayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_login_way, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(List<IconTitleModel> items) {
        // After the first call the internal list is reused, so the caller's list is copied rather
        // than kept. Null input leaves the adapter empty: passing three items and then null shows
        // three rows, then none.
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_login_icon)
        ImageView ivLoginIcon;
        @BindView(R.id.tv_login_title)
        TextView tvLoginTitle;
        @BindView(R.id.ll_login_way)
        LinearLayout llLoginWay;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
