/*
 * Shows legal-person authorizations fetched from the server in a swipe-menu list and lets the user
 * revoke them. Every onResume calls initData, which shows a blocking loading dialog, fetches the
 * list and replaces the adapter; on the first successful load it also installs the item decoration
 * and the swipe delete menu. Confirming a delete calls revokeLegalAuth, which posts the row's ID
 * card number and, on success, removes the row from the shared legalList. Both requests run on the
 * IO scheduler and deliver on the main thread. Load subscriptions are collected in loadDisposables
 * and disposed in onDestroy.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.LegalListAdapter;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.LegalModel;
import com.galvenex.xyzw.network.rpc.model.CommonResponseModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class LegalActivity extends BaseActivity {

    /**
     * Shared by the adapter, the delete confirmation text and revokeLegalAuth; adapter positions
     * index straight into it.
     */
    private List<LegalModel.TbBaseInfoNatureListBean> legalList;
    @BindView(R.id.legal_recyclerview)
    SwipeMenuRecyclerView legalRecyclerView;
    @BindView(R.id.tv_toolbar_right)
    TextView toolBarRightTextView;
    @BindView(R.id.noDataLinear)
    LinearLayout noDataLinear;
    private LegalListAdapter adapter;

    private boolean firstLoad = true;

    /**
     * Holds each list-load subscription so that onDestroy can dispose pending loads before their
     * callbacks touch views.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();

    public LegalActivity() {
        //定时器
        TaskScheduleService taskScheduleService = (TaskScheduleService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(TaskScheduleService.class.getName());
    }


    /**
     * Called from every onResume, so returning from the add screen reloads the list.
     */
    private void initData() {
        // Each row gets a single right-side delete item, 70dp wide. A height of -1 is
        // MATCH_PARENT, so the item fills the row height.
        SwipeMenuCreator menuCreator = (leftMenu, rightMenu, viewType) -> {
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
            SwipeMenuItem delete = new SwipeMenuItem(LegalActivity.this);
            delete.setBackground(R.drawable.delete_nature_back);
            delete.setTextColor(Color.WHITE);
            delete.setText("删除");
            delete.setWidth(width);
            delete.setHeight(-1);
            rightMenu.addMenuItem(delete);
        };
        // Non-cancelable, so the user waits for the load; it is dismissed in onNext's finally
        // block or in onError.
        final LoadingDialog dialog = new LoadingDialog(this, "加载中");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        NetWorkService.ServiceFactory.create().getLegalNoramlInfo()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            dialog.dismiss();
                            // The body is read as a string and parsed with fastjson. A null model
                            // or a null respCode returns early, and the finally block still closes
                            // the dialog.
                            CommonResponseModel commonResponse = JSON.parseObject(responseBody.string(), CommonResponseModel.class);
                            if (commonResponse == null) {
                                AppLogger.debug("getLegalNoramlInfo commonResponse is null");
                                return;
                            }
                            if (commonResponse.respCode == null) {
                                AppLogger.debug("getLegalNoramlInfo commonResponse.respCode is null");
                                return;
                            }
                            // Any code other than 00000000, compared ignoring case, is treated as
                            // no data: the list is hidden and the empty view is shown.
                            if (!commonResponse.respCode.equalsIgnoreCase("00000000")) {
                                ToastUtils2.showShortRes(R.string.empty_data_msg);

                                legalRecyclerView.setVisibility(View.GONE);
                                noDataLinear.setVisibility(View.VISIBLE);
                                return;
                            }
                            // respData is parsed a second time, into LegalModel.
                            LegalModel legalModel = JSON.parseObject(commonResponse.respData, LegalModel.class);
                            if (legalModel != null) {

                                legalRecyclerView.setVisibility(View.VISIBLE);
                                noDataLinear.setVisibility(View.GONE);
                                // legalList starts as an empty list so the adapter never gets
                                // null; a non-empty response list replaces it outright.
                                if (legalList == null) legalList = new ArrayList<>();
                                if (legalModel.getTbBaseInfoNatureList() != null && legalModel.getTbBaseInfoNatureList().size() > 0) {
                                    legalList = legalModel.getTbBaseInfoNatureList();
                                }

                                // A new adapter is built on each load and set below, replacing the
                                // previous one.
                                adapter = new LegalListAdapter(legalList, LegalActivity.this);

                                // Handles taps on swipe menu items; adapterPosition indexes
                                // legalList.
                                SwipeMenuItemClickListener mItemClickListener = new SwipeMenuItemClickListener() {
                                    @Override
                                    public void onItemClick(SwipeMenuBridge closeableBridge, int adapterPosition) {
                                        closeableBridge.closeMenu(); // 关闭菜单。
                                        // 菜单方向
                                        int direction = closeableBridge.getDirection();
                                        // 菜单在Item中的Position：
                                        int menuPosition = closeableBridge.getPosition();
                                        AppLogger.debug(menuPosition + "-" + menuPosition);
                                        // 点击删除按钮；
                                        if (direction == -1 && menuPosition == 0) {
                                            AUNoticeDialog auNoticeDialog = new AUNoticeDialog(LegalActivity.this, "提示",
                                                    "是否解除" + legalList.get(adapterPosition).getRealName() + "授权",
                                                    "解除", "取消");
                                            auNoticeDialog.setPositiveListener(new AUNoticeDialog.OnClickPositiveListener() {
                                                @Override
                                                public void onClick() {
                                                    // The revoke request carries the position captured
                                                    // when the menu item was tapped.
                                                    revokeLegalAuth(adapterPosition);
                                                }
                                            });
                                            auNoticeDialog.setNegativeListener(()-> {
                                                dialog.cancel();
                                            });
                                            auNoticeDialog.show();
                                        }
                                    }
                                };
                                // A fresh layout manager is set on every load.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LegalActivity.this);
                                legalRecyclerView.setLayoutManager(linearLayoutManager);
                                // The decoration, swipe creator and click listener are set only once.
                                // firstLoad clears only after a load reaches setAdapter, so a
                                // failed first load retries them on the next resume.
                                if (firstLoad) {
                                    legalRecyclerView.addItemDecoration(new HomeGridDecoration(8.0f));
                                    legalRecyclerView.setSwipeMenuCreator(menuCreator);
                                    legalRecyclerView.setSwipeMenuItemClickListener(mItemClickListener);
                                }
                                legalRecyclerView.setAdapter(adapter);
                                firstLoad = false;
                            } else {
                                AppLogger.debug("getLegalNoramlInfo legalModel is null");
                            }

                        } catch (Exception e) {
                            // Parse and view errors are only logged; the finally block still
                            // dismisses the dialog.
                            AppLogger.error(e.toString());
                        } finally {
                            dialog.dismiss();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.errorPair("getLegalNoramlInfo", e.toString());
                        // A network failure only logs and closes the dialog, leaving the list as
                        // it was.
                        dialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Posts the row's ID card number as naturalIdCard to the release endpoint. On code 00000000
     * the row is removed and the server message is shown. A message containing the
     * no-authorization text also removes the row, without a toast. Any other response only shows
     * its message.
     */
    private void revokeLegalAuth(int position) {
        Map<String, String> param = new HashMap<>();
        param.put("naturalIdCard", legalList.get(position).getUserCardnum());
        NetWorkService.ServiceFactory.create().releaseLegalAuth(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    CommonResponseModel commonResponse = JSON.parseObject(responseBody.string(), CommonResponseModel.class);
                    if (commonResponse == null) {
                        AppLogger.debug("releaseLegalAuth commonResponse is null");
                        return;
                    }
                    if (commonResponse.respCode == null) {
                        AppLogger.debug("releaseLegalAuth commonResponse.respCode is null");
                        return;
                    }
                    if (commonResponse.respCode.equalsIgnoreCase("00000000")) {
                        // Removing by position shifts later rows up by one index: removing index 1
                        // from [A, B, C] leaves [A, C], with C now at index 1.
                        // notifyDataSetChanged then redraws the whole list.
                        legalList.remove(position);
                        adapter.notifyDataSetChanged();
                        ToastUtils2.showLong(commonResponse.respMsg);
                    } else if(commonResponse.respMsg.contains("授权人没有给要解除授权的用户")) {
                        // 此提示不显示，直接移除该项
                        legalList.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils2.showLong(commonResponse.respMsg);
                    }
                } catch (Exception e) {
                    AppLogger.error(e.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, and the row stays in the list.
                AppLogger.errorPair("releaseLegalAuth", e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Opens LegalSearchActivity; when the user comes back, onResume reloads the list.
     */
    @OnClick(R.id.tv_toolbar_right)
    public void addOnclick() {
        //法人添加
        Intent intent = new Intent(LegalActivity.this, LegalSearchActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.toolbar_back)
    public void close() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_activity);
        // Binding must follow setContentView so that the annotated views exist; it also wires the
        // toolbar click handlers.
        ButterKnife.bind(this);
        setToolbarTitle("法人授权");
        StatusBarUtils.setStatusBar(this);
        // Shows the right toolbar text as the add action, which addOnclick handles.
        toolBarRightTextView.setVisibility(View.VISIBLE);
        toolBarRightTextView.setText("添加");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate.
        initData();
    }

    @Override
    protected void onDestroy() {
        // clear disposes every collected load subscription, so late responses are dropped.
        loadDisposables.clear();
        super.onDestroy();
    }

}
