/*
 * Implements a five-tab bottom navigation bar that drives a NoScrollViewPager of fragments. The
 * constructor inflates the layout into this LinearLayout, binds it and marks the home tab active.
 * init must then supply the context, FragmentManager and pages before a tab is tapped, because the
 * click paths use that context for StatusBarUtils and the pager needs its adapter. A tap goes
 * through onViewClicked, which marks the tab through selectTab, sets a light or dark status bar
 * and switches the pager without animation.
 */
package com.galvenex.xyzw.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.NoScrollViewPager;
import com.galvenex.xyzw.adapter.TabPagerAdapter;
import com.zalvelix.common.utils.StatusBarUtils;

import java.util.List;

public class CustomBottomTabWidget extends LinearLayout {
    @BindView(R.id.vp_tab_widget)
    NoScrollViewPager vpTabWidget;
    @BindView(R.id.iv_menu_home)
    ImageView ivMenuHome;
    @BindView(R.id.tv_menu_home)
    TextView tvMenuHome;
    @BindView(R.id.ll_menu_home_page)
    LinearLayout llMenuHomePage;
    @BindView(R.id.iv_menu_service)
    ImageView ivMenuService;
    @BindView(R.id.tv_menu_service)
    TextView tvMenuService;
    @BindView(R.id.ll_menu_service)
    LinearLayout llMenuService;
    @BindView(R.id.iv_menu_code)
    ImageView ivMenuCode;
    @BindView(R.id.ll_menu_code)
    LinearLayout llMenuCode;
    @BindView(R.id.iv_menu_inter)
    ImageView ivMenuInter;
    @BindView(R.id.tv_menu_inter)
    TextView tvMenuInter;
    @BindView(R.id.ll_menu_inter)
    LinearLayout llMenuInter;
    @BindView(R.id.iv_menu_mine)
    ImageView ivMenuMine;
    @BindView(R.id.tv_menu_mine)
    TextView tvMenuMine;
    @BindView(R.id.ll_menu_mine)
    LinearLayout llMenuMine;
    private FragmentManager fragmentManager;
    private TabPagerAdapter pagerAdapter;
    private List<BaseFragment> fragments;

    private OnTabChangeListener tabChangeListener;
    private Context context;

    public CustomBottomTabWidget(Context context) {
        this(context, null);
    }

    public CustomBottomTabWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBottomTabWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout and returns this widget, so the
        // binding fills this object's own fields.
        ButterKnife.bind(inflate(context, R.layout.custom_bottom_tab_widget, this));
        // No listener can be set yet, so this first HOME selection only marks the row activated.
        selectTab(MenuTab.HOME);
    }

    private void setupAdapter() {
        pagerAdapter = new TabPagerAdapter(fragmentManager, fragments);
        vpTabWidget.setAdapter(pagerAdapter);
        // Pages up to five positions from the current one stay alive, so switching among indices 0
        // to 4 does not rebuild them.
        vpTabWidget.setOffscreenPageLimit(5);
    }

    /**
     * Cleared before each selection so that only one row is activated at a time.
     */
    private void resetTabActivation() {
        llMenuHomePage.setActivated(false);
        llMenuService.setActivated(false);
        llMenuCode.setActivated(false);
        llMenuInter.setActivated(false);
        llMenuMine.setActivated(false);
    }

    /**
     * Uses the context stored by init for the status bar call.
     */
    public void home() {
        selectTab(MenuTab.HOME);
        StatusBarUtils.setLightMode((Activity) context);
        vpTabWidget.setCurrentItem(0, false);
    }

    public void init(Context context, FragmentManager fragmentManager, List<BaseFragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.context = context;
        setupAdapter();
    }

    @OnClick({R.id.ll_menu_home_page, R.id.ll_menu_service, R.id.iv_menu_code, R.id.ll_menu_inter, R.id.ll_menu_mine})
    public void onViewClicked(View view) {
        // Pager indices are home 0, service 1, scan 2, inter 3 and mine 4. Home and mine get a
        // light status bar, the other three a dark one.
        switch (view.getId()) {
            case R.id.ll_menu_home_page:
                home();
                break;
            case R.id.ll_menu_service:
                selectTab(MenuTab.SERVICE);
                StatusBarUtils.setDarkMode((Activity) context);
                vpTabWidget.setCurrentItem(1, false);
                break;
            // The scan entry listens on its image, while selectTab activates the surrounding row
            // llMenuCode.
            case R.id.iv_menu_code:
                scan();
                break;
            case R.id.ll_menu_inter:
                StatusBarUtils.setDarkMode((Activity) context);
                selectTab(MenuTab.INTER);
                vpTabWidget.setCurrentItem(3, false);
                break;
            case R.id.ll_menu_mine:
                selectTab(MenuTab.MINE);
                StatusBarUtils.setLightMode((Activity) context);
                vpTabWidget.setCurrentItem(4, false);
                break;
            default:
                break;
        }
    }

    public void scan() {
        selectTab(MenuTab.DISCOVER);
        StatusBarUtils.setDarkMode((Activity) context);
        vpTabWidget.setCurrentItem(2, false);
    }

    /**
     * The listener is told of the tab after every row has been reset but before the new row is
     * activated.
     */
    public void selectTab(MenuTab tab) {
        resetTabActivation();
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(tab);
        }
        switch (tab) {
            case HOME:
                llMenuHomePage.setActivated(true);
                break;
            case SERVICE:
                llMenuService.setActivated(true);
                break;
            case DISCOVER:
                llMenuCode.setActivated(true);
                break;
            case INTER:
                llMenuInter.setActivated(true);
                break;
            case MINE:
                llMenuMine.setActivated(true);
                break;
            default:
                break;
        }
    }

    public interface OnTabChangeListener {
        void onTabSelected(MenuTab tab);
    }

    public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * Ordinals do not follow pager indices: MINE has ordinal 3 but is page 4, and INTER has
     * ordinal 4 but is page 3. Map tabs by name, not by ordinal().
     */
    public enum MenuTab {
        HOME, SERVICE, DISCOVER, MINE, INTER;
    }

}
