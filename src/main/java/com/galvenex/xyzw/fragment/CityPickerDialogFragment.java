/*
 * Shows a bottom-anchored, full-width city picker dialog whose list is loaded off the main thread
 * and then built on it. onViewCreated wires the toolbar, then runs loadData on the
 * ThreadPoolManager pool to gather cities from CityDbManager and hot cities from CityRepository.
 * It then posts setupRecyclerView to the activity's UI thread to build the adapter, decorations,
 * side index bar and search watcher. setHotCities and setLocatedCity only matter before loading,
 * while updateLocation can also refresh an adapter already built. Typing filters through
 * CityDbManager.search, and picks, cancel and back are passed to the CityPickerListener.
 */
package com.galvenex.xyzw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.CityRepository;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;
import com.zalvelix.common.citypicker.adapter.CityListAdapter;
import com.zalvelix.common.citypicker.adapter.CityAdapterListener;
import com.zalvelix.common.citypicker.adapter.CityPickerListener;
import com.zalvelix.common.citypicker.adapter.decoration.DividerItemDecoration;
import com.zalvelix.common.citypicker.adapter.decoration.SectionItemDecoration;
import com.zalvelix.common.citypicker.model.City;
import com.zalvelix.common.citypicker.model.HotCity;
import com.zalvelix.common.citypicker.model.LocatedCity;
import com.zalvelix.common.citypicker.view.SideIndexBar;
import com.zalvelix.common.database.CityDbManager;
import com.zalvelix.common.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own text watcher, click listener, side-index listener and adapter listener, so
 * each of these callbacks reads and writes the shared fields below.
 */
public class CityPickerDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener, SideIndexBar.OnIndexChangedListener, CityAdapterListener {
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.iv_cp_search_icon)
    ImageView ivCpSearchIcon;
    @BindView(R.id.cp_search_box)
    EditText cpSearchBox;
    @BindView(R.id.cp_clear_all)
    ImageView cpClearAll;
    @BindView(R.id.cp_cancel)
    TextView cpCancel;
    @BindView(R.id.cp_city_recyclerview)
    RecyclerView cpCityRecyclerview;
    @BindView(R.id.cp_overlay)
    TextView cpOverlay;
    @BindView(R.id.cp_side_index_bar)
    SideIndexBar cpSideIndexBar;
    @BindView(R.id.cp_empty_view)
    View cpEmptyView;
    @BindView(R.id.ll_cp_search)
    LinearLayout llCpSearch;
    /**
     * Set in onCreateView and released in onDestroyView, after which every bound view field is
     * null.
     */
    private Unbinder unbinder;
    /**
     * Created only in setupRecyclerView, and null until the background load finishes. The scroll
     * listener, index listener and text watcher that use it are attached in that same method, so
     * none of them can fire before it exists.
     */
    private CityListAdapter cityAdapter;
    private LinearLayoutManager layoutManager;

    protected Activity activity; // 上下文

    private CityPickerListener pickListener; // 选择城市的回调
    private List<HotCity> hotCities; // 热门城市
    private List<City> cities;  // 城市列表
    private LocatedCity locatedCity; // 定位城市
    private int locateState; // 定位状态

    private int screenWidth; // 屏幕宽
    private int screenHeight; // 屏幕高

    private boolean enableAnim = false; // 是否启用动画效果
    private int animStyle = R.style.CustomCityPickerAnim; // 动画资源

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container; the DialogFragment places the
        // returned view into its dialog.
        rootView = inflater.inflate(R.layout.cp_dialog_city_picker, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化基本UI
        initViews();
        setupExtras();
        // loadData reads the database and may call the CityRepository fetch methods, so it runs on
        // a pool thread. The adapter is built only afterwards on the UI thread, and
        // setupRecyclerView checks for an unbound view in case the dialog was closed meanwhile.
        ThreadPoolManager.getExecutor().execute(
                () -> {
                    loadData();
                    activity.runOnUiThread(this::setupRecyclerView);
                }
        );
    }

    private void setupExtras() {

    }

    /**
     * Holds the layout inflated in onCreateView.
     */
    private View rootView;
    /**
     * The list the adapter currently shows. It is the same object as cities while the search box
     * is empty, otherwise the latest search result.
     */
    private List<City> searchResults = new ArrayList<>();

    /**
     * 初始化数据
     */
    private void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // enableAnim is read again here on the pool thread; onCreate has already set it for
            // onStart to choose the window animation.
            enableAnim = bundle.getBoolean("cp_enable_anim");
        }

        // Hot cities passed in through setHotCities are kept; the repository cache is consulted
        // only when none were supplied.
        if (hotCities == null || hotCities.isEmpty()) {
            hotCities = CityRepository.getInstance().getCachedHotCities();
        }
        cities = CityDbManager.getInstance().loadAll();
        // An empty database triggers fetchAllCities and a second load. If that still gives null,
        // the list becomes an empty ArrayList, so later code can always add to it.
        if (cities == null || cities.isEmpty()) {
            CityRepository.getInstance().fetchAllCities();
            cities = CityDbManager.getInstance().loadAll();
        }
        if (cities == null) {
            cities = new ArrayList<>();
        }
        // If the cache was empty too, fetchHotCities is called and the cache read again; hotCities
        // may still be null or empty after that.
        if (hotCities == null || hotCities.isEmpty()) {
            CityRepository.getInstance().fetchHotCities();
            hotCities = CityRepository.getInstance().getCachedHotCities();
        }
        // 定位城市相关设置
        if (locatedCity == null) {
            // 初始化为定位中
            locatedCity = new LocatedCity(activity.getString(R.string.cp_locating), "");
            // locateState goes to the adapter unchanged. It is LOCATING when no located city was set
            // before loading and SUCCESS when setLocatedCity supplied one.
            locateState = CityListAdapter.LOCATING;
        } else {
            // 已有定位城市
            locateState = CityListAdapter.SUCCESS;
        }
        // Two header rows go in front of the city rows: index 0 is the located city and index 1 a
        // HotCity placeholder for the hot section. For example, 300 database rows give a 302-entry
        // list with real cities starting at index 2. setupRecyclerView relies on index 0 when it
        // swaps in the latest located city.
        cities.add(0, locatedCity);
        // 热门城市
        cities.add(1, new HotCity("热门城市", "0"));
        // Aliases cities rather than copying it.
        searchResults = cities;
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Only the toolbar and the cancel and clear controls are wired here. The search row stays
        // hidden until setupRecyclerView shows it, so nothing can be typed before the adapter
        // exists.
        cpCancel.setOnClickListener(this);
        cpClearAll.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        toolbarTitle.setText(getString(R.string.city_select));
        llCpSearch.setVisibility(View.GONE);
    }

    /**
     * 初始化城市列表数据
     */
    private void setupRecyclerView() {
        // onDestroyView's unbind sets the bound views to null, so a load that finishes after the
        // view is gone stops here.
        if (cpCityRecyclerview == null) {
            return;
        }
        llCpSearch.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        cpCityRecyclerview.setLayoutManager(layoutManager);
        cpCityRecyclerview.setHasFixedSize(true);
        // A location that updateLocation stored while loading goes in with its state.
        cities.set(0, locatedCity);
        // 添加Section吸顶栏
        cpCityRecyclerview.addItemDecoration(new SectionItemDecoration(activity, cities), 0);
        // The section decoration added just above sits at index 0, because afterTextChanged
        // fetches it back with getItemDecorationAt(0) and casts it. The divider takes index 1;
        // swapping the two would break that cast.
        cpCityRecyclerview.addItemDecoration(new DividerItemDecoration(activity), 1);

        // 数据
        cityAdapter = new CityListAdapter(activity, cities, hotCities, locateState);
        cityAdapter.setAutoLocate(true);
        cityAdapter.setAdapterListener(this);
        cityAdapter.setLayoutManager(layoutManager);
        cpCityRecyclerview.setAdapter(cityAdapter);
        cpCityRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int scrollState) {
                // Only the transition to idle is passed on to the adapter; scrolling itself is not
                // handled.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    cityAdapter.onScrollIdle();
                }
            }
        });
        int navigationBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.cp_index_bar_width);
        cpSideIndexBar.setNavigationBarHeight(navigationBarHeight);
        cpSideIndexBar.setOverlayTextView(cpOverlay).setOnIndexChangedListener(this);
        // The text watcher is attached last, after cityAdapter and the section decoration exist,
        // because afterTextChanged uses both.
        cpSearchBox.addTextChangedListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // On back, the listener receives the current located city through onSelected. Returning false
        // lets the dialog handle back as usual.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    pickLocatedCity();
                }
                return false;
            }
        });
        // Sizes are read again on every start, so the window below is laid out with the current
        // display size.
        updateScreenSize();
        Window window = dialog.getWindow();
        if (window != null) {
            // 弹出时隐藏输入法
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setGravity(Gravity.BOTTOM);
            // The window is the full screen width, and its height is the screen height minus
            // UnitUtils.dp2px(24.0F). If that conversion gives 72 px, a 2340 px tall screen yields
            // a 2268 px window anchored at the bottom.
            window.setLayout(screenWidth, screenHeight - UnitUtils.dp2px(24.0F));
            // animStyle is CustomCityPickerAnim unless setAnimStyle supplied a positive id before
            // this point.
            if (enableAnim) {
                window.setWindowAnimations(animStyle);
            }
        }
    }


    @SuppressWarnings("deprecation")
    private void updateScreenSize() {
        // From API 19 on, getRealMetrics gives the full physical display, including areas such as
        // the navigation bar. Older versions fall back to the resource metrics, which can be
        // smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
    }

    /**
     * The animation flag travels in the arguments bundle under "cp_enable_anim", so it survives
     * the fragment being recreated and is read back in onCreate.
     */
    public static CityPickerDialogFragment newInstance(boolean enableAnim) {
        CityPickerDialogFragment cityPicker = new CityPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cp_enable_anim", enableAnim);
        cityPicker.setArguments(bundle);
        return cityPicker;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the CityPickerStyle theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CityPickerStyle);
        // Captured once here and used later by loadData on the pool thread and by
        // setupRecyclerView.
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            enableAnim = args.getBoolean("cp_enable_anim");
        }
    }

    /**
     * Reports whatever locatedCity holds at that moment. This can still be the locating
     * placeholder built in loadData if no location has arrived.
     */
    private void pickLocatedCity() {
        if (pickListener != null) {
            pickListener.onSelected(locatedCity);
        }
    }

    @Override
    public void onCityPicked(final int position, final City city) {
        // Dismisses first, then hands the adapter position and city to onSelectedAt; with no
        // listener set, the pick only closes the dialog.
        dismiss();
        if (pickListener != null) {
            pickListener.onSelectedAt(position, city);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings can be cleared only once, so this pairs with the single bind in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The adapter turns the index text into a section and scrolls there.
     */
    @Override
    public void onIndexChanged(final String index, final int position) {
        // 滑动到索引相应的位置
        cityAdapter.scrollToSection(index);
    }

    @Override
    public void onLocate() {
        // The result can be fed back through updateLocation, which refreshes the adapter's located
        // row.
        if (pickListener != null) {
            pickListener.onLocate();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString();
        // An empty keyword restores the full list, headers included, and hides both the clear
        // button and the empty view.
        if (TextUtils.isEmpty(keyword)) {
            cpClearAll.setVisibility(View.GONE);
            cpEmptyView.setVisibility(View.GONE);
            searchResults = cities;
            // 重置cities
            SectionItemDecoration decoration = (SectionItemDecoration) cpCityRecyclerview.getItemDecorationAt(0);
            decoration.setData(searchResults);
            cityAdapter.updateData(searchResults);
        } else {
            cpClearAll.setVisibility(View.VISIBLE);
            // 搜索
            searchResults = CityDbManager.getInstance().search(keyword);
            if (searchResults == null) {
                searchResults = new ArrayList<>();
            }
            // 重置cities
            SectionItemDecoration decoration = (SectionItemDecoration) cpCityRecyclerview.getItemDecorationAt(0);
            // The section decoration gets the same list as the adapter so its section headers line
            // up with the rows shown.
            decoration.setData(searchResults);
            // With no results the adapter gets the empty list and the empty view is made visible.
            if (searchResults == null || searchResults.isEmpty()) {
                cpEmptyView.setVisibility(View.VISIBLE);
                cityAdapter.updateData(searchResults);
            } else {
                cpEmptyView.setVisibility(View.GONE);
                cityAdapter.updateData(searchResults);
            }
        }
        // Every change returns to the top, so a new result set is shown from its first row.
        cpCityRecyclerview.scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cp_cancel:
                dismiss();
                if (pickListener != null) {
                    pickListener.onCancel();
                }
                break;
            case R.id.cp_clear_all:
                // Setting empty text fires afterTextChanged with an empty keyword, which restores
                // the full list.
                cpSearchBox.setText("");
                break;
            case R.id.toolbar_back:
                // Reports the located city before dismissing, like the hardware back handling set
                // up in onStart.
                pickLocatedCity();
                dismiss();
                break;
            default:
        }
    }

    @SuppressLint("ResourceType")
    public void setAnimStyle(@StyleRes int animStyle) {
        // Ids of zero or below are ignored, so setAnimStyle(0) keeps the current style. Only calls
        // made before onStart affect the window.
        this.animStyle = animStyle > 0 ? animStyle : this.animStyle;
    }

    public void setHotCities(List<HotCity> hotCities) {
        // Null or empty lists are ignored. A list given before loadData runs is used instead of
        // the repository cache.
        if (hotCities != null && !hotCities.isEmpty()) {
            this.hotCities = hotCities;
        }
    }

    public void setLocatedCity(LocatedCity location) {
        // If this is set before loadData, the list starts with this city and the state SUCCESS
        // instead of the locating placeholder.
        this.locatedCity = location;
    }

    public void setOnPickListener(CityPickerListener listener) {
        this.pickListener = listener;
    }

    public void updateLocation(LocatedCity location, int state) {
        this.locatedCity = location;
        this.locateState = state;
        // Until the adapter exists the values are only stored, and setupRecyclerView later writes
        // the city into row 0. Once the adapter exists, it refreshes its located row directly.
        if (cityAdapter != null) {
            cityAdapter.updateLocateState(location, state);
        }
    }
}
