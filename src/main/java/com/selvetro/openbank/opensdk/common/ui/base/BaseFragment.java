/*
 * Base fragment that creates its root view once and loads data lazily. loadData runs a single
 * time, and only after the view exists and the fragment is marked visible to the user.
 * Load-failure and refresh-finished calls are forwarded to the hosting BaseActivity, and
 * registered presenters are detached in onDestroy.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selvetro.openbank.opensdk.common.mvp.BasePresenter;
import com.selvetro.openbank.opensdk.common.mvp.IBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements IBaseView {
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected boolean isUIVisible;
    protected boolean isViewCreated;
    /**
     * Never reset once true, so loadData does not run again even after the view is recreated.
     */
    protected boolean isLoadData;
    protected View mRootView;
    private List<BasePresenter> mPresenters = new ArrayList<>();
    private View mNotNetView;


    protected BaseActivity getBaseActivity() {
        // Null when the host is not a BaseActivity or the fragment is detached, which is why the
        // forwarding methods check it.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations. onDestroyView removes it from its old
        // parent so that it can be attached again.
        if (mRootView == null) {
            mRootView = initView(inflater, container);
        }
        isViewCreated = true;
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lazyLoad();
    }

    @Override
    public void loadDataFail() {
        if (getBaseActivity() != null) {
            getBaseActivity().loadDataFail();
        }
    }

    @Override
    public void refreshFinish() {
        if (getBaseActivity() != null) {
            getBaseActivity().refreshFinish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        isViewCreated = false;
    }

    /**
     * 只有视图加载完成且数据没有加载过lazyLoad()才会加载数据
     */
    private void lazyLoad() {
        // Called from both onViewCreated and setUserVisibleHint because either one may happen
        // last. For example, if the visibility hint arrives before the view exists, the later
        // onViewCreated triggers the load.
        if (isViewCreated && getUserVisibleHint() && !isLoadData) {
            isLoadData = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUIVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BasePresenter presenter : mPresenters) {
            presenter.onDettach();
        }
        mPresenters.clear();
    }

    /**
     * Nulls and duplicates are ignored.
     */
    public void regesterPresenter(BasePresenter presenter) {
        if (presenter != null && !mPresenters.contains(presenter)) {
            mPresenters.add(presenter);
        }
    }
}
