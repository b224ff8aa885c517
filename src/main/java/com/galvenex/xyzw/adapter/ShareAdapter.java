/*
 * Shows share options as cells of a paged grid, one IconTitleModel per cell with a title and an
 * icon. The parent ClickableGridAdapter calls onCreateItemHolder to inflate a cell and bindItem to
 * fill it. bindItem connects each cell's click to the listener held here, which the owning screen
 * sets through setItemClickListener.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.utils.custom.gridpager.ClickableGridAdapter;
import com.galvenex.xyzw.utils.ItemClickListener;

public class ShareAdapter extends ClickableGridAdapter<IconTitleModel,ShareAdapter.ViewHolder> {
    private Context context;
    /**
     * Read when a click happens, not when the cell is bound, so a listener set after binding still
     * gets clicks; while it is null, clicks do nothing.
     */
    private ItemClickListener itemClickListener;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, int indexInPager, IconTitleModel iconTitleModel) {
        // The parent's binding runs first. For a null item the method stops after it, leaving the
        // cell's text, image and click handler as they were.
        super.bindItem(holder, position, indexInPager, iconTitleModel);
        if (iconTitleModel == null) {
            return;
        }
        holder.tvShareName.setText(iconTitleModel.getTitle());
        Glide.with(context).load(iconTitleModel.getIconResource()).into(holder.ivSharePicture);

        // Reports the overall position, not indexInPager; the lambda captures the position value
        // of this bind call.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }


    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the grid, not the inflater, adds the cell, while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_share,parent,false);
        return new ViewHolder(view);
    }



    @Override
    public void attachItemView(View itemView, IconTitleModel item, int position, int indexInPager) {
        super.attachItemView(itemView, item, position, indexInPager);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_share_picture)
        ImageView ivSharePicture;
        @BindView(R.id.tv_share_name)
        TextView tvShareName;
        @BindView(R.id.ll_share)
        LinearLayout llShare;

        ViewHolder(View view) {
            super(view);
            // Fills the @BindView fields; the layout must contain all three ids or this throws.
            ButterKnife.bind(this,view);
        }
    }
}
