/*
 * Binds news text items from the inherited items list to rows. The first row also shows a header
 * label. An item whose title equals the look_more string becomes a single more link instead of a
 * headline with publish time and thumbnail. Each thumbnail URL joins a fixed path prefix with the
 * item's image path and is loaded with 4dp rounded corners. If that load fails, the drawable set
 * through setPlaceholderId is shown instead. Clicking the more link opens the news list page for
 * the column set through setColumnCode. Clicking an article opens its own URL, or, when it has
 * none, puts its HTML in a static LocalHtmlPlugin field and opens the local detail page.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.h5plugin.LocalHtmlPlugin;
import com.galvenex.xyzw.model.NewsTxtModel;
import com.zalvelix.common.utils.ToastUtils2;
import com.zalvelix.common.utils.UnitUtils;

/**
 * 首页 新闻资讯Adapter
 */
public class HomeNewsTxtAdapter extends BaseAdapter<NewsTxtModel, HomeNewsTxtAdapter.ViewHolder> {

    /**
     * 栏目编号
     */
    private int columnCode = 0;

    /**
     * Drawable resource id loaded into the icon after a thumbnail load fails. It is read only
     * inside the failure callback, so it holds whatever value setPlaceholderId last gave it.
     */
    private int placeholderId;

    public HomeNewsTxtAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflateItemView(parent, R.layout.adapter_home_news_video);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NewsTxtModel data = items.get(position);
        // Only position 0 shows the header label. The else branch resets it because holders are
        // reused across positions.
        if (position == 0) {
            holder.tvNewsTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvNewsTop.setVisibility(View.GONE);
        }
        // The more row is recognised by comparing the title with the localized look_more string.
        // Both branches set every toggled view's visibility, so a reused holder keeps nothing from
        // its previous item.
        if (context.getString(R.string.look_more).equals(data.getNewsTitle())) {
            holder.rlNews.setVisibility(View.GONE);
            holder.tvNewsDetails.setVisibility(View.GONE);
            holder.ivNewsIcon.setVisibility(View.GONE);
            holder.tvMore.setVisibility(View.VISIBLE);
            holder.tvMore.setText(data.getNewsTitle());
        } else {
            holder.rlNews.setVisibility(View.VISIBLE);
            holder.tvNewsDetails.setVisibility(View.VISIBLE);
            holder.ivNewsIcon.setVisibility(View.VISIBLE);
            holder.tvMore.setVisibility(View.GONE);
            holder.tvNewsDetails.setText(data.getNewsTitle());
            holder.tvNewsTime.setText(data.getPublishTime());
        }
        // The thumbnail load runs for every row, including a more row whose icon was just hidden.
        String imgUrl = ApiUrls.joinUrls("/sga", data.getShowImage());
        Glide.with(context).load(imgUrl).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Posting defers the fallback load until after this failure callback has
                        // returned, rather than starting a new request into the same ImageView
                        // from inside the listener.
                        Handler handler = new Handler();
                        handler.post(() -> Glide.with(context).load(context.getResources().getDrawable(placeholderId)).into(holder.ivNewsIcon));
                        // Returning false lets Glide go on with its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on the ImageView as
                        // usual.
                        return false;
                    }
                }).
                apply(RequestOptions.bitmapTransform(new RoundedCorners(UnitUtils.dp2px(4.0F)))).
                into(holder.ivNewsIcon);

        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static result shared with LocalHtmlPlugin before opening the list, so
                // no article from an earlier click stays stored there.
                LocalHtmlPlugin.localHtmlResult = null;
                // The column code is appended as a query parameter. For example, columnCode 3
                // gives newsListUrl followed by ?columnCode=3.
                H5Launcher.openUrl(H5PageUrls.newsListUrl + "?columnCode=" + columnCode);
            }
        });

        holder.itemView.setOnClickListener(v -> {
            // A tap on the more row's body does nothing here; only the tvMore listener acts for
            // that row.
            if (!data.getNewsTitle().equals(context.getString(R.string.look_more))) {
                String url = data.getUrl();
                // With neither a URL nor HTML there is nothing to open, so the tap only shows a
                // toast.
                if (TextUtils.isEmpty(url)) {
                    if (TextUtils.isEmpty(data.getNewsHtml())) {
                        ToastUtils2.showShort("暂无详情");
                        return;
                    }
                    // Hand the article content to the local detail page
                    LocalHtmlPlugin.localHtmlResult = null;
                    // The title, time, editor and HTML are packed into one JSON object and stored
                    // in the static LocalHtmlPlugin.localHtmlResult before openUrl is called.
                    JSONObject result = new JSONObject();
                    result.put("newsHtml", data.getNewsHtml());
                    result.put("newsTitle", data.getNewsTitle());
                    result.put("publishTime", data.getPublishTime());
                    result.put("editor", data.getEditor());
                    LocalHtmlPlugin.localHtmlResult = result;
                    String newsDetailUrl = H5PageUrls.newsDetailUrl;
                    H5Launcher.openUrl(newsDetailUrl);
                } else {
                    H5Launcher.openUrl(url);
                }
            }
        });
    }

    /**
     * Read only when the more link is clicked, so a new value also applies to rows that are
     * already bound.
     */
    public void setColumnCode(int columnCode) {
        this.columnCode = columnCode;
    }

    public void setPlaceholderId(int placeholderId) {
        this.placeholderId = placeholderId;
    }

    /**
     * Each holder looks up its views once, when ButterKnife.bind fills the annotated fields from
     * the row view.
     */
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
        @BindView(R.id.tv_news_editor)
        TextView tvNewsEditor;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
