/*
 * Lists newly added services as colored cards and opens a chosen one as an H5 page.
 * onBindViewHolder fills the title and description, cycles four background colors by position, and
 * shows the "new" label on the first card only. Taps are reported as positions to the
 * ItemClickListener. The adapter never calls openItem itself, so a tap reaches it only through
 * whatever the listener does with that position.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.NewServeModel;
import com.galvenex.xyzw.utils.ItemClickListener;

import java.util.List;

public class HomeNewServeAdapter extends RecyclerView.Adapter<HomeNewServeAdapter.ViewHolder> {
    private Context context;
    private List<NewServeModel> items;
    private final LayoutInflater inflater;
    /**
     * Stays null until setItemClickListener is called, and taps are ignored until then.
     */
    private ItemClickListener itemClickListener;

    public HomeNewServeAdapter(List<NewServeModel> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_home_new_serve, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewServeModel dataBean = items.get(position);
        holder.tvServeTitle.setText(dataBean.getItemName());
        int color = context.getResources().getColor(R.color.new_serve);
        // Colors repeat every four items. Position 5 gives 5 % 4 = 1 and uses R.color.new_serve1,
        // while position 8 gives 0 and uses R.color.new_serve.
        switch (position % 4) {
            case 0:
                color = context.getResources().getColor(R.color.new_serve);
                break;
            case 1:
                color = context.getResources().getColor(R.color.new_serve1);
                break;
            case 2:
                color = context.getResources().getColor(R.color.new_serve2);
                break;
            case 3:
                color = context.getResources().getColor(R.color.new_serve3);
                break;
        }
        holder.llNewServe.setBackgroundColor(color);
        // Visibility is set in both branches, because a recycled holder from position 0 would
        // otherwise keep the label.
        if (position == 0) {
            holder.tvServeNew.setVisibility(View.VISIBLE);
        } else {
            holder.tvServeNew.setVisibility(View.GONE);
        }
        // An empty introduction falls back to the item name, so the details line repeats the title
        // rather than staying blank.
        holder.tvServeDetails.setText(TextUtils.isEmpty(dataBean.getItemIntrd()) ? dataBean.getItemName() : dataBean.getItemIntrd());
        holder.itemView.setOnClickListener(v -> {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 打开服务
     */
    public void openItem(int position) {
        // Negative positions return without effect. An index past the end still throws from
        // items.get.
        if (position < 0) {
            return;
        }
        NewServeModel dataBean = items.get(position);
        // The URL joins the third-party parameter, an "?itemId=" marker and the item id. An empty
        // result opens nothing.
        String url = ApiUrls.joinUrls( dataBean.getThrdParm(), "?itemId=", dataBean.getItemId());
        if (!TextUtils.isEmpty(url)) {
            H5Launcher.openUrl(url);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_serve_title)
        TextView tvServeTitle;
        @BindView(R.id.tv_serve_details)
        TextView tvServeDetails;
        @BindView(R.id.tv_serve_new)
        TextView tvServeNew;
        @BindView(R.id.ll_new_serve)
        LinearLayout llNewServe;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
