/*
 * Binds theme service entries to rows. An entry whose name equals the more string shows a bundled
 * more icon and its label. Any other entry shows its network picture, name and an arrow. The
 * picture URL is built by joining base URL, a fixed path, the upload address and the picture name.
 * Tapping a normal entry opens its third-party parameter with its item id added as a query, while
 * tapping the more entry only shows a toast with the more text.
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
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.List;

public class HomeThemeServeAdapter extends RecyclerView.Adapter<HomeThemeServeAdapter.ViewHolder> {

    /**
     * Kept as the caller's list and must not be null, since getItemCount calls size() on it.
     */
    private List<ItemTreeModel.ItemInfosBean> itemList;

    private Context context;

    private LayoutInflater inflater;

    public HomeThemeServeAdapter(Context context, List<ItemTreeModel.ItemInfosBean> itemList) {
        this.context = context;
        this.itemList = itemList;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_home_theme_serve, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemTreeModel.ItemInfosBean theme = itemList.get(position);
        // Both branches set the visibility of both containers, so a reused holder switches cleanly
        // between the more layout and the normal layout.
        if (context.getString(R.string.more).equals(theme.getItemName())) {
            holder.rlTheme.setVisibility(View.GONE);
            holder.llThemeMore.setVisibility(View.VISIBLE);
            holder.tvThemeMore.setText(theme.getItemName().toString());
            // The more icon comes from a bundled mipmap resource, not from the network.
            Glide.with(context).load(R.mipmap.more_2).into(holder.ivThemeMore);
        } else {
            holder.rlTheme.setVisibility(View.VISIBLE);
            holder.llThemeMore.setVisibility(View.GONE);
            holder.tvThemeName.setText(theme.getItemName().toString());
            // The parts are joined with no separators added. For example, upload address /img/ and
            // picture name a.png give the base URL followed by /sga/img/a.png.
            String url = ApiUrls.getBaseUrl() + "/sga" + theme.getUpAddres() + theme.getPictName();
            Glide.with(context).load(url).into(holder.ivThemeServe);
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (theme.getItemName().equals(context.getString(R.string.more))) {
                ToastUtils2.showShort(context.getString(R.string.more));
            } else {
                // The parameter, a query prefix and the item id are passed to joinUrls, and only a
                // non-empty result is opened.
                String url = ApiUrls.joinUrls(theme.getThrdParm(), "?itemId=", theme.getItemId());
                if (!TextUtils.isEmpty(url)) {
                    H5Launcher.openUrl(url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_theme_serve)
        ImageView ivThemeServe;
        @BindView(R.id.tv_theme_name)
        TextView tvThemeName;
        @BindView(R.id.iv_arrow)
        ImageView ivArrow;
        @BindView(R.id.rl_theme)
        RelativeLayout rlTheme;
        @BindView(R.id.iv_theme_more)
        ImageView ivThemeMore;
        @BindView(R.id.tv_theme_more)
        TextView tvThemeMore;
        @BindView(R.id.ll_theme_more)
        LinearLayout llThemeMore;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
