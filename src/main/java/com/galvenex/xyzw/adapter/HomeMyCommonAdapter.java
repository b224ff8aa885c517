/*
 * Renders the user's common services as titled icons and turns a chosen position into an action.
 * Binding picks the icon in one of three ways. The R.string.more_recommend and
 * R.string.zhengwushenpi names get fixed drawables. Other items get a remote image, with a local
 * placeholder when HomeViewModel.homeMyCommonData holds one for the item name. Taps only report
 * the position to onItemClickListener, and handleItemClick is the separate step that maps a
 * position either to face verification ending in the approval page or to a direct page URL.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.auth.FaceVerifier;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginSession;
import com.zalvelix.common.utils.ToastUtils2;

public class HomeMyCommonAdapter extends BaseAdapter<ItemTreeModel, HomeMyCommonAdapter.MyCommonHolder> {
    public HomeMyCommonAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCommonHolder holder, int position) {
        ItemTreeModel tree = items.get(position);
        // A null entry leaves the holder untouched, so its title, icon and click listener keep
        // whatever an earlier item set.
        if (null == tree) return;

        holder.title.setText(String.format("%s", tree.getItemName()));

        if (activity.getString(R.string.more_recommend).equals(tree.getItemName())) {
            Glide.with(activity).load(R.mipmap.more_2).into(holder.icon);
        } else if (tree.getItemName().equals(activity.getString(R.string.zhengwushenpi))) {
            Glide.with(activity).load(R.drawable.zhengwushenpi).into(holder.icon);
        } else {

            // 服务图标
            String imgurl = ApiUrls.getBaseUrl() + "/sga" + tree.getUpAddres() + tree.getPictName();
            try {
                // 有本地图标时作为占位图
                if (!TextUtils.isEmpty(tree.getItemName()) && HomeViewModel.homeMyCommonData != null && HomeViewModel.homeMyCommonData.get(tree.getItemName()) != null) {
                    AppLogger.debugPair("图片加载", "加载本地 我的常用");
                    // The stored value is unboxed to an int resource id and shown while the remote
                    // image loads. The same remote URL is requested in both branches.
                    int placeholderRes = HomeViewModel.homeMyCommonData.get(tree.getItemName());
                    Glide.with(activity).load(imgurl).placeholder(placeholderRes).into(holder.icon);
                } else {
                    AppLogger.debugPair("图片加载", "加载网络 我的常用");
                    Glide.with(activity).load(imgurl).into(holder.icon);
                }
            } catch (Exception e) {
                AppLogger.errorPairWithCause("图片加载", "加载失败", e);
                Glide.with(activity).load(imgurl).into(holder.icon);
            }
        }

        // The lambda captures the position at bind time and forwards only that number. Nothing
        // happens if no listener has been set.
        holder.root.setOnClickListener(v -> {
            if (this.onItemClickListener != null) {
                this.onItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public MyCommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflateItemView(parent, R.layout.adapter_home_my_common);
        return new MyCommonHolder(view);
    }

    /**
     * 处理点击事件
     */
    public void handleItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are logged and ignored.
        // Positions beyond the list are not checked here.
        if (position < 0) {
            AppLogger.debug("position < 0");
            return;
        }
        ItemTreeModel item = items.get(position);
        // 政务审批
        if(item.getItemName().equals(activity.getString(R.string.zhengwushenpi))) {
            // Approval needs face verification against the logged-in user's name and ID card
            // number. The approval page opens only from onVerifySuccess.
            FaceVerifier faceHelper = new FaceVerifier(activity, LoginSession.getSession().getName(), LoginSession.getSession().getIDCard());
            faceHelper.setUseRecognitionApi(true);
            // The listener is attached before startVerification, so its callbacks are in place
            // when results arrive. Detection errors are shown as they come, while comparison
            // failures show the fixed R.string.renzheng_toast1 message instead of the error text.
            faceHelper.setListener(new FaceVerifier.FaceVerifyListener() {
                @Override
                public void onDetectFailed(String error) {
                    AppLogger.debugPair("FaceHelper faceDetectFailed", error);
                    ToastUtils2.showShort(error);
                }

                @Override
                public void onVerifyFailed(String error) {
                    AppLogger.debugPair("FaceHelper faceCompareFailed", error);
                    ToastUtils2.showShort(activity.getString(R.string.renzheng_toast1));
                }

                @Override
                public void onVerifySuccess(JSONObject response) {
                    AppLogger.debug("FaceHelper facePass");
                    // Only a passed verification reaches the approval page. The response object is
                    // not read.
                    H5Launcher.openUrl(H5PageUrls.approvalUrl);
                }
            });
            faceHelper.startVerification(false);
        } else {
            // Other items build their URL from the third-party parameter, cast to String, and the
            // assembly path. An empty result opens nothing.
            String url = ApiUrls.joinUrls((String) item.getThrdParm(), item.getAssembPath());
            if (!TextUtils.isEmpty(url)) {
                H5Launcher.openUrl(url);
            }
        }
    }

    static class MyCommonHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        RelativeLayout root;

        public MyCommonHolder(View v) {
            super(v);
            title = v.findViewById(R.id.service_name);
            icon = v.findViewById(R.id.service_image);
            root = v.findViewById(R.id.rl_my_common);
        }
    }
}
