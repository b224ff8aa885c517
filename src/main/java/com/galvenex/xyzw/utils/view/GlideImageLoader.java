package com.galvenex.xyzw.utils.view;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Banner pages: each item's picture, from the server's picture folder, loaded with Glide.
 */
public class GlideImageLoader extends BannerImageAdapter<ItemTreeModel.ItemInfosBean> {
    private final Context context;

    public GlideImageLoader(Context context, List<ItemTreeModel.ItemInfosBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public void onBindView(BannerImageHolder holder, ItemTreeModel.ItemInfosBean data, int position, int size) {
        String url = ApiUrls.getBaseUrl() + "/sga" + data.getUpAddres() + data.getPictName();
        Glide.with(context).load(url)
                .placeholder(R.drawable.shape_default)
                .error(R.drawable.shape_default)
                .into(holder.imageView);
    }
}
