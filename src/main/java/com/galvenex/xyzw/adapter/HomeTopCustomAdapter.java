/*
 * Binds service items into a paged grid in which each cell shows the item name and an icon loaded
 * with Glide. The icon URL is built from the API base URL, the fixed "/sga" segment, and the
 * model's path and picture name. When HomeViewModel.homeTopData holds a drawable for the item
 * name, that drawable is shown while the image loads. A click routes by item name and by the
 * "online" preference to the city-switch screen, to a page bundled in the app assets, or to the
 * URL joined from the model's two parameters. The constructor's context is used for inflation,
 * image loading and starting the activity.
 */
package com.galvenex.xyzw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.bumptech.glide.Glide;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.SwitchCityActivity;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.NewServeModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.custom.gridpager.ClickableGridAdapter;

public class HomeTopCustomAdapter extends ClickableGridAdapter<NewServeModel, HomeTopCustomAdapter.ViewHolder> {
    private Context context;
    /**
     * Reassigned on every click that reaches the online check; it is read only inside that click
     * handler.
     */
    private APSharedPreferences sharedPrefs;

    public HomeTopCustomAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void bindItem(HomeTopCustomAdapter.ViewHolder holder, final int page, final int position, final NewServeModel model) {
        super.bindItem(holder, page, position, model);

        // A null model returns before any view is touched, so the recycled holder keeps its
        // previous text, image and click listener.
        if (model == null) return;

        holder.tvName.setText(String.format("%s", model.getItemName()));
        // No separators are added, so they must come from the model values. For example, upAddres
        // "/img/" and pictName "a.png" give base + "/sga/img/a.png".
        String urls = ApiUrls.getBaseUrl() + "/sga" + model.getUpAddres() + model.getPictName();

        try {
            if (!TextUtils.isEmpty(model.getItemName())) {
                // The map value is checked for null before it is read, so a null Integer is never
                // unboxed into resId. The local drawable is only a placeholder: the network image
                // still replaces it.
                if (HomeViewModel.homeTopData != null && HomeViewModel.homeTopData.get(model.getItemName()) != null) {
                    AppLogger.debugPair("图片加载", "加载本地HomeTop");
                    int resId = HomeViewModel.homeTopData.get(model.getItemName());
                    Glide.with(context).load(urls).placeholder(resId).into(holder.ivTop);
                } else {
                    AppLogger.debugPair("图片加载", "加载网络HomeTop");
                    Glide.with(context).load(urls).into(holder.ivTop);
                }
            } else {
                AppLogger.debugPair("图片加载", "加载网络HomeTop");
                Glide.with(context).load(urls).into(holder.ivTop);
            }
        } catch (Exception exception) {
            AppLogger.errorPairWithCause("图片加载", "加载失败", exception);
            Glide.with(context).load(urls).into(holder.ivTop);
        }

        holder.llTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flagship item name opens the city-switch screen instead of an H5 page, with
                // the flagship page URL passed as the extra "h5Url".
                if (TextUtils.equals(model.getItemName(), "宜城旗舰")) {
                    Intent intent = new Intent(context, SwitchCityActivity.class);
                    intent.putExtra("h5Url", H5PageUrls.FLAGSHIP_URL);
                    context.startActivity(intent);
                } else {
                    sharedPrefs = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), "online");
                    String onlineSharePrefs = sharedPrefs.getString("online", "");
                    // The flag is read fresh on each click from the store named "online", and only
                    // the exact value "online" counts. When the flag is set, every item goes to
                    // its joined URL, and an empty join result makes the click do nothing.
                    if ("online".equals(onlineSharePrefs) && !TextUtils.isEmpty(onlineSharePrefs)) {
                        String href = ApiUrls.joinUrls(model.getThrdParm(), model.getAssembPath());
                        if (!TextUtils.isEmpty(href)) {
                            H5Launcher.openUrl(href);
                        }
                    } else {
                        // Offline, the two named items open pages bundled in the app assets; all
                        // other items fall back to the joined URL.
                        if (TextUtils.equals(model.getItemName(), "教育")) {
                            H5Launcher.openUrl("file:///android_asset/xyservice/index.html#/WisdomEdu");
                        } else if (TextUtils.equals(model.getItemName(), "办事大厅")) {
                            H5Launcher.openUrl("file:///android_asset/integratedWindow/index.html");
                        } else {
                            String href = ApiUrls.joinUrls(model.getThrdParm(), model.getAssembPath());
                            if (!TextUtils.isEmpty(href)) {
                                H5Launcher.openUrl(href);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_common_service_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onItemClick(View view, NewServeModel model, int page, int position) {
        super.onItemClick(view, model, page, position);
    }

    /**
     * The fields are filled by ButterKnife.bind in the constructor, through the matching binding
     * class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.service_image)
        ImageView ivTop;
        @BindView(R.id.service_linear)
        LinearLayout llTop;
        @BindView(R.id.service_name)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
