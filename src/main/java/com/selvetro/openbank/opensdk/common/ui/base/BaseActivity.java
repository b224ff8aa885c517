/*
 * Base screen for the SDK's activities. onCreate runs initData, initView, initEvent and loadData
 * in that order. setContentView applies density adaptation before inflating the layout, then wires
 * up a toolbar found by id. The activity owns one reusable, non-cancelable loading dialog, which
 * RxSchedulers and subclasses drive through showLoadingDialog and dismissLoadingDialog, and it
 * closes that dialog on destroy. Registered presenters are detached and dropped in onDestroy. It
 * also has helpers for opening activities or the web screen, showing toasts, hiding the keyboard
 * and setting the toolbar title.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.selvetro.openbank.opensdk.polymerizepay.R;
import com.selvetro.openbank.opensdk.common.mvp.BasePresenter;
import com.selvetro.openbank.opensdk.common.mvp.IBaseView;
import com.selvetro.openbank.opensdk.common.ui.autosize.Subunits;
import com.selvetro.openbank.opensdk.common.ui.autosize.TouTiaoAdapter;
import com.selvetro.openbank.opensdk.common.ui.loadingview.CommonProgressDialog;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Each presenter appears at most once, because registerPresenter skips nulls and presenters
     * already in the list.
     */
    private List<BasePresenter> mPresenters = new ArrayList<>();
    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void initView();

    protected abstract void loadData();

    /**
     * Both stay null when the layout has no toolbar view. Title setters then do nothing, but
     * getToolBar and getToolBarTitle return null.
     */
    private RelativeLayout mToolBar = null;
    private TextView mTxtTitle = null;

    private Dialog mLoadingDialog = null;



    public RelativeLayout getToolBar(){
        return mToolBar;
    }

    public TextView getToolBarTitle() {
        return mTxtTitle;
    }

    public void initToolbar(RelativeLayout toolBar){
        this.mToolBar = toolBar;
        if (mToolBar == null) {
            return;
        }

        // Once a toolbar exists, the layout must also contain the title and back views. Both are
        // looked up in the whole activity, not only inside the toolbar, and a missing one would
        // throw here.
        mTxtTitle = (TextView) findViewById(R.id.toolbar_title);
        // Starts out showing the activity's own title.
        mTxtTitle.setText(getTitle());
        View backView = findViewById(R.id.toolbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseWebActivity calls setContentView inside initView. With that pattern, initData runs
        // before any view exists, and loadData runs only after the views and listeners are ready.
        initData();
        initView();
        initEvent();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps a showing dialog from staying attached to a window that is
        // being destroyed.
        dismissLoadingDialog();
        for (BasePresenter presenter : mPresenters) {
            presenter.onDettach();
        }
        mPresenters.clear();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /**
     * 打开一页activity
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 打开Web页面
     */
    public void openWebActivity(String url) {
        Intent intent = new Intent(this, BaseWebActivity.class);
        // Only the url is passed, so the title that BaseWebActivity reads stays null.
        intent.putExtra(BaseWebActivity.BUNDLE_URL, url);
        startActivity(intent);
    }

    @Override
    public void loadDataFail() {
        dismissLoadingDialog();
    }

    @Override
    public void refreshFinish() {
        dismissLoadingDialog();
    }

    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            // Built lazily, with no message.
            mLoadingDialog = new CommonProgressDialog(this, null);
            mLoadingDialog.setCancelable(false);
        }
        // Skipped while the activity is finishing. The isShowing check makes repeated calls
        // harmless.
        if (!isFinishing() && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {

        // Density adaptation has to happen before super.setContentView so that the layout inflated
        // there picks it up.
        TouTiaoAdapter.getInstance(this).getmUnitsManager()
                .setSupportDP(false).setSupportSP(false)
                .setSupportSubunits(Subunits.MM);
        TouTiaoAdapter.getInstance(this.getApplication())
                .autoConvertDensity(this, 750, true);
        super.setContentView(layoutResID);
        // findViewById returns null when the layout has no toolbar, and initToolbar treats that as
        // having no toolbar.
        initToolbar((RelativeLayout) findViewById(R.id.toolbar));
    }

    protected void registerPresenter(BasePresenter presenter) {
        if (presenter != null && !mPresenters.contains(presenter)) {
            mPresenters.add(presenter);
        }
    }

    public void showToast(String msg) {
        ToastUtils2.showShort(msg);
    }

    public void showLongToast(String msg) {
        ToastUtils2.showLong(msg);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLongToast(int resId) {
        showLongToast(getString(resId));
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setTitleCenter(int textId) {
        // Resolves the string resource and sets it as the toolbar title. Does nothing when there
        // is no toolbar.
        setToolBarTitle(getString(textId));
    }

    public void setToolBarTitle(CharSequence title) {
        if (mTxtTitle != null) {
            mTxtTitle.setText(title);
        }
    }
}
