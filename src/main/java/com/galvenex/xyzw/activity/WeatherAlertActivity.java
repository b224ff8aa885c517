/*
 * Shows the list of weather alerts. onCreate binds the views, registers with the default EventBus,
 * sets up the list, subscribes to the view model's alert LiveData, and then asks the view model to
 * load. The loaded list reaches onWarnListLoaded, which closes the loading dialog and passes the
 * list to the adapter. A sticky "weather_bg" event, which may have been posted before this screen
 * opened, sets the root background, and onDestroy ends the registration.
 */
package com.galvenex.xyzw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.WeatherAlertAdapter;
import com.galvenex.xyzw.decoration.RecyclerViewHorizontalDivider;
import com.galvenex.xyzw.model.WeatherAlert;
import com.galvenex.xyzw.model.WeatherDetailsViewModel;
import com.galvenex.xyzw.model.WeatherEvent;
import com.zalvelix.common.utils.UnitUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherAlertActivity extends BaseActivity {
    @BindView(R.id.iv_weather_back)
    ImageView ivWeatherBack;
    @BindView(R.id.rv_alert)
    RecyclerView rvAlert;
    @BindView(R.id.rl_weather_alert)
    RelativeLayout rlWeatherAlert;

    private WeatherAlertAdapter adapter;
    private WeatherDetailsViewModel viewModel;

    /**
     * viewModel must already be set here, so observeViewModel has to run before initData, as
     * onCreate arranges.
     */
    private void initData() {

        requestWeatherWarn();
    }

    private void initView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
               LinearLayoutManager.VERTICAL, false);
        rvAlert.setLayoutManager(linearLayoutManager);
        // The divider is added only when the list has none, so calling this again does not stack a
        // second divider.
        if (rvAlert.getItemDecorationCount() == 0) {
            rvAlert.addItemDecoration(new RecyclerViewHorizontalDivider(
                   this, 1,
                   getResources().getColor(R.color.color_B7B7B7),
                   UnitUtils.dp2px(14.0F), UnitUtils.dp2px(14.0F), false), 0);
        }
        rvAlert.setItemAnimator(new DefaultItemAnimator());

        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new WeatherAlertAdapter(this);
        rvAlert.setAdapter(adapter);
    }

    /**
     * ViewModelProviders.of(this) returns the same view model instance for this activity across
     * configuration changes. The observer is tied to the activity lifecycle, so it gets values
     * only while the activity is started.
     */
    private void observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(WeatherDetailsViewModel.class);
        viewModel.getWeatherWarn().observe(this, new Observer<List<WeatherAlert>>() {
            @Override
            public void onChanged(@Nullable List<WeatherAlert> WeatherAlerts) {
                onWarnListLoaded(WeatherAlerts);
            }
        });
    }

    /**
     * The dialog closes only in onWarnListLoaded, so it stays up until the LiveData delivers a
     * value.
     */
    private void requestWeatherWarn() {
        showLoadingDialog();
        viewModel.reqWeatherWarn();
    }

    private void onWarnListLoaded(List<WeatherAlert> WeatherAlerts) {
        dismissLoadingDialog();
        // The adapter is rebuilt if it is absent. setItems gets the list exactly as delivered, and
        // that list may be null.
        if (adapter == null) {
            adapter = new WeatherAlertAdapter(this);
            rvAlert.setAdapter(adapter);
        }
        adapter.setItems(WeatherAlerts);
    }

    /**
     * The back icon is the only handled id, and it closes this screen.
     */
    @OnClick({R.id.iv_weather_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weather_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_alert);
        // Views must be bound before EventBus registration. A sticky WeatherEvent can be delivered
        // during register, and onEvent writes to rlWeatherAlert.
        ButterKnife.bind(this);

        // 注册：
        EventBus.getDefault().register(this);

        initView();
        // Observing first ensures that viewModel exists and that the list from the request started
        // in initData is received.
        observeViewModel();
        initData();
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the activity leaves the default EventBus so it stops receiving
        // events and the bus no longer holds it.
        super.onDestroy();

        // 取消注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, the last WeatherEvent posted before registration arrives
     * on registration. Only the "weather_bg" code with a non-null background id changes the
     * background, and any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(WeatherEvent weatherEvent) {
        if (null == weatherEvent) {
            return;
        }
        if (TextUtils.equals(weatherEvent.getCode(), "weather_bg")) {
            if (null != weatherEvent.getBgId()) {
                rlWeatherAlert.setBackgroundResource(weatherEvent.getBgId());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
