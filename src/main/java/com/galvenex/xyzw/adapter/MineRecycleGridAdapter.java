/*
 * Binds icon-and-title menu entries into a grid and turns a tapped entry into navigation.
 * onBindViewHolder only forwards the tapped position to the click listener inherited from
 * BaseAdapter. handleMenuClick, called with that position, reads the entry's title to pick an
 * action. Which set of titles it recognises depends on the personal flag, which is true by default
 * and changed through setPersonal. Several actions first run a face verification built from the
 * current LoginSession name and ID card, and only the success callback goes on to the target page.
 * Both failure callbacks log the error and show a toast.
 */
package com.galvenex.xyzw.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.AuthTwoActivity;
import com.galvenex.xyzw.activity.LegalActivity;
import com.galvenex.xyzw.auth.FaceVerifier;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginSession;
import com.zalvelix.common.utils.ToastUtils2;

/**
 * Grid of icon and title menu entries. Taps only report a position; the action for a position is
 * carried out by handleMenuClick, according to personal.
 */
public class MineRecycleGridAdapter extends BaseAdapter<IconTitleModel, MineRecycleGridAdapter.IconViewHolder> {

    /**
     * Selects between the two title sets in handleMenuClick: true for the personal entries, false
     * for the legal-person ones. It has no effect on how rows are bound.
     */
    private boolean personal = true;

    public MineRecycleGridAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Lets a click receiver find which entry was tapped from the position alone, without reaching
     * into items.
     */
    public String getItemTitle(int position){
        return items.get(position).getTitle();
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.iconView.setImageResource(items.get(position).getIconResource());
        // The divider view in the item layout is hidden on every bind, so no grid cell shows it.
        holder.divider.setVisibility(View.GONE);
        // The lambda captures the position at bind time and reports only that index, not the
        // model, so the receiver must look the entry up again, as handleMenuClick does.
        holder.container.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconViewHolder(inflateItemView(parent, R.layout.image_text_item));
    }

    /**
     * The flag is read on every handleMenuClick call, so switching it changes which title set the
     * next tap is matched against.
     */
    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    /**
     * 处理选项卡点击事件
     */
    public void handleMenuClick(int position) {
        // Dispatch takes two steps: the title text is mapped to a numeric key, then the key picks
        // the action. Titles must be non-null, because switching on a null String throws
        // NullPointerException.
        if (personal) {
            int key = 0;
            String statusKey = items.get(position).getTitle();
            switch (statusKey) {
                case "我的认证":
                    key = 0;
                    break;
                case "我的证照":
                    key = 3;
                    break;
                case "我的办件":
                    key = 1;
                    break;
                case "电子账户":
                    key = 2;
                    break;
                case "我的日志":
                    key = 4;
                    break;
                // Any title not listed above becomes -1 and falls to the default branch below, so
                // the tap does nothing.
                default:
                    key = -1;
            }
            // For example, the title 我的证照 maps to key 3, which runs face verification and opens
            // CARD_LIST_URL only after it passes.
            switch (key) {
                case 0://我的认证
                    // A session at level ONE must pass face verification here; any other level
                    // goes straight to AuthTwoActivity.
                    if (LoginSession.getSession().getLoginSecurityLevel() == LoginSession.LoginSecurityLevel.ONE) {
                            //进行人脸识别
                        FaceVerifier faceVerifier = new FaceVerifier(activity, LoginSession.getSession().getName(), LoginSession.getSession().getIDCard());
                        // The listener is attached before startVerification so that the result
                        // callbacks are in place when verification runs.
                        faceVerifier.setListener(new FaceVerifier.FaceVerifyListener() {
                            @Override
                            public void onDetectFailed(String err) {
                                AppLogger.debugPair("FaceHelper faceDetectFailed", err);
                                // Detection errors show the verifier's own message, while
                                // comparison failures below show a fixed string resource instead.
                                ToastUtils2.showShort(err);
                            }

                            @Override
                            public void onVerifyFailed(String err) {
                                AppLogger.debugPair("FaceHelper faceCompareFailed", err);
                                ToastUtils2.showShort(activity.getString(R.string.renzheng_toast1));
                            }

                            @Override
                            public void onVerifySuccess(JSONObject jsonObject) {
                                AppLogger.debug("FaceHelper facePass");
                                // Passing raises the session to level TWO, so the next tap on this
                                // entry takes the else branch and opens AuthTwoActivity.
                                LoginSession.getSession().setLoginSecurityLevel(LoginSession.LoginSecurityLevel.TWO);
                                ToastUtils2.showShort("认证成功");
                            }
                        });
                        faceVerifier.startVerification(true);
                    }else{
                            activity.startActivity(new Intent(activity, AuthTwoActivity.class));
                    }
                    break;
                case 1://我的办件
                    // Opens a web page by a fixed URL with no verification step; the legal-person
                    // 法人办件 entry opens the same APPLY_LIST_URL.
                    H5Launcher.openUrl(H5PageUrls.APPLY_LIST_URL);
                    break;
                case 2://电子账户
                    H5Launcher.openUrl(H5PageUrls.WALLET_URL);
                    break;
                case 3://我的证照
                    // Unlike key 0, this verification does not check the session level, so it runs
                    // again on every tap.
                    FaceVerifier faceVerifier = new FaceVerifier(activity, LoginSession.getSession().getName(), LoginSession.getSession().getIDCard());
                    faceVerifier.setListener(new FaceVerifier.FaceVerifyListener() {
                        @Override
                        public void onDetectFailed(String err) {
                            AppLogger.debugPair("FaceHelper faceDetectFailed", err);
                            ToastUtils2.showShort(err);
                        }

                        @Override
                        public void onVerifyFailed(String err) {
                            AppLogger.debugPair("FaceHelper faceCompareFailed", err);
                            ToastUtils2.showShort(activity.getString(R.string.renzheng_toast1));
                        }

                        @Override
                        public void onVerifySuccess(JSONObject jsonObject) {
                            AppLogger.debug("FaceHelper facePass");
                            // The certificate list opens only from the success callback; on
                            // failure the user stays on the current screen and sees a toast.
                            H5Launcher.openUrl(H5PageUrls.CARD_LIST_URL);
                        }
                    });
                    faceVerifier.startVerification(true);
                    break;
                case 4://我的日志
                    H5Launcher.openUrl(H5PageUrls.HJR_LOG_URL);
                    break;
                default:
                    break;
            }
        } else {
            // Legal-person mode uses its own title set, so personal titles such as 我的认证 map to -1
            // here and do nothing.
            int key = 0;
            String statusKey = items.get(position).getTitle();
            switch (statusKey) {
                case "法人授权":
                    key = 0;
                    break;
                case "法人办件":
                    key = 1;
                    break;
                case "企业证照":
                    key = 2;
                    break;
                default:
                    key = -1;
            }
            switch (key) {
                case 0://法人授权
                    // Starts LegalActivity directly, with no verification.
                    Intent intent = new Intent(activity, LegalActivity.class);
                    activity.startActivity(intent);
                    break;
                case 1://法人办件
                    H5Launcher.openUrl(H5PageUrls.APPLY_LIST_URL);
                    break;
                case 2://企业证照
                    // Same verification flow as personal key 3, using the logged-in person's name
                    // and ID card, but success opens CARD_LIST_VICE_URL instead.
                    FaceVerifier faceVerifier = new FaceVerifier(activity, LoginSession.getSession().getName(), LoginSession.getSession().getIDCard());
                    faceVerifier.setListener(new FaceVerifier.FaceVerifyListener() {
                        @Override
                        public void onDetectFailed(String err) {
                            AppLogger.debugPair("FaceHelper faceDetectFailed", err);
                            ToastUtils2.showShort(err);
                        }

                        @Override
                        public void onVerifyFailed(String err) {
                            AppLogger.debugPair("FaceHelper faceCompareFailed", err);
                            ToastUtils2.showShort(activity.getString(R.string.renzheng_toast1));
                        }

                        @Override
                        public void onVerifySuccess(JSONObject jsonObject) {
                            AppLogger.debug("FaceHelper facePass");
                            H5Launcher.openUrl(H5PageUrls.CARD_LIST_VICE_URL);
                        }
                    });
                    faceVerifier.startVerification(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up its views with findViewById once per holder, so each later bind reuses the stored
     * references.
     */
    static class IconViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private LinearLayout container;
        private View divider;


        public IconViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_icon_title);
            this.iconView = itemView.findViewById(R.id.iv_icon_title);
            this.container = itemView.findViewById(R.id.ll_icon_title);
            // view_mine_top is held only so that onBindViewHolder can hide it.
            this.divider = itemView.findViewById(R.id.view_mine_top);
        }
    }
}
