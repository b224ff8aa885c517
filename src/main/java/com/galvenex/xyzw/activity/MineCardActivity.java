/*
 * Shows the user's stored cards in a vertical list loaded from the network. onCreate binds the
 * views, sets up the RecyclerView and its adapter, and then starts the request. The result arrives
 * on the main thread. On success the adapter is filled and the scroll view is shown. On failure
 * the empty-state layout and a toast are shown instead. A loading dialog covers the request and is
 * dismissed in both outcomes.
 */
package com.galvenex.xyzw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.MineCardShowAdapter;
import com.galvenex.xyzw.model.MineCardResultModel;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MineCardActivity extends BaseActivity {

    @BindView(R.id.mine_card_recy)
    RecyclerView minCardRecycle;
    @BindView(R.id.noDataLinear)
    LinearLayout noDataLinear;
    @BindView(R.id.cardListScrollView)
    ScrollView cardListScrollView;
    /**
     * Holds the last non-empty list received and stays null until a result carries at least one
     * item.
     */
    private List<MineCardResultModel.DataListBean> cards;
    private MineCardShowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_card);
        // Binding must come before initRecycler and initData, because both use the bound views.
        ButterKnife.bind(this);
        StatusBarUtils.applyStatusBar(this);
        setToolbarTitle("证件夹");
        initRecycler();
        initAdapter();
        initData();
    }

    private void initData() {
      final LoadingDialog loadingDialog = new LoadingDialog(MineCardActivity.this, "加载中");
      loadingDialog.show();
        // The request runs on the io scheduler and its callbacks run on the Android main thread,
        // so onSuccess and onFailure can change view visibility directly.
        NetWorkService.ServiceFactory.create().elcCardRetrieval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<MineCardResultModel>(MineCardActivity.this, new ResultCallback<MineCardResultModel>() {
                    @Override
                    public void onSuccess(MineCardResultModel model) {
                        cardListScrollView.setVisibility(View.VISIBLE);
                        noDataLinear.setVisibility(View.GONE);
                        showCards(model);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        cardListScrollView.setVisibility(View.GONE);
                        noDataLinear.setVisibility(View.VISIBLE);
                        ToastUtils2.showShort("未找到匹配的证照信息");
                        loadingDialog.dismiss();
                    }
                }));
    }

    /**
     * For a null or empty dataList, cards is left unchanged. The adapter then receives the earlier
     * list, or null if none has arrived yet.
     */
    private void showCards(MineCardResultModel model) {
        if (model.getDataList()!=null&&model.getDataList().size()>0) {
            cards = new ArrayList<>();
            cards = model.getDataList();
        }
        // This does nothing here because onCreate already created the adapter. It would matter
        // only if showCards ran before that.
        initAdapter();
        adapter.setItems(cards);
    }

    /**
     * Creates the adapter once and attaches it to the list; later calls keep the existing
     * instance.
     */
    private void initAdapter() {
        if (adapter==null) {
                adapter = new MineCardShowAdapter(this);
                minCardRecycle.setAdapter(adapter);
        }
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        minCardRecycle.setLayoutManager(layoutManager);
        minCardRecycle.setItemAnimator(new DefaultItemAnimator());
    }


    /**
     * Two handlers are tied to toolbar_back. The binding calls goBack and then onClick on each
     * tap, so finish runs twice.
     */
    @OnClick(R.id.toolbar_back)
    public void goBack() {
        finish();
    }

    @OnClick(R.id.toolbar_back)
    public void onClick() {
        finish();
    }
}
