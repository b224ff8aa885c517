/*
 * Shows a list of local service entries. Each entry is either a normal service cell with a name, a
 * remote icon and an arrow, or a "more" cell. onBindViewHolder picks the cell by comparing the
 * item name with the R.string.more text and switches the two layouts between GONE and VISIBLE. It
 * also attaches a click listener that either shows a toast or opens the item's page through
 * H5Launcher. The list passed to the constructor is stored as is, so its size and contents at bind
 * time decide what is shown.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.List;

public class HomeLocalServeAdapter extends RecyclerView.Adapter<HomeLocalServeAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ItemTreeModel.ItemInfosBean> items;

    public HomeLocalServeAdapter(Context context, List<ItemTreeModel.ItemInfosBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_home_local_serve, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemTreeModel.ItemInfosBean databean = items.get(position);
        // Both branches set the visibility of both layouts. A recycled holder may still carry the
        // other layout's state from an earlier item.
        if (context.getString(R.string.more).equals(databean.getItemName())) {
            holder.rlLocal.setVisibility(View.GONE);
            holder.llLocalMore.setVisibility(View.VISIBLE);
            holder.tvLocalMore.setText(databean.getItemName().toString());
            Glide.with(context).load(R.mipmap.more_2).into(holder.ivLocalMore);
        } else {
            holder.rlLocal.setVisibility(View.VISIBLE);
            holder.llLocalMore.setVisibility(View.GONE);
            holder.tvLocalName.setText(databean.getItemName().toString());
            // The icon URL is plain concatenation: the base URL, then "/sga", then the upload path
            // and the file name. For example, base B, path "/up/" and name "a.png" give B +
            // "/sga/up/a.png".
            String imgurl = ApiUrls.getBaseUrl() + "/sga" + databean.getUpAddres() + databean.getPictName();
            Glide.with(context).load(imgurl).into(holder.ivLocalServe);
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
        // The lambda captures this item at bind time. The tap acts on the entry that was bound,
        // not on whatever sits at that position later.
        holder.itemView.setOnClickListener(v -> {
            //点击事件
            if (databean.getItemName().equals(context.getString(R.string.more))) {
                ToastUtils2.showShort(context.getString(R.string.more));
            } else {
                // Normal items open a page built from the third-party parameter, an "?itemId="
                // marker and the item id. An empty joined result opens nothing.
                String url = ApiUrls.joinUrls(databean.getThrdParm(), "?itemId=", databean.getItemId());
                if(!TextUtils.isEmpty(url)) {
                    H5Launcher.openUrl(url);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_local_serve)
        ImageView ivLocalServe;
        @BindView(R.id.tv_local_name)
        TextView tvLocalName;
        @BindView(R.id.iv_arrow)
        ImageView ivArrow;
        @BindView(R.id.rl_local)
        RelativeLayout rlLocal;
        @BindView(R.id.iv_local_more)
        ImageView ivLocalMore;
        @BindView(R.id.tv_local_more)
        TextView tvLocalMore;
        @BindView(R.id.ll_local_more)
        LinearLayout llLocalMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
