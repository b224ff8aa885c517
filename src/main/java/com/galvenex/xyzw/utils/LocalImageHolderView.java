/*
 * Banner page holder that shows one item of any type T in an ImageView, letting Glide load it.
 * initView binds the view, and updateUI is then called for each item.
 */
package com.galvenex.xyzw.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.R;
import com.zalvelix.common.guide.convenientbanner.holder.Holder;

/**
 * @描述 本地图片
 */
public class LocalImageHolderView<T> extends Holder<T> {
    private ImageView imageView;

    public LocalImageHolderView(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        // The image view has to exist in the item layout under R.id.rl_guide, or updateUI has
        // nothing to load into.
        imageView = itemView.findViewById(R.id.rl_guide);
    }

    @Override
    public void updateUI(T data) {
        // Glide is bound to the application context rather than an activity, so loads are not tied
        // to a screen's lifecycle.
        Glide.with(MyApplication.getAppContext()).load(data).into(imageView);
    }
}
