/*
 * Base fragment that inflates and binds its layout in onCreateView and runs loadData once, when it
 * is both created and visible. From setUserVisibleHint it reports page exposure through
 * TrackDataAPI: showing emits a start event and hiding emits an end event that carries the start
 * time. Three fragments, matched by simple class name, report an H5 page URL instead of a page
 * name. The hidden state survives system recreation through the saved bundle.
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
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.track.TrackDataAPI;
import com.galvenex.xyzw.track.TrackDataPrivate;

public class BaseFragment extends Fragment {
    private boolean created;
    private boolean userVisible;
    private boolean dataLoaded;
    protected Activity activity;
    private Unbinder unbinder;
    private long visibleStartTime;

    public BaseFragment() {
        LoggerFactory.getTraceLogger();
        getClass().getSimpleName();
    }

    /**
     * Throws ClassCastException when the hosting activity is not a BaseActivity.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断saveInstanceState的Bundle中是否含有数据，如果有数据，则说明系统销毁过Fragment
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            // Reapplies the hidden flag written by onSaveInstanceState, so a restored fragment
            // keeps the visibility it had before the system destroyed it.
            ft.commit();
        }
        created = true;
        lazyLoad();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        created = true;
        // The default getLayoutId returns 0, which names no layout resource, so subclasses must
        // override it.
        int rootViewId = getLayoutId();
        View rootView = inflater.inflate(rootViewId, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // initViews runs after binding, so the injected views are ready.
        initViews();
        return rootView;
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
        boolean isH5Page = false;
        // 这些 Fragment 以 H5 页面地址上报
        switch(getClass().getSimpleName()){
            case "ScanFragment":
                viewName = H5PageUrls.scanUrl;
                isH5Page = true;
                break;
            case "InterActionFragment":
                viewName = H5PageUrls.interactionUrl;
                isH5Page = true;
                break;
            case "ServiceFragment":
                viewName = H5PageUrls.serviceUrl;
                isH5Page = true;
                break;
            default:break;
        }

        properties.put("view_name", viewName);
        if (isVisibleToUser) {
            userVisible = true;
            lazyLoad();
            if (TrackDataPrivate.trackEnabled) {
                // The start time is recorded whenever tracking is on, even before the view is
                // created, so a later hide measures from the most recent visible hint.
                visibleStartTime = System.currentTimeMillis();
                if (created) {
                    properties.put("track_time", visibleStartTime);
                    if (isH5Page){
                        properties.put("page_url", viewName);
                        // H5 pages send event type 6 with the URL; other pages send type 3 with
                        // the start time.
                        TrackDataAPI.getInstance().track(getActivity(), properties, 6);
                    }else{
                        TrackDataAPI.getInstance().track(getActivity(), properties, 3, visibleStartTime);
                    }
                }
            }
        } else {
            userVisible = false;
            if (TrackDataPrivate.trackEnabled && created) {
                long track_time = System.currentTimeMillis();
                properties.put("track_time", track_time);
                if (isH5Page){
                    properties.put("page_url", viewName);
                    // Duration counts from the last recorded start: shown at 1000 ms and hidden at
                    // 4000 ms gives 3000.
                    properties.put("duration_time", track_time - visibleStartTime);
                    TrackDataAPI.getInstance().track(getActivity(), properties, 7);
                }else{
                    TrackDataAPI.getInstance().track(getActivity(), properties, 4, visibleStartTime);
                }
            }
        }
    }

    private void lazyLoad() {
        // dataLoaded is never reset, so loadData fires at most once per instance.
        if (created && userVisible && !dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    protected int getLayoutId() {
        return 0;
    }
}
