package com.selvetro.openbank.opensdk.common.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.selvetro.openbank.opensdk.common.R;
import com.selvetro.openbank.opensdk.common.mvp.BasePresenter;
import com.selvetro.openbank.opensdk.common.mvp.IBaseView;
import com.selvetro.openbank.opensdk.common.ui.autosize.Subunits;
import com.selvetro.openbank.opensdk.common.ui.autosize.TouTiaoAdapter;
import com.selvetro.openbank.opensdk.common.util.ToastUtils;
import com.fort.andJni.JniLib1650332801;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Presenters registered here are detached and dropped in onDestroy.
     */
    private List<BasePresenter> mPresenters = new ArrayList<>();
    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void initView();

    protected abstract void loadData();

    private RelativeLayout mToolBar = null;
    private TextView mTxtTitle = null;

    private Dialog mLoadingDialog = null;



    public RelativeLayout getToolBar(){
        return mToolBar;
    }

    public TextView getToolBarTitle() {
        return mTxtTitle;
    }

    /**
     * With a null toolBar, mTxtTitle stays null, so getToolBarTitle() returns null. A non-null
     * toolbar requires toolbar_title and toolbar_back views, or this throws a
     * NullPointerException.
     */
    public void initToolbar(RelativeLayout toolBar){
        this.mToolBar = toolBar;
        if (mToolBar == null) {
            return;
        }

        mTxtTitle = (TextView) findViewById(R.id.toolbar_title);
        mTxtTitle.setText(getTitle());
        View backView = findViewById(R.id.toolbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JniLib1650332801.cV(this, view, 455);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JniLib1650332801.cV(this, savedInstanceState, 12);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the presenters are detached, so no dialog window outlives
        // the destroyed Activity.
        super.onDestroy();
        dismissLoadingDialog();
        for (BasePresenter presenter : mPresenters) {
            presenter.onDettach();
        }
        // Cleared so the destroyed Activity holds no presenters.
        mPresenters.clear();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /**
     * 打开一页activity
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        JniLib1650332801.cV(this, cls, bundle, 13);
    }

    /**
     * 打开Web页面
     */
    public void openWebActivity(String url) {
        JniLib1650332801.cV(this, url, 14);
    }

    @Override
    public void loadDataFail() {
        JniLib1650332801.cV(this, 11);
    }

    @Override
    public void refreshFinish() {
        JniLib1650332801.cV(this, 15);
    }

    public void showLoadingDialog() {
        JniLib1650332801.cV(this, 19);
    }

    public void dismissLoadingDialog() {
        JniLib1650332801.cV(this, 9);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {

        // Both adapter calls must precede super.setContentView so that the inflated layout sees
        // the converted density. dp and sp support is off and MM subunits are used.
        TouTiaoAdapter.getInstance(this).getmUnitsManager()
                .setSupportDP(false).setSupportSP(false)
                .setSupportSubunits(Subunits.MM);
        TouTiaoAdapter.getInstance(this.getApplication())
                .autoConvertDensity(this, 750, true);
        super.setContentView(layoutResID);
        // The toolbar is looked up only after inflation. Layouts without R.id.toolbar pass null,
        // which initToolbar accepts.
        initToolbar((RelativeLayout) findViewById(R.id.toolbar));
    }

    protected void registerPresenter(BasePresenter presenter) {
        JniLib1650332801.cV(this, presenter, 16);
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    public void showLongToast(String msg) {
        ToastUtils.showLong(msg);
    }

    public void showToast(int resId) {
        JniLib1650332801.cV(this, resId, 21);
    }

    public void showLongToast(int resId) {
        JniLib1650332801.cV(this, resId, 20);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        JniLib1650332801.cV(this, 10);
    }

    public void setTitleCenter(int textId) {
        JniLib1650332801.cV(this, textId, 17);
    }

    public void setToolBarTitle(CharSequence title) {
        JniLib1650332801.cV(this, title, 18);
    }
}
