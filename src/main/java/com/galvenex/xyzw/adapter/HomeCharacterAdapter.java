/*
 * Shows ItemInfosBean items as image tiles, each loaded with Glide from a URL joined from "/sga",
 * the item's upload address and its picture name. When the static HomeViewModel.homeCharacterData
 * maps the item's name to a drawable ID, that drawable is the placeholder while the image loads;
 * otherwise the image loads with no placeholder. Taps go to the inherited onClickMoreListener. A
 * list of exactly one item gets its own row layout.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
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
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.utils.AppLogger;

//特色服务
public class HomeCharacterAdapter extends BaseAdapter<ItemTreeModel.ItemInfosBean, HomeCharacterAdapter.CommonHolder> {

    public HomeCharacterAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonHolder holder, int position) {
        final ItemTreeModel.ItemInfosBean item = getItems().get(position);
        String url = ApiUrls.joinUrls("/sga", item.getUpAddres(), item.getPictName());
        try {
            // Each link is checked so that a null name, a null map or a name absent from the map
            // all take the plain load below, and so a null entry is never read into the int on the
            // next line.
            if (item.getItemName()!=null && HomeViewModel.homeCharacterData != null && HomeViewModel.homeCharacterData.get(item.getItemName()) != null) {
                AppLogger.debugPair("图片加载","加载本地 特色服务");
                final int drawableResId = HomeViewModel.homeCharacterData.get(item.getItemName());
                Glide.with(activity)
                        .load(url)
                        .placeholder(drawableResId)
                        .into(holder.ivThemeIcon);
            } else {
                AppLogger.debugPair("图片加载","加载网络 特色服务");
                Glide.with(activity)
                        .load(url)
                        .into(holder.ivThemeIcon);
            }
        } catch (Exception e) {
            // Any exception in the branch above is logged, and one more load without a placeholder
            // is tried.
            AppLogger.errorPairWithCause("图片加载","加载失败",e);
            Glide.with(activity)
                    .load(url)
                    .into(holder.ivThemeIcon);
        }

        // The item and position are captured at bind time and the listener is set on every bind.
        holder.itemView.setOnClickListener(view -> {
            if (onClickMoreListener != null) {
                onClickMoreListener.onItemCallback(item, position);
            }
        });
    }

    @NonNull
    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item count is read only when a holder is created. With one item the single-item
        // layout is used, and holders created earlier keep the layout they were made with if the
        // count later changes.
        if(getItemCount() == 1){
            return new CommonHolder(inflateItemView(parent, R.layout.adapter_home_character_one));
        }else {
            return new CommonHolder(inflateItemView(parent, R.layout.adapter_home_character));
        }

    }

    static
    class CommonHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_character_icon)
        ImageView ivThemeIcon;

        public CommonHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

}
