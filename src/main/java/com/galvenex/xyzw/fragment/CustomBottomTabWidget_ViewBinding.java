/*
 * Connects CustomBottomTabWidget's view fields to its inflated layout and routes taps on five
 * views to onViewClicked. ButterKnife.bind in the widget's constructor creates this object. Each
 * clickable view is found once, cast to its field type and given a debounced click listener, and
 * is kept here so unbind can detach that listener later. unbind nulls every field first, then the
 * listeners and the views kept here.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.NoScrollViewPager;

public class CustomBottomTabWidget_ViewBinding implements Unbinder {
    /**
     * Holds the widget only between construction and unbind; null marks the binding as cleared.
     */
    private CustomBottomTabWidget target;

    /**
     * The uncast views that received click listeners, one for each id that onViewClicked handles.
     */
    private View viewHomePage;
    private View viewService;
    private View viewCode;
    private View viewInter;
    private View viewMine;

    @UiThread
    public CustomBottomTabWidget_ViewBinding(final CustomBottomTabWidget target, View source) {
        this.target = target;

        target.vpTabWidget = Utils.findRequiredViewAsType(source, R.id.vp_tab_widget, "field 'vpTabWidget'", NoScrollViewPager.class);
        target.ivMenuHome = Utils.findRequiredViewAsType(source, R.id.iv_menu_home, "field 'ivMenuHome'", ImageView.class);
        target.tvMenuHome = Utils.findRequiredViewAsType(source, R.id.tv_menu_home, "field 'tvMenuHome'", TextView.class);
        View view;
        // The description names both the field and the method, so a missing id reports which
        // binding needed it. findRequiredView followed by castView lets the same view serve as the
        // field and as the listener holder.
        view = Utils.findRequiredView(source, R.id.ll_menu_home_page, "field 'llMenuHomePage' and method 'onViewClicked'");
        target.llMenuHomePage = Utils.castView(view, R.id.ll_menu_home_page, "field 'llMenuHomePage'", LinearLayout.class);
        viewHomePage = view;
        // DebouncingOnClickListener suppresses a repeated click arriving in quick succession
        // before calling doClick, so a double tap does not switch tabs twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.ivMenuService = Utils.findRequiredViewAsType(source, R.id.iv_menu_service, "field 'ivMenuService'", ImageView.class);
        target.tvMenuService = Utils.findRequiredViewAsType(source, R.id.tv_menu_service, "field 'tvMenuService'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_menu_service, "field 'llMenuService' and method 'onViewClicked'");
        target.llMenuService = Utils.castView(view, R.id.ll_menu_service, "field 'llMenuService'", LinearLayout.class);
        viewService = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // For the code entry the listener sits on the image iv_menu_code; its row ll_menu_code is
        // bound further down only as a field.
        view = Utils.findRequiredView(source, R.id.iv_menu_code, "field 'ivMenuCode' and method 'onViewClicked'");
        target.ivMenuCode = Utils.castView(view, R.id.iv_menu_code, "field 'ivMenuCode'", ImageView.class);
        viewCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.llMenuCode = Utils.findRequiredViewAsType(source, R.id.ll_menu_code, "field 'llMenuCode'", LinearLayout.class);
        target.ivMenuInter = Utils.findRequiredViewAsType(source, R.id.iv_menu_inter, "field 'ivMenuInter'", ImageView.class);
        target.tvMenuInter = Utils.findRequiredViewAsType(source, R.id.tv_menu_inter, "field 'tvMenuInter'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_menu_inter, "field 'llMenuInter' and method 'onViewClicked'");
        target.llMenuInter = Utils.castView(view, R.id.ll_menu_inter, "field 'llMenuInter'", LinearLayout.class);
        viewInter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.ivMenuMine = Utils.findRequiredViewAsType(source, R.id.iv_menu_mine, "field 'ivMenuMine'", ImageView.class);
        target.tvMenuMine = Utils.findRequiredViewAsType(source, R.id.tv_menu_mine, "field 'tvMenuMine'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_menu_mine, "field 'llMenuMine' and method 'onViewClicked'");
        target.llMenuMine = Utils.castView(view, R.id.ll_menu_mine, "field 'llMenuMine'", LinearLayout.class);
        viewMine = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomBottomTabWidget target = this.target;
        // A second unbind throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every widget field is null after this, so its click and tab methods must not run
        // afterwards.
        target.vpTabWidget = null;
        target.ivMenuHome = null;
        target.tvMenuHome = null;
        target.llMenuHomePage = null;
        target.ivMenuService = null;
        target.tvMenuService = null;
        target.llMenuService = null;
        target.ivMenuCode = null;
        target.llMenuCode = null;
        target.ivMenuInter = null;
        target.tvMenuInter = null;
        target.llMenuInter = null;
        target.ivMenuMine = null;
        target.tvMenuMine = null;
        target.llMenuMine = null;

        // Listeners are removed through the views kept here, because target's fields were nulled
        // above; for the code entry this is the image, not llMenuCode.
        viewHomePage.setOnClickListener(null);
        viewHomePage = null;
        viewService.setOnClickListener(null);
        viewService = null;
        viewCode.setOnClickListener(null);
        viewCode = null;
        viewInter.setOnClickListener(null);
        viewInter = null;
        viewMine.setOnClickListener(null);
        viewMine = null;
    }
}
