/*
 * Builds and drives the home screen: a banner, a paged top grid, tabbed common and new services, a
 * row of area services, a row of featured items, a weather strip, an unread badge and a
 * city-switch popup. onCreate registers view-model observers, then onActivityCreated wires the
 * views and calls refreshData, which the permission LiveData and pull-to-refresh also call.
 * refreshData first paints the banner, area and top lists from JSON cached in files, then requests
 * each list from the network; successful responses redraw the list and overwrite the cache. Banner
 * and featured-item clicks store the item in shared fields and run an access check, which may pass
 * through the login or authentication activity; onActivityResult resumes the flow and opens the
 * item's page.
 */
package com.galvenex.xyzw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.flyco.tablayout.SlidingTabLayout;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.BaseFragment;
import com.galvenex.xyzw.BaseTabFragment;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.AuthStepOneActivity;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.activity.SearchActivity;
import com.galvenex.xyzw.activity.SwitchCityActivity;
import com.galvenex.xyzw.activity.WeatherDetailsActivity;
import com.galvenex.xyzw.adapter.HomeCharacterAdapter;
import com.galvenex.xyzw.adapter.HomeCitySelectAdapter;
import com.galvenex.xyzw.adapter.HomeCitySelectTwoAdapter;
import com.galvenex.xyzw.adapter.HomeThemeServiceAdapter;
import com.galvenex.xyzw.adapter.HomeTopCustomAdapter;
import com.galvenex.xyzw.adapter.tab.TabPagerAdapter;
import com.galvenex.xyzw.base.BaseAdapter;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.HomeViewModel;
import com.galvenex.xyzw.model.IconTitleModel;
import com.galvenex.xyzw.model.ItemTreeModel;
import com.galvenex.xyzw.model.NewServeModel;
import com.galvenex.xyzw.model.WeatherDetailsViewModel;
import com.galvenex.xyzw.model.WeatherResRowsModel;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.AppUtils;
import com.galvenex.xyzw.utils.EncryptedConfigFile;
import com.galvenex.xyzw.utils.ItemCallback;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.LoginVerifier;
import com.galvenex.xyzw.utils.custom.gridpager.GridPagerView;
import com.galvenex.xyzw.utils.custom.gridpager.IndicatorView;
import com.galvenex.xyzw.utils.view.AdaptiveViewPager;
import com.galvenex.xyzw.utils.view.GlideImageLoader;
import com.galvenex.xyzw.utils.view.ObservableScrollView;
import com.galvenex.xyzw.utils.view.tab.TabMarker;
import com.galvenex.xyzw.utils.view.tab.ViewPagerListener;
import com.zalvelix.common.popup.PopupBuilder;
import com.zalvelix.common.ui.widget.MarqueeView;
import com.zalvelix.common.ui.widget.SuperSwipeRefreshLayout;
import com.zalvelix.common.utils.DateUtils;
import com.zalvelix.common.utils.DensityUtils;
import com.zalvelix.common.utils.UnitUtils;
import com.zalvelix.common.utils.SpUtils;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 主页首页
 */
public class HomeFragment extends BaseFragment implements TabMarker {

    /**
     * Paired by index with the two fragments that initCommonTabs adds: the first title labels the
     * common-items page and the second labels the new-services page.
     */
    private final static String[] commonTabTitles = new String[]{"我的常用", "新上服务"};
    private final static String[] consultationTabTitles = new String[]{"图文资讯", "视频"};
    /**
     * Created on the first showCityPopup and reused after that; dismissCityPopup allows it to
     * still be null.
     */
    private PopupBuilder cityPopup;
    /**
     * Backing list for the top grid. setTopServeList clears and refills this list instead of
     * replacing it, so gpTop always receives the same list object.
     */
    private List<NewServeModel> newServeList = new ArrayList<>();
    /**
     * While true, every non-empty setTopServeList starts fetchTopServer right away; a successful
     * non-empty top response sets it back to false.
     */
    private boolean topPending = false;
    /**
     * Parsed by DateUtils.parseDateTime on every refreshData; while the current time is earlier,
     * mock lists from HomeViewModel are written into the caches before the caches are read.
     */
    public String mockDeadline = "2022-08-08 08:00:00";
    /**
     * Backing list for the area services adapter; setAreaServeList clears and refills it on each
     * non-empty call.
     */
    private List<ItemTreeModel.ItemInfosBean> themeServeItems = new ArrayList<>();
    /**
     * Plays the same role for fetchAreaServe that topPending plays for the top list; any non-null
     * area response clears it.
     */
    private boolean areaPending = false;
    /**
     * Receives two fragments in initCommonTabs, which hands the list to the pager adapter together
     * with tabTitles.
     */
    private List<BaseTabFragment> tabFragments = new ArrayList<>();
    private List<String> tabTitles = Arrays.asList(commonTabTitles);
    @BindView(R.id.iv_weather_air)
    ImageView ivWeatherAir;
    @BindView(R.id.ll_weather)
    LinearLayout llWeather;
    @BindView(R.id.rl_msg)
    RelativeLayout rlMsg;
    @BindView(R.id.gp_top)
    GridPagerView gpTop;
    @BindView(R.id.indicator_top)
    IndicatorView indicatorTop;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.indicator_consultation)
    MagicIndicator indicatorConsultation;
    @BindView(R.id.swf_home)
    SuperSwipeRefreshLayout swfHome;
    @BindView(R.id.vp_common)
    AdaptiveViewPager vpCommon;
    @BindView(R.id.stl_common)
    SlidingTabLayout stlCommon;
    @BindView(R.id.tv_weather_temp)
    MarqueeView tvWeatherTemp;
    private APSharedPreferences sharedPreferences;
    @BindView(R.id.vp_consultation)
    AdaptiveViewPager vpConsultation;
    @BindView(R.id.item_tips)
    TextView itemTips;
    @BindView(R.id.rv_character_service)
    RecyclerView rvCharacter;
    @BindView(R.id.rv_serve_area)
    RecyclerView rvServeArea;
    @BindView(R.id.tv_character_service)
    TextView rtvCharacter;
    @BindView(R.id.home_background)
    ImageView homeBackground;
    @BindView(R.id.home_banner)
    Banner homeBanner;
    @BindView(R.id.home_location)
    TextView homeLocation;
    @BindView(R.id.home_bg_icon)
    ImageView homeBgIcon;
    @BindView(R.id.home_scrollView)
    ObservableScrollView homeScrollView;
    @BindView(R.id.toolbar_homepage)
    Toolbar titleBar;

    /**
     * Reassigned on every initCitySelect, so it refers to the list inside the current popup
     * content.
     */
    RecyclerView cityListView;
    private HomeViewModel homeViewModel;
    private WeatherDetailsViewModel weatherViewModel;
    @BindView(R.id.iv_weather_details)
    ImageView ivWeatherDetails;
    @BindView(R.id.tv_weather_air)
    TextView tvWeatherAir;
    private HomeCharacterAdapter characterAdapter;
    /**
     * Second-level choices for the city last picked in the popup. Both popup list listeners share
     * this field, so a detail click can look up its URL by position.
     */
    private List<IconTitleModel> subCityItems;
    /**
     * Last weather value from the view model, or null. The scroll listener shows the weather row
     * again only when this is set.
     */
    private WeatherResRowsModel weatherModel;

    /**
     * Item from the latest banner or featured-item click. It stays set while the login and
     * authentication activities run, so gotoDetails can still open it when they return.
     */
    private Object clickedItem;

    /**
     * Holds "bannerItemClick" or "characterItemClick". gotoDetails acts only on those two values
     * and does nothing while this is still null.
     */
    private String clickType;

    public HomeFragment() {
        new ArrayList<>();
        Arrays.asList(consultationTabTitles);
    }

    /**
     * Opens the city popup and configures it again on every call. The close option and the
     * switch-city row only dismiss it; the third option opens SwitchCityActivity with the flagship
     * URL.
     */
    private void showCityPopup() {
        if (cityPopup == null) {
            cityPopup = new PopupBuilder<>(activity);
        }
        PopupBuilder popup = cityPopup;
        popup.setWidth(55);
        popup.setLayoutRes(R.layout.popup_city_switch);
        popup.setOutsideTouchable(false);
        popup.setBackgroundAlpha(0.5f);
        popup.setAnimationStyle(android.R.style.Animation_Translucent);
        popup.setClickListener(R.id.tv_xy, ((builder, view) -> builder.dismiss()));
        popup.setClickListener(R.id.ll_switch_city, ((builder, view) -> {
            builder.dismiss();
        }));
        popup.setClickListener(R.id.tv_yc, ((builder, view) -> {
            builder.dismiss();
            Intent intent = new Intent(activity, SwitchCityActivity.class);
            intent.putExtra("h5Url", H5PageUrls.flagshipUrl);
            startActivity(intent);
        }));


        // Binds the two lists inside the popup layout before the popup appears, and builds fresh
        // adapters on each open.
        initCitySelect();

        cityPopup.show();
    }

    /**
     * Builds the common/new-services tabs. The two fragments receive vpCommon, and the tab strip
     * is bound to the same pager.
     */
    private void initCommonTabs() {
        HomeMyCommonFragment homeCommon = new HomeMyCommonFragment(vpCommon);
        tabFragments.add(homeCommon);
        NewServeFragment newServe = new NewServeFragment(vpCommon);
        tabFragments.add(newServe);
        // 1. 初始化ViewPager的适配器
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        vpCommon.setAdapter(pagerAdapter);
        // With two titles the limit is 1, so both pages stay created while the user swipes between
        // them.
        vpCommon.setOffscreenPageLimit(tabTitles.size() - 1);
        vpCommon.setCurrentItem(0);

        // 2. 页面切换监听
        vpCommon.addOnPageChangeListener(new ViewPagerListener() {
            @Override
            public void onTabSelected(int position) {
            }
        });

        stlCommon.setViewPager(vpCommon);
        // This setter fills the single listener slot, separate from the list used by
        // addOnPageChangeListener. On each selection the adaptive pager is asked to reset its
        // height for the new page.
        vpCommon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                vpCommon.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Sets up two horizontal grids. In horizontal orientation the span count means rows, so area
     * services scroll sideways in two rows and featured items in one row.
     */
    private void initRecyclerViews() {

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(activity, 2);
        mGridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvServeArea.setLayoutManager(mGridLayoutManager);

        // The count check stops repeated calls from stacking another spacing decoration on top of
        // the existing one.
        if (rvServeArea.getItemDecorationCount() == 0) {
            rvServeArea.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(5.0f), UnitUtils.dp2px(10.0f)));
        }
        rvServeArea.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager characterManager = new GridLayoutManager(activity, 1);
        characterManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvCharacter.setLayoutManager(characterManager);
        if (rvCharacter.getItemDecorationCount() == 0) {
            rvCharacter.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(10.0f), UnitUtils.dp2px(10.0f)));
        }
        rvCharacter.setItemAnimator(new DefaultItemAnimator());

        rvServeArea.setHasFixedSize(true);
        // Nested scrolling is turned off so the outer scroll view takes vertical drags; these
        // lists move only sideways.
        rvServeArea.setNestedScrollingEnabled(false);


        rvCharacter.setHasFixedSize(true);
        rvCharacter.setNestedScrollingEnabled(false);
    }

    /**
     * Drives the unread badge. Every failure path ends in showUnreadTips(0): a non-success code, a
     * parse error, a stream error, or an exception while building the request.
     */
    private void fetchUnread() {
        // For a logged-out user the badge is hidden and no request is sent.
        if (!LoginSession.getSession().isLoginSuccess()) {
            showUnreadTips(0);
            return;
        }
        try {
            HashMap<String, String> params = new HashMap<>();
            NetWorkService.ServiceFactory.create().totalUnRead(params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject object) {
                            try {
                                AppLogger.debugPair("totalUnRead", object.toJSONString());
                                String respCode = object.getString("respCode");
                                AppLogger.debug("totalUnRead respCode ==> " + respCode);
                                // A missing respCode is null and throws here; a missing respData
                                // throws when unboxed on the next line. The catch below handles
                                // both by hiding the badge.
                                if (respCode.equalsIgnoreCase("00000000")) {
                                    int respData = object.getInteger("respData");
                                    AppLogger.debug("网络请求 totalUnRead 成功");
                                    showUnreadTips(respData);
                                } else {
                                    showUnreadTips(0);
                                    AppLogger.debug("网络请求 totalUnRead 失败 " + object.toJSONString());
                                }
                            } catch (Exception e) {
                                showUnreadTips(0);
                                AppLogger.debug("totalUnRead 解析失败 " + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showUnreadTips(0);
                            AppLogger.debug("totalUnRead onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            showUnreadTips(0);
            AppLogger.errorPair("totalUnRead Exception", e.toString());
        }
    }

    // 下拉刷新
    @SuppressLint("ClickableViewAccessibility")
    private void initRefreshHeader() {
        // Builds a custom pull header with an arrow image, a status text and a spinner. The pull
        // callbacks switch between these three to show the idle, release and refreshing states.
        View headerView = LayoutInflater.from(swfHome.getContext()).inflate(R.layout.refresh_head, null);
        ProgressBar pbView = headerView.findViewById(R.id.pb_view);
        TextView textView = headerView.findViewById(R.id.text_view);
        textView.setText("下拉可以刷新");
        pbView.setVisibility(View.GONE);
        ImageView imageView = headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.pull_refresh);
        swfHome.setHeaderView(headerView);
        swfHome.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开立即刷新" : "下拉可以刷新");
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPullDistance(int distance) {
                // The arrow turns with the pull distance, wrapping every 360, so a distance of 400
                // gives a rotation of 40 degrees.
                int degree = distance % 360;
                imageView.setRotation(degree);

            }

            @Override
            public void onRefresh() {
                textView.setText("正在刷新数据中...");
                imageView.setVisibility(View.GONE);
                pbView.setVisibility(View.VISIBLE);
                // refreshData only starts asynchronous requests. The timer below ends the refresh
                // animation 2000 ms later, whether or not those requests have finished.
                refreshData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swfHome.setRefreshing(false);
                        pbView.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        rvCharacter.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The first visible child's top is negative once that child is partly scrolled
                // out. In that case pull-to-refresh is disabled; it is enabled again once the top
                // is zero or more, or when the list has no children.
                int topRowVerticalPosition =
                        (recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swfHome.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Sets the top grid to 5 columns by 2 rows, so each page holds up to 10 cells, and ties the
     * dot indicator to the grid's pager.
     */
    private void initTopGrid() {
        gpTop.setGridViewAdapter(new HomeTopCustomAdapter(getActivity()));
        gpTop.setPageColumns(5);
        gpTop.setPageRows(2);
        indicatorTop.setupViewPager(gpTop);
    }

    private void observeViewModels() {
        // The view models come from the activity's scope, so other fragments of the same activity
        // share them.
        homeViewModel = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        // Any value from the permission LiveData, true or false, triggers a full reload.
        homeViewModel.getPermissionLD().observe(this, aBoolean -> {
            this.refreshData();
        });

        homeViewModel.getTitleBgLD().observe(this, bgDrawable -> {
            // Starts the title background fully transparent; initScrollListener then raises the
            // alpha of whichever background is set as the page scrolls.
            bgDrawable.setAlpha(0);
            titleBar.post(() -> {
                titleBar.setBackground(UnitUtils.scaleDrawable(getActivity(), bgDrawable));
            });
        });

        weatherViewModel = ViewModelProviders.of(getActivity()).get(WeatherDetailsViewModel.class);
        // Resetting the timestamp to 0 here means the first loadWeather after creation always
        // sends a request.
        SpUtils.getInstance().putLong("loadWeatherTime", 0L);
        //获取天气
        weatherViewModel.getWeathers().observe(this, new androidx.lifecycle.Observer<WeatherResRowsModel>() {
            @Override
            public void onChanged(@Nullable WeatherResRowsModel model) {
                //天气
                SpUtils.getInstance().putLong("loadWeatherTime", DateUtils.currentMillis());
                weatherModel = model;
                if (model == null) {
                    return;
                }
                llWeather.setVisibility(View.VISIBLE);
                if (model.getIcon() != null) {
                    ivWeatherAir.setImageResource(model.getIcon());
                }
                // Text segments are added only when their fields are non-empty, and each is
                // followed by three spaces. For example, wind direction 东 and power 3 become
                // "东风3级".
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(model.getTemp_current())) {
                    stringBuilder.append("当前温度");
                    stringBuilder.append(model.getTemp_current());
                    stringBuilder.append(getResources().getString(R.string.weather_temp_symbol));
                    stringBuilder.append("   ");
                }
                if (!TextUtils.isEmpty(model.getTemp_min()) && !TextUtils.isEmpty(model.getTemp_max())) {
                    stringBuilder.append(String.format(getResources().getString(R.string.weather_temp_min_max),
                            model.getTemp_min(), model.getTemp_max()));
                    stringBuilder.append("   ");
                }
                if (!TextUtils.isEmpty(model.getSky_condition())) {
                    stringBuilder.append(model.getSky_condition());
                    stringBuilder.append("   ");
                }
                if (!TextUtils.isEmpty(model.getWind_direction()) && !TextUtils.isEmpty(model.getWind_power())) {
                    // weatherModel was set to model just above, so these reads use the same
                    // object.
                    stringBuilder.append(String.format("%s风%s级", weatherModel.getWind_direction(), weatherModel.getWind_power()));
                    stringBuilder.append("   ");
                }
                if (!TextUtils.isEmpty(model.getAir_humidity())) {
                    stringBuilder.append(String.format("湿度%s", weatherModel.getAir_humidity()));
                    // The percent sign is appended on its own because a bare % inside the
                    // String.format pattern would be read as a format specifier and throw.
                    stringBuilder.append("%");
                }
                tvWeatherTemp.setContent(stringBuilder.toString());
            }
        });
    }

    /**
     * Casts the stored item and passes its getTxtHold5 value to the access check. Allowed goes to
     * authentication, rejected opens the details page directly, and not-logged-in goes to login. A
     * cast or other error is only logged.
     */
    private void handleItemClick() {
        try {
            ItemTreeModel.ItemInfosBean clickedData = (ItemTreeModel.ItemInfosBean) clickedItem;
            LoginChecker.getInstance().checkItemAccess(activity, clickedData.getTxtHold5(), new LoginChecker.ItemCallback() {
                @Override
                public void onAllowed() {
                    HomeFragment.this.gotoAuth();
                }

                @Override
                public void onRejected() {
                    HomeFragment.this.gotoDetails();
                }

                @Override
                public void onNotLoggedIn() {
                    HomeFragment.this.gotoLogin();
                }

                @Override
                public void close() {

                }
            });
        } catch (Exception e) {
            AppLogger.logErrorWithCause("特色服务item点击事件", e);
        }

    }

    /**
     * Requests type "2" items for the banner. Only a non-null, non-empty result redraws the banner
     * and overwrites its cache, so an empty reply keeps the cached banner.
     */
    private void fetchBanner() {
        NetWorkService.ServiceFactory.create().getTypeItems("2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver((BaseActivity) activity, new ResultCallback<List<ItemTreeModel.ItemInfosBean>>() {

                    @Override
                    public void onFailure(Throwable e) {
                        AppLogger.error("网络请求BannerItemTreeModelList失败" + e.toString());
                    }

                    @Override
                    public void onSuccess(List<ItemTreeModel.ItemInfosBean> data) {
                        if (data != null) {
                            if (data.size() > 0) {
                                AppLogger.debugPair("轮播图 网络请求BannerItemTreeModelList成功", JSON.toJSONString(data));
                                setBannerList(data);
                                cacheData(JSON.toJSONString(data), "DefaultBannerTreeModelList");
                            }
                        }
                    }
                }));
    }

    /**
     * Requests type "16" featured items. These are never cached, so after each refreshData they
     * appear only when this request returns a non-empty list or mock data applies.
     */
    private void fetchCharacters() {
        NetWorkService.ServiceFactory.create().getTypeItems("16")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver((BaseActivity) activity, new ResultCallback<List<ItemTreeModel.ItemInfosBean>>() {

                    @Override
                    public void onFailure(Throwable e) {
                        AppLogger.debugPair("网络请求 CharacterData 失败 respMsg", e.toString());
                    }

                    @Override
                    public void onSuccess(List<ItemTreeModel.ItemInfosBean> data) {
                        if (data != null) {
                            AppLogger.debug("网络请求 CharacterData 成功" + JSON.toJSONString(data));
                            setCharacterList(data);
                        }
                    }
                }));
    }

    /**
     * Hides the featured section and shows the view2 placeholder; setCharacterList reverses this
     * once it receives a non-empty list.
     */
    private void hideContent() {
        rvCharacter.setVisibility(View.GONE);
        rtvCharacter.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
    }

    /**
     * Mock data is written before the caches are read, so during the mock period the screen first
     * shows the mock lists. The network requests started at the end may then replace both the
     * screen and the caches.
     */
    private void refreshData() {
        hideContent();
        if (System.currentTimeMillis() < DateUtils.parseDateTime(mockDeadline)) {
            cacheData(JSON.toJSONString(homeViewModel.getBannerMockData()), "DefaultBannerTreeModelList");
            cacheData(JSON.toJSONString(homeViewModel.getThemeMockData()), "DefaultAreaServeList");
            cacheData(JSON.toJSONString(homeViewModel.getTopMockData()), "DefaultCommonItemTreeModelList");
            setCharacterList(homeViewModel.getCharacterMockData());
        }

        // Drawing from cache first fills the screen at once; the fetches below overwrite it as
        // each response arrives.
        loadCachedBanner();
        setAreaServeList(readCachedAreaServe());

        setTopServeList(readCachedTopServer());

        fetchBanner();
        fetchAreaServe();
        fetchTopServer();
        fetchCharacters();
        loadWeather();
        fetchUnread();
    }

    private void loadWeather() {
        long spLastLoadTime = SpUtils.getInstance().getLong("loadWeatherTime");
        // 相隔超过 1小时 才重新请求天气
        if (spLastLoadTime == 0 || DateUtils.diffInUnits(DateUtils.currentMillis(), spLastLoadTime, 3600000) > 1) {
            // The row stays hidden until the weather observer receives a non-null model and makes
            // it visible.
            llWeather.setVisibility(View.GONE);
            // Always asks for the first entry of the view model's static city list.
            weatherViewModel.reqWeather(WeatherDetailsViewModel.cityModels.get(0));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * An empty list is ignored, which keeps the current adapter. Otherwise a new adapter is built
     * over the refilled backing list.
     */
    private void setAreaServeList(List<ItemTreeModel.ItemInfosBean> areaServeList) {
        if (areaServeList.isEmpty()) return;
        themeServeItems.clear();
        themeServeItems.addAll(areaServeList);
        HomeThemeServiceAdapter adapter = new HomeThemeServiceAdapter(themeServeItems, activity);
        rvServeArea.setAdapter(adapter);
        // While areaPending is true, every successful render immediately sends another area
        // request.
        if (areaPending) {
            Runnable runnable = () -> {
                fetchAreaServe();
            };
            runnable.run();
        }
    }

    /**
     * The lambda captures the list passed to setBannerList, so the click position indexes the list
     * that the banner is currently showing.
     */
    private void setBannerClickListener(List<ItemTreeModel.ItemInfosBean> data) {
        homeBanner.setOnBannerListener((bannerData, position) -> {
            clickType = "bannerItemClick";
            clickedItem = data.get(position);
            handleItemClick();
        });
    }

    /**
     * An empty list leaves the placeholder visible. A non-empty list shows the featured section,
     * hides view2 and replaces the adapter's items.
     */
    private void setCharacterList(List<ItemTreeModel.ItemInfosBean> areaServeList) {
        if (areaServeList.isEmpty()) return;
        rvCharacter.setVisibility(View.VISIBLE);
        rtvCharacter.setVisibility(View.VISIBLE);
        view2.setVisibility(View.GONE);
        characterAdapter.setItems(areaServeList);
    }

    private void setTopServeList(List<NewServeModel> defaultCommonItemTreeModelList) {
        if (defaultCommonItemTreeModelList.isEmpty()) return;
        newServeList.clear();
        newServeList.addAll(defaultCommonItemTreeModelList);

        gpTop.setDataItems(newServeList);
        // The page count comes from the grid's pager adapter, or 0 if it has none. The indicator
        // is rebuilt with that count and the current page after each data change.
        int pageCount = gpTop.getAdapter() != null ? gpTop.getAdapter().getCount() : 0;
        indicatorTop.initIndicator(pageCount, gpTop.getCurrentItem());
        if (topPending) {
            Runnable runnable = () -> {
                fetchTopServer();
            };
            runnable.run();
        }
    }

    /**
     * Attaches the image adapter, the lifecycle observer and the circle indicator, sets the data,
     * and then binds clicks to the same list.
     */
    private void setBannerList(List<ItemTreeModel.ItemInfosBean> data) {
        homeBanner.setAdapter(new GlideImageLoader(getActivity(), data))
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(getActivity()));
        homeBanner.setDatas(data);
        setBannerClickListener(data);
    }

    /**
     * Request code 2 matches the authentication branch in onActivityResult.
     */
    private void gotoAuth() {
        Intent intent = new Intent(getActivity(), AuthStepOneActivity.class);
        startActivityForResult(intent, 2, null);
    }

    /**
     * Returns an empty list when the cache file is missing or cannot be parsed, because any
     * exception leaves arr at its initial empty value.
     */
    private List<ItemTreeModel.ItemInfosBean> readCachedAreaServe() {
        List<ItemTreeModel.ItemInfosBean> arr = new ArrayList<>();
        String s = new EncryptedConfigFile("DefaultAreaServeList").read();
        try {
            JSONObject obj = JSON.parseObject(s);

            AppLogger.debug("getAreaServeList");
            if (s != null) {
                AppLogger.debug("读取存储文件 AreaServeList");
                // cacheData stores the array as a JSON string under "data", so it is parsed to an
                // array, written back out and then bound to the bean class.
                arr = JSON.parseArray(JSON.parseArray(obj.getString("data")).toJSONString(), ItemTreeModel.ItemInfosBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Same read path as readCachedAreaServe, but typed as NewServeModel and logging parse
     * failures.
     */
    private List<NewServeModel> readCachedTopServer() {

        List<NewServeModel> model = new ArrayList<>();
        String s = new EncryptedConfigFile("DefaultCommonItemTreeModelList").read();
        try {
            JSONObject obj = JSON.parseObject(s);
            AppLogger.debug("getDefaultCommonItemTreeModelList");
            if (s != null) {
                AppLogger.debug("读取存储文件DefaultCommonItemTreeModelList");
                model = JSON.parseArray(JSON.parseArray(obj.getString("data")).toJSONString(), NewServeModel.class);
            }
        } catch (Exception e) {
            AppLogger.error("读取存储文件DefaultCommonItemTreeModelList失败" + e.toString());
        }
        return model;
    }

    /**
     * Opens the H5 page for the clicked item. The item's getThrdUrl is joined by ApiUrls.joinUrls,
     * and an empty result stops here except for the item with the matched name.
     */
    private void gotoDetails() {

        try {
            if (TextUtils.equals(clickType, "characterItemClick") || TextUtils.equals(clickType, "bannerItemClick")) {
                ItemTreeModel.ItemInfosBean clickedModel = (ItemTreeModel.ItemInfosBean) clickedItem;
                String h5Url = ApiUrls.joinUrls(clickedModel.getThrdUrl());
                AppLogger.debug("gotoDetails h5Url：" + h5Url);
                AppLogger.debug("gotoDetails itemName：" + clickedModel.getItemName().toString());
                // For the item with this exact name, the "online" preference decides the target. A
                // stored value of "online" opens the joined URL; any other value, including none,
                // opens the bundled local page.
                if (TextUtils.equals(clickedModel.getItemName().toString(), "义务教育招生平台")) {
                    sharedPreferences = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), "online");
                    String onlineMode = sharedPreferences.getString("online", "");
                    if ("online".equals(onlineMode) && !TextUtils.isEmpty(onlineMode)) {
                        H5Launcher.openUrl(h5Url);

                    } else {
                        h5Url = "file:///android_asset/h5/index.html";
                        H5Launcher.openUrl(h5Url);
                    }
                } else {
                    if (TextUtils.isEmpty(h5Url)) {
                        return;
                    }
                    H5Launcher.openUrl(h5Url);
                }
            }

        } catch (Exception e) {
            AppLogger.logErrorWithCause("事项item跳转详情页面", e);
        }
    }

    /**
     * Creates the adapter and attaches it only once, but sets the click listener on every call. A
     * click records the item and its type, then runs the same access check that banner clicks use.
     */
    private void initCharacterAdapter() {
        if (characterAdapter == null) {
            characterAdapter = new HomeCharacterAdapter(activity);
            rvCharacter.setAdapter(characterAdapter);
        }
        characterAdapter.setClickMoreListener(new ItemCallback() {
            @Override
            public void onItemCallback(Object item, int position) {
                clickType = "characterItemClick";
                clickedItem = item;
                handleItemClick();
            }
        });
    }

    /**
     * Requests type "3" items for the area row. Any non-null result is cached, so an empty list
     * overwrites the cache even though setAreaServeList leaves the screen unchanged.
     */
    public void fetchAreaServe() {
        NetWorkService.ServiceFactory.create().getTypeItems("3")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver((BaseActivity) activity, new ResultCallback<List<ItemTreeModel.ItemInfosBean>>() {

                    @Override
                    public void onFailure(Throwable e) {
                        AppLogger.debugPair("网络请求 AreaServeList 失败 respMsg", e.toString());

                    }

                    @Override
                    public void onSuccess(List<ItemTreeModel.ItemInfosBean> data) {
                        if (data != null) {
                            AppLogger.debug("网络请求 AreaServeList 成功");
                            setAreaServeList(data);
                            cacheData(JSON.toJSONString(data), "DefaultAreaServeList");
                            areaPending = false;
                        }
                    }
                }));

    }

    // 加载缓存的Banner
    public void loadCachedBanner() {
        // An empty cache leaves the banner as it is.
        List<ItemTreeModel.ItemInfosBean> listData = readCachedBannerList();
        if (!listData.isEmpty()) {
            // setBannerList attaches adapter, indicator and lifecycle observer along with the data.
            setBannerList(listData);
        }
    }

    /////////////////////////////////// 城市切换
    public void initCitySelect() {
        // Looks up both lists inside the popup's content view; the detail list's adapter is set
        // only after the user picks a city.
        cityListView = cityPopup.getContentView().findViewById(R.id.rv_city_select);
        RecyclerView cityListDetailView = cityPopup.getContentView().findViewById(R.id.rv_city_select_details);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        LinearLayoutManager detailLayoutManager = new LinearLayoutManager(activity);

        cityListView.setLayoutManager(linearLayoutManager);
        cityListDetailView.setLayoutManager(detailLayoutManager);

        // Three fixed first-level cities. Their positions (0, 1, 2) are the ones the click
        // listener below handles.
        List<IconTitleModel> cityModels = new ArrayList<>();
        cityModels.add(new IconTitleModel(-1, "襄阳市"));
        cityModels.add(new IconTitleModel(-1, "宜城市"));
        cityModels.add(new IconTitleModel(-1, "南漳县"));

        BaseAdapter cityAdapter = new HomeCitySelectAdapter(activity);
        HomeCitySelectTwoAdapter cityTwoAdapter = new HomeCitySelectTwoAdapter(activity);
        cityAdapter.setItems(cityModels);
        cityListView.setAdapter(cityAdapter);
        // Position 0 only closes the popup. Positions 1 and 2 each build a one-item detail list
        // with their own H5 URL and show it.
        cityAdapter.setOnItemClickListener(position -> {
            if (position == 0) {
//                襄阳市
                dismissCityPopup();
                return;
            }
            // A fresh list is made on every click; a position other than 1 or 2 would leave it
            // empty, so the detail list would show nothing.
            subCityItems = new ArrayList<>();
            if (position == 1) {
//                宜城市
                IconTitleModel subCityModel = new IconTitleModel(-1, "宜城旗舰店", H5PageUrls.flagshipUrl);
                subCityItems.add(subCityModel);
            } else if (position == 2) {
//                南漳县
                IconTitleModel subCityModel = new IconTitleModel(-1, "乡村振兴专区", H5PageUrls.homepageUrl);
                subCityItems.add(subCityModel);
            }
            cityTwoAdapter.setItems(subCityItems);
            cityListDetailView.setAdapter(cityTwoAdapter);
        });

        // Closes the popup, then opens SwitchCityActivity with the URL of the tapped detail item.
        // The check guards clicks that arrive before any detail list has been built.
        cityTwoAdapter.setOnItemClickListener(position -> {
            dismissCityPopup();
            if (subCityItems != null && !subCityItems.isEmpty()) {
                Intent intent = new Intent(activity, SwitchCityActivity.class);
                IconTitleModel subCityModel = subCityItems.get(position);
                intent.putExtra("h5Url", subCityModel.getUrl());
                startActivity(intent);
            }

        });
    }

    /**
     * Requests the top grid items under the given father item id. Only a success code with a
     * non-empty array redraws the grid, clears topPending and refreshes the cache; every other
     * result is only logged.
     */
    public void fetchTopServer() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("fatherItemId", "ZQ000000");
            NetWorkService.ServiceFactory.create().getHomeTop(params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject object) {
                            // A missing respCode is treated as a failure response.
                            String respCode = object.getString("respCode");
                            AppLogger.debug("respCode ==> " + respCode);
                            if ("00000000".equalsIgnoreCase(respCode)) {
                                JSONArray data = object.getJSONArray("respData");
                                AppLogger.debug("网络请求 DefaultCommonItemTreeModelList 成功");
                                // A missing respData array yields null here, and the null check
                                // below skips the update.
                                List<NewServeModel> topServes = data == null ? null : JSON.parseArray(data.toJSONString(), NewServeModel.class);
                                AppLogger.debug("解析 DefaultCommonItemTreeModelList 成功");
                                if (topServes != null) {
                                    if (topServes.size() > 0) {
                                        setTopServeList(topServes);
                                        topPending = false;
                                        cacheData(JSON.toJSONString(topServes), "DefaultCommonItemTreeModelList");
                                    }
                                }

                            } else {
                                AppLogger.debug("网络请求 DefaultCommonItemTreeModelList 失败 " + object.toJSONString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppLogger.debug("DefaultCommonItemTreeModelList onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            AppLogger.errorPair("DefaultCommonItemTreeModelList Exception", e.toString());
        }
    }

    /**
     * Order matters: the recycler views need their layout managers before initRefreshHeader adds a
     * scroll listener, and initCharacterAdapter must run before refreshData calls
     * setCharacterList.
     */
    public void initViews2() {
        initRecyclerViews();
        initScrollListener();
        initTopGrid();
        initCommonTabs();
        initRefreshHeader();
        initCharacterAdapter();
    }

    /**
     * Wraps the JSON text with a write timestamp and stores it in the named file. The read methods
     * parse only the "data" field and ignore "time".
     */
    void cacheData(String data, String fileName) {
        EncryptedConfigFile cacheFile = new EncryptedConfigFile(fileName);
        JSONObject cacheObj = new JSONObject();
        cacheObj.put("time", System.currentTimeMillis());
        cacheObj.put("data", data);
        String cacheJson = cacheObj.toJSONString();
        cacheFile.write(cacheJson);
    }

    @Override
    protected void initViews() {
        StatusBarUtils.setupStatusBar(activity, titleBar);
    }

    /**
     * Only toggles the badge's visibility; the unread count itself is not shown.
     */
    public void showUnreadTips(int unread) {
        if (unread > 0) {
            itemTips.setVisibility(View.VISIBLE);
        } else {
            itemTips.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes titleBar already has a background, because its alpha is set to 0 here before any
     * scroll.
     */
    public void initScrollListener() {
        int scrollThreshold = DensityUtils.dp2px(40f);
        int weatherThreshold = DensityUtils.dp2px(24f);

        titleBar.getBackground().setAlpha(0);
        homeScrollView.setOnScrollListener((scrollY) -> {
            if (scrollY < scrollThreshold) {
                // Alpha rises linearly over the first 40 dp of scroll. Multiplying before dividing
                // keeps integer precision: with an 80 px threshold, scrollY 40 gives 255*40/80 =
                // 127.
                titleBar.getBackground().setAlpha(255 * scrollY / scrollThreshold);
            } else {
                titleBar.getBackground().setAlpha(255);
            }

            if (scrollY < weatherThreshold) {
                if (weatherModel != null) {
                    llWeather.setVisibility(View.VISIBLE);
                }
            } else {
                // Past 24 dp the weather row always hides; below that it returns only if weather
                // has already loaded.
                llWeather.setVisibility(View.GONE);
            }
        });
    }

    public void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Request code 1000 matches the login branch in onActivityResult.
        startActivityForResult(intent, 1000, null);
    }

    public void dismissCityPopup() {
        if (cityPopup != null) {
            if (cityPopup.isShowing()) {
                cityPopup.dismiss();
            }
        }
    }

    /**
     * Runs after onCreate has set up homeViewModel. initViews2 creates the character adapter
     * before refreshData may pass mock featured items to it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews2();
        refreshData();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LoginSession session = LoginSession.getSession();
            // Request code 66 opens the QR URL whatever the result code.
            if (requestCode == 66) {
                H5Launcher.openUrl(GalveNexZhengWuConstant.QR_URL);
                AppLogger.debugPair("登陆后的二维码", GalveNexZhengWuConstant.QR_URL);
            }
            // 登录返回
            if (requestCode == 1000 && session.isLoginSuccess()) {
                AppLogger.debug("onActivityResult login success");
                // After a successful login, a verified session goes on to authentication, while an
                // already verified session opens the stored item's page directly.
                LoginChecker.getInstance().checkLoginLevel(activity, session, new LoginChecker.LoginCallback() {
                    @Override
                    public void onVerified() {
                        HomeFragment.this.gotoAuth();
                    }

                    @Override
                    public void onAlreadyVerified() {
                        HomeFragment.this.gotoDetails();
                    }

                    @Override
                    public void close() {

                    }
                });

            }

            // 实人认证返回
            if (requestCode == 2) {
                // Result 1 opens the stored item. Result 2 starts LoginVerifier, and its success
                // also opens the item; any other result does nothing.
                if (resultCode == 1) { // 成功
                    gotoDetails();
                } else if (resultCode == 2) { // 失败
                    new LoginVerifier().start(activity, new LoginVerifier.VerifyCallback() {

                        @Override
                        public void onSuccess() {
                            AppLogger.debug("登录成功");
                            gotoDetails();
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils2.showShort(message);
                        }

                        @Override
                        public void close() {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("onActivityResult Exception", e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @OnClick({R.id.home_location, R.id.iv_scan, R.id.layout_searchbar, R.id.ll_weather, R.id.tv_weather_temp, R.id.rl_msg, R.id.ll_elder_mode_switch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_location: { // 首页 - 地址选择
                showCityPopup();
            }
            break;
            case R.id.iv_scan: { // 首页 - 头部 - 扫描按钮
                AppUtils.startScan(getActivity());
            }
            break;
            case R.id.layout_searchbar: {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
            break;
            case R.id.tv_weather_temp:
            case R.id.ll_weather://点击天气
                startActivity(new Intent(getActivity(), WeatherDetailsActivity.class));
                break;
            case R.id.rl_msg://系统公告and系统消息
                H5Launcher.openUrl(H5PageUrls.noticeHomeUrl);
                break;
            case R.id.ll_elder_mode_switch:
                H5Launcher.openElderMode();
                break;
            default:
                break;
        }
    }
    //Fragment 生命周期方法

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers use the fragment as lifecycle owner and are registered once per fragment
        // instance, before the views are wired in onActivityCreated.
        observeViewModels();
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources; the null check covers a destroy that happens before the
        // view was bound.
        if (homeBanner != null) {
            homeBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts banner autoplay while visible; onStop stops it again.
        homeBanner.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (homeBanner != null) {
            homeBanner.stop();
        }
    }

    /**
     * Returns the cached banner list, or an empty list if the file is missing or unreadable. It
     * uses the same "data" string unwrapping as the other cache readers.
     */
    public List<ItemTreeModel.ItemInfosBean> readCachedBannerList() {
        String bannerFileName = "DefaultBannerTreeModelList";


        List<ItemTreeModel.ItemInfosBean> arr = new ArrayList<>();
        String s = new EncryptedConfigFile(bannerFileName).read();

        try {
            JSONObject obj = JSON.parseObject(s);
            AppLogger.debug("DefaultBannerTreeModelList");
            if (s != null) {
                AppLogger.debug("读取存储文件DefaultBannerTreeModelList");
                arr = JSON.parseArray(JSON.parseArray(obj.getString("data")).toJSONString(), ItemTreeModel.ItemInfosBean.class);
            }
        } catch (Exception e) {
            AppLogger.error("读取存储文件DefaultBannerTreeModelList失败" + e.toString());
        }
        return arr;
    }

}
