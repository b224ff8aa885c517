package com.selvetro.openbank.opensdk.common.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvetro.openbank.opensdk.common.mvp.BasePresenter;
import com.selvetro.openbank.opensdk.common.mvp.IBaseView;
import com.fort.andJni.JniLib1650332801;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements IBaseView {
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected boolean isUIVisible;
    protected boolean isViewCreated;
    protected boolean isLoadData;
    protected View mRootView;
    private List<BasePresenter> mPresenters = new ArrayList<>();
    private View mNotNetView;


    protected BaseActivity getBaseActivity() {
        return (BaseActivity) JniLib1650332801.cL(this, 456);
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (View) JniLib1650332801.cL(this, inflater, container, savedInstanceState, 458);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        JniLib1650332801.cV(this, view, savedInstanceState, 460);
    }

    @Override
    public void loadDataFail() {
        JniLib1650332801.cV(this, 457);
    }

    @Override
    public void refreshFinish() {
        JniLib1650332801.cV(this, 461);
    }

    @Override
    public void onDestroyView() {
        JniLib1650332801.cV(this, 459);

    }

    /**
     * 只有视图加载完成且数据没有加载过lazyLoad()才会加载数据
     */
    private void lazyLoad() {
        JniLib1650332801.cV(this, 464);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        JniLib1650332801.cV(this, isVisibleToUser, 463);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters are detached after super.onDestroy, then the list is cleared so none are held
        // afterwards.
        for (BasePresenter presenter : mPresenters) {
            presenter.onDettach();
        }
        mPresenters.clear();
    }

    /**
     * Presenters added here are detached in onDestroy.
     */
    public void regesterPresenter(BasePresenter presenter) {
        JniLib1650332801.cV(this, presenter, 462);
    }
}
