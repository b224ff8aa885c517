/*
 * Binds theme service items to icon-only rows and opens each item's joined third-party URL when it
 * is tapped. The icon URL is built from the base URL, a fixed path, the upload address and the
 * picture name. When the static HomeViewModel.homeThemeData map holds a drawable id under the
 * item's name, that drawable is shown as a placeholder while the network image loads. If choosing
 * the placeholder throws, the image is loaded without one.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.utils.AppLogger;

import java.util.List;

/**
 * 主题服务项
 */
public class HomeThemeServiceAdapter extends RecyclerView.Adapter<HomeThemeServiceAdapter.CommonHolder> {

    private Context context;
    private List<ItemTreeModel.ItemInfosBean> itemList;

    public HomeThemeServiceAdapter(List<ItemTreeModel.ItemInfosBean> list, Context context) {
        this.itemList = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull CommonHolder holder, int position) {
        ItemTreeModel.ItemInfosBean item = itemList.get(position);
        String url = ApiUrls.getBaseUrl() + "/sga" + item.getUpAddres() + item.getPictName();
        try {
            // Each of the three checks guards the map lookup. A null name, a null map or a missing
            // entry sends the item to the plain load.
            if(item.getItemName()!=null && HomeViewModel.homeThemeData != null && HomeViewModel.homeThemeData.get(item.getItemName()) != null) {
                AppLogger.debugPair("图片加载", "加载本地 主题服务");
                // The map value is unboxed to int here, which is why the lookup is tested for null
                // first.
                int placeholder = HomeViewModel.homeThemeData.get(item.getItemName());
                Glide.with(context).load(url).placeholder(placeholder).into(holder.ivThemeIcon);
            } else {
                AppLogger.debugPair("图片加载", "加载网络 主题服务");
                Glide.with(context).load(url).into(holder.ivThemeIcon);
            }
        } catch (Exception e) {
            AppLogger.errorPairWithCause("图片加载","加载失败",e);
            Glide.with(context).load(url).into(holder.ivThemeIcon);
        }
        holder.itemView.setOnClickListener(v -> {
            String htmlUrl = ApiUrls.joinUrls(item.getThrdUrl());
            // A tap opens the joined URL only when the result is not empty.
            if(!TextUtils.isEmpty(htmlUrl)) {
                H5Launcher.openUrl(htmlUrl);
            }
        });
    }

    @NonNull
    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommonHolder(LayoutInflater.from(context).inflate(R.layout.home_theme_service_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items instead of throwing.
        return itemList == null ? 0 : itemList.size();
    }

    static class CommonHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_theme_icon)
        ImageView ivThemeIcon;

        public CommonHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

}
