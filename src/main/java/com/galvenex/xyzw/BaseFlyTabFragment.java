/*
 * Abstract tab fragment that inflates a subclass layout, tags its root view, binds ButterKnife
 * views and defers loadData until the fragment is both created and marked visible. The host
 * activity must implement TabMarker. The hidden state is saved and reapplied after the system
 * recreates the fragment.
 */
package com.galvenex.xyzw;

import android.content.Context;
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

import com.galvenex.xyzw.utils.view.tab.TabMarker;

public abstract class BaseFlyTabFragment extends Fragment {
    private boolean created;
    private boolean userVisible;
    private boolean dataLoaded;
    private Unbinder unbinder;
    /**
     * Defaults to 0; whatever value it holds when onCreateView runs becomes the root view's tag.
     */
    protected int tag = 0;
    private void lazyLoad() {
        // Needs both onCreate and a visible hint, in either order. Because dataLoaded is never
        // cleared, loadData runs at most once per instance, even if the view is destroyed and
        // rebuilt.
        if (created && userVisible && !dataLoaded) {
            loadData();
            dataLoaded = true;
        }
    }

    protected void loadData() {

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Any host that does not implement TabMarker is rejected with a RuntimeException at attach
        // time.
        if (!(activity instanceof TabMarker)) {
            throw new RuntimeException(activity.toString()
                    + " must implement ChangeHeightListener");
        } else {
            TabMarker tabMarker = (TabMarker) activity;
        }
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
        // created is set here, before any view exists, so loadData can run ahead of onCreateView
        // when the visible hint arrived earlier.
        created = true;
        lazyLoad();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getActivity();
        int rootViewId = getLayoutId();
        View rootView = inflater.inflate(rootViewId, container, false);
        rootView.setTag(tag);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding comes before initViews so subclasses find their annotated views already
        // injected.
        unbinder = ButterKnife.bind(this, view);
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            lazyLoad();
        } else {
            userVisible = false;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        created = false;
        userVisible = false;
        // unbinder is assigned in onViewCreated, which must have run before this.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    protected abstract void initViews();

    protected abstract int getLayoutId();
}
