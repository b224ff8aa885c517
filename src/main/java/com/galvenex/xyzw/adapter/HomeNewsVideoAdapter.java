/*
 * Shows video news items from a list passed in at construction, in rows shaped like the text news
 * rows. The first row also shows a header label, and an item titled with the look_more string
 * becomes a single more link. Ordinary rows show the title, publish time and first thumbnail,
 * whose path is joined to a fixed image host. Clicking the more link opens a fixed cloud page, and
 * clicking an ordinary row opens the item's URL when it has one. The list is kept as the caller's
 * object, and both binding and counting read it directly.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.model.NewsVideoModel;

import java.util.List;

public class HomeNewsVideoAdapter extends RecyclerView.Adapter<HomeNewsVideoAdapter.ViewHolder> {

    /**
     * Must not be null, since getItemCount calls size() on it.
     */
    private List<NewsVideoModel> newsList;

    private Context context;

    private final LayoutInflater inflater;

    public HomeNewsVideoAdapter(List<NewsVideoModel> newsList, Context context) {

        this.newsList = newsList;
        this.context = context;
        // The inflater is created once from the constructor's context and reused by every
        // onCreateViewHolder call.
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false means the RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.adapter_home_news_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewsVideoModel data = newsList.get(position);
        // Only position 0 shows the header. Other positions hide it, because a reused holder may
        // carry it from row 0.
        if (position == 0) {
            holder.tvNewsTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvNewsTop.setVisibility(View.GONE);
        }

        // The more row is recognised by comparing the title with the localized look_more string.
        // Each branch sets all toggled visibilities so reused holders switch cleanly between the
        // two kinds of row.
        if (context.getString(R.string.look_more).equals(data.getTitle())) {
            holder.rlNews.setVisibility(View.GONE);
            holder.tvNewsDetails.setVisibility(View.GONE);
            holder.ivNewsIcon.setVisibility(View.GONE);
            holder.tvMore.setVisibility(View.VISIBLE);
            holder.tvMore.setText(data.getTitle());
        } else {
            holder.rlNews.setVisibility(View.VISIBLE);
            holder.tvNewsDetails.setVisibility(View.VISIBLE);
            holder.ivNewsIcon.setVisibility(View.VISIBLE);
            holder.tvMore.setVisibility(View.GONE);
            holder.tvNewsDetails.setText(data.getTitle());
            holder.tvNewsTime.setText(data.getPublished());
            // Only the first thumbnail is shown. With a null or empty list no load starts, and the
            // icon is cleared so a recycled holder shows no earlier image.
            if (data.getThumb() != null && data.getThumb().size() > 0) {
                String imgUrl = ApiUrls.joinUrls("http://img.cjyun.org",data.getThumb().get(0).getUrl());
                Glide.with(context).load(imgUrl).into(holder.ivNewsIcon);
            } else {
                Glide.with(context).clear(holder.ivNewsIcon);
                holder.ivNewsIcon.setImageDrawable(null);
            }
        }

        // The more link always opens the same fixed page, and no item data goes with it.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Launcher.openUrl(H5PageUrls.onCloudUrl);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            // Taps on the more row's body are ignored, and items with an empty URL do nothing when
            // tapped.
            if (!data.getTitle().equals(context.getString(R.string.look_more))) {
                String url = data.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    H5Launcher.openUrl(url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_news_top)
        TextView tvNewsTop;

        @BindView(R.id.tv_news_details)
        TextView tvNewsDetails;

        @BindView(R.id.rl_news)
        RelativeLayout rlNews;

        @BindView(R.id.iv_news_icon)
        ImageView ivNewsIcon;

        @BindView(R.id.tv_more)
        TextView tvMore;

        @BindView(R.id.tv_news_time)
        TextView tvNewsTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
