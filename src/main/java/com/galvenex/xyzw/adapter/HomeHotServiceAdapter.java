/*
 * Shows each ItemInfosBean as a card with a name, an image, a count of its sub-items and links to
 * at most two sub-items. The name, the image and the count row all open the item's own link, which
 * is thrdParm joined with "?itemId=" and the item ID, through H5Launcher. The item list is kept by
 * reference from the constructor, and the holder finds its views with findViewById in its
 * constructor.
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

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.model.ItemTreeModel;

import java.util.List;
import java.util.Locale;

public class HomeHotServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ItemTreeModel.ItemInfosBean> items;
    private Context context;
    private LayoutInflater inflater;

    public HomeHotServiceAdapter(Context context, List<ItemTreeModel.ItemInfosBean> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it tracks changes the caller makes to that
        // list.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast works because onCreateViewHolder only ever creates HotServiceViewHolder.
        HotServiceViewHolder viewHolder = (HotServiceViewHolder) holder;
        final ItemTreeModel.ItemInfosBean item = items.get(position);

        //绑定文字
        viewHolder.nameText.setText(item.getItemName().toString());

        //绑定图片
        Glide.with(context).load(ApiUrls.getBaseUrl() + "/sga" + item.getUpAddres() + item.getPictName()).into(viewHolder.image);
        // The image, the count row and the name each build the same item link again when tapped,
        // and each skips an empty result.
        viewHolder.image.setOnClickListener(view -> {
            String url = ApiUrls.joinUrls(item.getThrdParm(), "?itemId=", item.getItemId());
            if (!TextUtils.isEmpty(url)) {
                H5Launcher.openUrl(url);
            }
        });

        //绑定服务数量
        viewHolder.numberText.setText(String.format(Locale.getDefault(), "共%d项服务", item.getItemInfos().size()));
        // The count text above formats %d in the default locale, so an item with three sub-items
        // shows 共3项服务. Tapping the row that holds it opens the item link.
        viewHolder.serviceLinear.setOnClickListener(view -> {
            String url = ApiUrls.joinUrls(item.getThrdParm(), "?itemId=", item.getItemId());
            if (!TextUtils.isEmpty(url)) {
                H5Launcher.openUrl(url);
            }
        });

        //绑定title名字
        viewHolder.nameText.setOnClickListener(view -> {
            String url = ApiUrls.joinUrls(item.getThrdParm(), "?itemId=", item.getItemId());
            if (!TextUtils.isEmpty(url)) {
                H5Launcher.openUrl(url);
            }
        });
        // Left uses sub-item 0 and right uses sub-item 1, each guarded by the list size. A single
        // sub-item fills only the left; a text with no sub-item is cleared and opens nothing. These
        // links join thrdParm with assembPath.
        if (item.getItemInfos().size() > 0) {
            viewHolder.leftText.setText(item.getItemInfos().get(0).getItemName().toString());//左边数据
            viewHolder.leftText.setOnClickListener(view -> {
                // Sub-item 0 is read again from item.getItemInfos() when tapped, not kept from
                // bind time.
                String url = ApiUrls.joinUrls(item.getItemInfos().get(0).getThrdParm(), item.getItemInfos().get(0).getAssembPath());
                if (!TextUtils.isEmpty(url)) {
                    H5Launcher.openUrl(url);
                }
            });
        } else {
            // Clearing both text and listener stops a recycled holder from showing or opening the
            // last row's sub-item. The right text below follows the same rule.
            viewHolder.leftText.setText("");
            viewHolder.leftText.setOnClickListener(null);
        }
        if (item.getItemInfos().size() > 1) {
            viewHolder.rightText.setText(item.getItemInfos().get(1).getItemName().toString());//右边数据
            viewHolder.rightText.setOnClickListener(view -> {
                String url = ApiUrls.joinUrls(item.getItemInfos().get(1).getThrdParm(), item.getItemInfos().get(1).getAssembPath());
                if (!TextUtils.isEmpty(url)) {
                    H5Launcher.openUrl(url);
                }
            });
        } else {
            viewHolder.rightText.setText("");
            viewHolder.rightText.setOnClickListener(null);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here; the RecyclerView adds the view, and parent only supplies layout
        // params.
        View view = inflater.inflate(R.layout.home_hot_service_item, parent, false);
        return new HotServiceViewHolder(view);
    }

    /**
     * Holds the six views of a card, found by ID when the holder is built. An ID missing from
     * home_hot_service_item leaves its field null, and onBindViewHolder then fails when it first
     * uses that field.
     */
    static class HotServiceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, leftText, rightText, numberText;
        ImageView image;
        LinearLayout serviceLinear;

        public HotServiceViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.hot_service_name);
            leftText = (TextView) view.findViewById(R.id.hot_service_left);
            rightText = (TextView) view.findViewById(R.id.hot_service_right);
            numberText = (TextView) view.findViewById(R.id.hot_service_number);

            image = (ImageView) view.findViewById(R.id.hot_service_image);
            serviceLinear = (LinearLayout) view.findViewById(R.id.serviceNumberLinear);
        }
    }

}
