/*
 * Shows each ItemInfosBean as a row with its name, a circle-cropped icon and a details text taken
 * from its first sub-item. Tapping the row opens the item's thrdParm joined with "?itemId=" and
 * its ID through H5Launcher. Tapping the details text opens the first sub-item's thrdParm joined
 * with its assembPath. The list comes in through the constructor and is read directly, so
 * getItemCount follows its current size.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.ItemTreeModel;

import java.util.List;

public class HomeGtpAdapter extends RecyclerView.Adapter<HomeGtpAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes to the caller's list appear once the adapter is
     * notified.
     */
    private List<ItemTreeModel.ItemInfosBean> items;
    private Context context;
    private LayoutInflater inflater;

    public HomeGtpAdapter(Context context, List<ItemTreeModel.ItemInfosBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        //绑定数据
        final ItemTreeModel.ItemInfosBean item = items.get(position);

        //主题
        holder.tvGtpTitle.setText(item.getItemName().toString());

        //URL图片地址
        String iconUrl = ApiUrls.getBaseUrl() + "/sga" + item.getUpAddres() + item.getPictName();
        // The icon URL above is plain concatenation of the base URL, "/sga", the upload address
        // and the picture name. CircleCrop crops the loaded bitmap to a circle.
        Glide.with(context)
                .load(iconUrl)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(holder.ivGtpIcon);

        //点击整项打开该项的链接
        holder.itemView.setOnClickListener(view -> {
            // Built when tapped, from the item captured at bind time. An empty result is skipped
            // by the check below, so nothing opens.
            String url = ApiUrls.joinUrls(item.getThrdParm(), "?itemId=", item.getItemId());
            if (!TextUtils.isEmpty(url)) {
                H5Launcher.openUrl(url);
            }
        });

        //子菜单List
        if (item.getItemInfos().size() > 0) {
            // Only sub-item 0 is shown, however many sub-items there are.
            holder.tvGtpDetails.setText(item.getItemInfos().get(0).getItemName().toString());
            holder.tvGtpDetails.setOnClickListener(view -> {
                String url = ApiUrls.joinUrls(item.getItemInfos().get(0).getThrdParm(), item.getItemInfos().get(0).getAssembPath());
                if (!TextUtils.isEmpty(url)) {
                    H5Launcher.openUrl(url);
                }
            });
        } else {
            // Clearing both the text and the listener keeps a recycled holder from showing or
            // opening the sub-item of the row it held before.
            holder.tvGtpDetails.setText("");
            holder.tvGtpDetails.setOnClickListener(null);
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves adding the view to the RecyclerView; parent is given so the row
        // gets that parent's layout params.
        View view = inflater.inflate(R.layout.adapter_home_gtp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_gtp_title)
        TextView tvGtpTitle;
        @BindView(R.id.tv_gtp_details)
        TextView tvGtpDetails;
        @BindView(R.id.iv_gtp_icon)
        ImageView ivGtpIcon;
        @BindView(R.id.ll_gtp)
        LinearLayout llGtp;

        ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }
}
