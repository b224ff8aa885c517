/*
 * Abstract tab fragment that keeps its inflated root in rootView and offers an onViewInflated hook
 * before binding. It runs loadData once, when the fragment is both created and visible. As the
 * visible hint changes, it sends page exposure start and end events through TrackDataAPI. The
 * hidden state is saved and reapplied after system recreation.
 */
package com.galvenex.xyzw;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.track.TrackDataAPI;
import com.galvenex.xyzw.track.TrackDataPrivate;

public abstract class BaseTabFragment extends Fragment {
    protected View rootView;
    private boolean created;
    private boolean userVisible;
    private boolean dataLoaded;

    private long visibleStartTime;
    protected Activity activity;
    private Unbinder unbinder;

    private void lazyLoad() {
        // loadData runs at most once per instance because dataLoaded is never cleared.
        if (created && userVisible && !dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    protected void loadData() {

    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断saveInstanceState的Bundle中是否含有数据，如果有数据，则说明系统销毁过Fragment
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
        // created becomes true here, before any view exists, so a visible hint that arrived
        // earlier triggers loadData at once.
        created = true;
        lazyLoad();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Runs after rootView is assigned but before the ButterKnife binding in onViewCreated, so
        // injected fields are still unset inside this hook.
        onViewInflated();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        // Restores created after onDestroyView cleared it. lazyLoad is not called here, so any
        // loading waits for the next visible hint.
        created = true;
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        created = false;
        userVisible = false;
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 页面曝光埋点
        JSONObject properties = new JSONObject();
        properties.put("track_path", getClass().getCanonicalName());
        String viewName = TrackDataPrivate.getPageName(getClass().getSimpleName());
        properties.put("view_name", viewName);
        if (isVisibleToUser) {
            userVisible = true;
            lazyLoad();
            if (TrackDataPrivate.trackEnabled) {
                visibleStartTime = System.currentTimeMillis();
                // track_time and the start time are recorded even before the view is created, but
                // the start event is sent only once created is true.
                properties.put("track_time", visibleStartTime);
                if (created) {
                    TrackDataAPI.getInstance().track(getActivity(), properties, 3, visibleStartTime);
                }
            }
        } else {
            userVisible = false;
            if (TrackDataPrivate.trackEnabled && created) {
                properties.put("track_time", System.currentTimeMillis());
                // The end event, type 4, carries the start time from the last visible hint
                // alongside the current track_time.
                TrackDataAPI.getInstance().track(getActivity(), properties, 4, visibleStartTime);

            }
        }
    }

    protected void onViewInflated() {
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();
}
