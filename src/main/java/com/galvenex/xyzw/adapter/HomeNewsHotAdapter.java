/*
 * Shows hot news themes as image cards whose taps open a detail page. Each card loads its picture
 * from a URL made of the base URL, "/sga", the upload path and the file name. A tap opens the
 * item's third-party URL through H5Launcher after clearing LocalHtmlPlugin.localHtmlResult.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.h5plugin.LocalHtmlPlugin;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.ItemTreeModel;

public class HomeNewsHotAdapter extends BaseAdapter<ItemTreeModel.ItemInfosBean, HomeNewsHotAdapter.CommonHolder> {
    public HomeNewsHotAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonHolder holder, int position) {
        ItemTreeModel.ItemInfosBean item = getItems().get(position);
        // 主题图片
        String url = ApiUrls.getBaseUrl() + "/sga" + item.getUpAddres() + item.getPictName();

        // A failed load shows R.drawable.shape_default, so a bad path leaves a default shape
        // instead of an empty cell.
        Glide.with(context).load(url)
                .error(R.drawable.shape_default)
                .into(holder.ivThemeIcon);
        holder.itemView.setOnClickListener(v -> {
            // The stored local HTML result is cleared and the page opened only when the URL is
            // non-empty. An empty URL leaves both untouched.
            String detailUrl = ApiUrls.joinUrls(item.getThrdUrl());
            if (!TextUtils.isEmpty(detailUrl)) {
                // 手动点击后清空缓存
                LocalHtmlPlugin.localHtmlResult = null;
                H5Launcher.openUrl(detailUrl);
            }
        });
    }

    @NonNull
    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommonHolder(inflateItemView(parent, R.layout.adapter_home_news_hot));
    }

    static class CommonHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_theme_icon)
        ImageView ivThemeIcon;

        public CommonHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
