/*
 * Shows the current weather, an hourly strip, a daily list and an alert banner for the city picked
 * in a spinner, redrawing each part as WeatherDetailsViewModel's LiveData emit. onCreate builds
 * the lists and spinner, then registers observers, then sends the first request; requestWeather
 * needs viewModel and selectedCity, so that order must hold. The hourly request is sent only from
 * the current-weather observer, so the hourly strip can start with a "now" entry built from
 * weatherRows. Each response callback first tries to close the loading dialog through
 * dismissLoadingIfIdle. The header icons open sharing or the alert screen, or close the page.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.adapter.WeatherDaysAdapter;
import com.galvenex.xyzw.adapter.WeatherHoursAdapter;
import com.galvenex.xyzw.adapter.WeatherLifeIndexAdapter;
import com.galvenex.xyzw.config.ApiUrls;
import com.galvenex.xyzw.decoration.HomeGridDecoration;
import com.galvenex.xyzw.model.WeatherAlert;
import com.galvenex.xyzw.model.WeatherCityModel;
import com.galvenex.xyzw.model.WeatherDetailsViewModel;
import com.galvenex.xyzw.model.WeatherEvent;
import com.galvenex.xyzw.model.WeatherFinalModel;
import com.galvenex.xyzw.model.WeatherResRowsModel;
import com.galvenex.xyzw.share.ShareActivity;
import com.galvenex.xyzw.track.b.SpinnerItemTracker;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.view.LayoutManager.MyGridLayoutManager;
import com.galvenex.xyzw.utils.view.ObservableScrollView;
import com.zalvelix.common.spinner.NiceSpinner;
import com.zalvelix.common.spinner.SpinnerTextFormatter;
import com.zalvelix.common.utils.UnitUtils;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The rest of the activity reads the latest current-weather result in weatherRows and the city in
 * selectedCity; picking a city in the spinner replaces both.
 */
public class WeatherDetailsActivity extends BaseActivity {


    @BindView(R.id.rv_weather_hours)
    RecyclerView rvWeatherHours;
    @BindView(R.id.rv_weather_days)
    RecyclerView rvWeatherDays;
    @BindView(R.id.rv_life_index)
    RecyclerView rvLifeIndex;
    @BindView(R.id.sp_weather)
    NiceSpinner spWeather;
    @BindView(R.id.osv_weather)
    ObservableScrollView osvWeather;
    @BindView(R.id.rl_weather)
    RelativeLayout rlWeather;
    @BindView(R.id.tv_temp)
    TextView tvTemp;
    @BindView(R.id.tv_temp_max_and_min)
    TextView tvTempMaxAndMin;
    @BindView(R.id.tv_weather_and_air)
    TextView tvWeatherAndAir;
    @BindView(R.id.tv_wind_and_humidity)
    TextView tvWindAndHumidity;
    @BindView(R.id.tv_wind_direction)
    TextView tvWindDirection;
    @BindView(R.id.tv_temp_symbol)
    TextView tvTempSymbol;
    @BindView(R.id.tv_weather_warning)
    TextView tvWeatherWarning;
    @BindView(R.id.iv_weather_share)
    ImageView ivWeatherShare;
    @BindView(R.id.tv_life_index)
    TextView tvLifeIndex;
    @BindView(R.id.iv_weather_back)
    ImageView ivWeatherBack;
    @BindView(R.id.tv_more_weather_forecast)
    TextView tvMoreWeatherForecast;
    private WeatherDetailsViewModel viewModel;
    private WeatherHoursAdapter hoursAdapter;
    private WeatherDaysAdapter daysAdapter;
    private WeatherLifeIndexAdapter lifeIndexAdapter;
    /**
     * The latest current-weather result. It is null until the first emission and is set back to
     * null when the city changes. The "now" hourly entry and the alert click read it.
     */
    private WeatherResRowsModel weatherRows;
    /**
     * The city that every request in requestWeather and requestHourlyWeather is sent for, read
     * back from the spinner's selection.
     */
    private WeatherCityModel selectedCity;

    /**
     * initViewModel must run before initData, because requestWeather calls methods on viewModel
     * and would fail while it is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_details);
        ButterKnife.bind(this);
        initView();
        initViewModel();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        LinearLayoutManager hoursLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvWeatherHours.setLayoutManager(hoursLayoutManager);
        // Each list gets its spacing decoration only once. Every added decoration applies its
        // offsets again, so a second one would double the gaps.
        if (rvWeatherHours.getItemDecorationCount() == 0) {
            rvWeatherHours.addItemDecoration(new HomeGridDecoration(UnitUtils.dp2px(18), 0));
        }
        rvWeatherHours.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager daysLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvWeatherDays.setLayoutManager(daysLayoutManager);
        if (rvWeatherDays.getItemDecorationCount() == 0) {
            rvWeatherDays.addItemDecoration(new HomeGridDecoration(0, UnitUtils.dp2px(19)));
        }
        rvWeatherDays.setItemAnimator(new DefaultItemAnimator());
        // The life-index grid has two columns with its own scrolling and nested scrolling turned
        // off. It then lays out at full height inside the outer scroll view instead of scrolling
        // by itself.
        MyGridLayoutManager lifeIndexLayoutManager = new MyGridLayoutManager(this, 2);
        lifeIndexLayoutManager.setHorizontalScrollEnabled(false);
        lifeIndexLayoutManager.setVerticalScrollEnabled(false);
        rvLifeIndex.setNestedScrollingEnabled(false);
        rvLifeIndex.setHasFixedSize(true);
        rvLifeIndex.setLayoutManager(lifeIndexLayoutManager);
        if (rvLifeIndex.getItemDecorationCount() == 0) {
            rvLifeIndex.addItemDecoration(new HomeGridDecoration(0, UnitUtils.dp2px(16)));
        }
        rvLifeIndex.setItemAnimator(new DefaultItemAnimator());
        hoursAdapter = new WeatherHoursAdapter(this);
        rvWeatherHours.setAdapter(hoursAdapter);
        daysAdapter = new WeatherDaysAdapter(this);
        rvWeatherDays.setAdapter(daysAdapter);
        lifeIndexAdapter = new WeatherLifeIndexAdapter(this);
        rvLifeIndex.setAdapter(lifeIndexAdapter);
        // One formatter labels cities by getName() both in the dropdown rows and in the closed
        // spinner's selected text.
        SpinnerTextFormatter spinnerTextFormatter = new SpinnerTextFormatter<WeatherCityModel>() {
            @Override
            public Spannable format(WeatherCityModel item) {
                return new SpannableString(item.getName());
            }
        };
        spWeather.setSpinnerTextFormatter(spinnerTextFormatter);
        spWeather.setSelectedTextFormatter(spinnerTextFormatter);
        spWeather.setOnSpinnerItemSelectedListener(new SpinnerItemTracker() {

            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                super.onItemSelected(parent, view, position, id);
                // When the user picks a city, the handler drops the previous city's current row
                // and empties the hour and day lists before sending new requests, so old data is
                // not shown under the new city's name.
                selectedCity = (WeatherCityModel) spWeather.getSelectedItem();
                weatherRows = null;
                hoursAdapter.setItems(null);
                daysAdapter.setItems(null);
                requestWeather();
            }
        });
        // The shared static city list fills the spinner, and the spinner's initial selection
        // becomes the city for the first request from initData.
        spWeather.attachDataSource(WeatherDetailsViewModel.cityModels);
        selectedCity = (WeatherCityModel) spWeather.getSelectedItem();
    }

    private void initData() {
        requestWeather();
    }


    /**
     * The warning banner and the life-index section start hidden. The banner appears only when
     * showWeatherAlert gets an alert. The life-index views are never shown, because their observer
     * leaves them hidden.
     */
    private void initViewModel() {
        tvWeatherWarning.setVisibility(View.GONE);
        tvLifeIndex.setVisibility(View.GONE);
        rvLifeIndex.setVisibility(View.GONE);
        viewModel = ViewModelProviders.of(this).get(WeatherDetailsViewModel.class);
        // The observer stores the result before it requests the hourly data, because
        // updateHoursAdapter reads weatherRows to build the "now" entry.
        viewModel.getWeathers().observe(this, new Observer<WeatherResRowsModel>() {
            @Override
            public void onChanged(@Nullable WeatherResRowsModel weatherModel) {
                weatherRows = weatherModel;
                requestHourlyWeather();
                updateCurrentWeather();
            }
        });
        viewModel.getWeatherHours().observe(this, new Observer<List<WeatherFinalModel>>() {
            @Override
            public void onChanged(@Nullable List<WeatherFinalModel> weatherFinalModels) {
                updateHoursAdapter(weatherFinalModels);
            }
        });
        viewModel.getWeatherDays().observe(this, new Observer<List<WeatherFinalModel>>() {
            @Override
            public void onChanged(@Nullable List<WeatherFinalModel> weatherFinalModels) {
                updateDaysAdapter(weatherFinalModels);
            }
        });
        viewModel.getWeatherLifeIndexs().observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject weatherResModel) {
                // the life index section stays hidden
            }
        });
        viewModel.getWeatherWarn().observe(this, new Observer<List<WeatherAlert>>() {
            @Override
            public void onChanged(@Nullable List<WeatherAlert> weatherResModels) {
                showWeatherAlert(weatherResModels);
            }
        });
    }

    /**
     * viewModel.init() runs before the dialog is shown and before the requests are sent: current
     * weather, daily forecast, alerts and life index. The hourly request is not sent here; the
     * current-weather observer sends it.
     */
    private void requestWeather() {
        viewModel.init();
        showLoadingDialog();
        viewModel.reqWeather(selectedCity);
        viewModel.reqWeatherDays(selectedCity);
        viewModel.reqWeatherWarn();
        viewModel.reqWeatherLifeIndex();
    }

    private void requestHourlyWeather() {
        viewModel.reqWeatherHours(selectedCity);
    }

    private void updateCurrentWeather() {
        // The dismiss check runs before the null check, so a null result can still close the
        // loading dialog.
        dismissLoadingIfIdle();
        if (weatherRows == null) {
            return;
        }
        // The temperature and its unit symbol are set only when the current temperature is
        // non-empty; otherwise the earlier text stays.
        if (!TextUtils.isEmpty(weatherRows.getTemp_current())) {
            tvTemp.setText(weatherRows.getTemp_current());
            tvTempSymbol.setText(getResources().getString(R.string.weather_temp_symbol));
        }
        // For example, direction "东", power "3" and humidity "60" give "东风3级  湿度60", and the next
        // line adds "%". The percent sign is appended on its own because a bare "%" inside the
        // format pattern would be parsed as a format specifier.
        tvWindAndHumidity.setText(String.format("%s风%s级  湿度%s", weatherRows.getWind_direction(), weatherRows.getWind_power(), weatherRows.getAir_humidity()));
        tvWindAndHumidity.append("%");//湿度
        tvWeatherAndAir.setText(weatherRows.getSky_condition());//天气
        // The format resource is filled with the minimum first, then the maximum.
        tvTempMaxAndMin.setText(String.format(getResources().getString(R.string.weather_temp_max_and_min2), weatherRows.getTemp_min(), weatherRows.getTemp_max()));
        // The value from getBg() is used as a drawable resource for the scroll view's background.
        // The warning click passes the same value to the alert screen.
        osvWeather.setBackgroundResource(weatherRows.getBg());
    }

    /**
     * Only the first alert is shown, as its signal type followed by "预警". A null or empty list, or
     * a null first entry, leaves the banner as it is.
     */
    private void showWeatherAlert(List<WeatherAlert> weatherAlert) {
        dismissLoadingIfIdle();
        if (weatherAlert == null || weatherAlert.isEmpty()) {
            return;
        }
        WeatherAlert firstAlert = weatherAlert.get(0);
        if (firstAlert == null) {
            return;
        }
        tvWeatherWarning.setVisibility(View.VISIBLE);
        tvWeatherWarning.setText(String.format("%s预警", firstAlert.getSignal_type()));
    }

    /**
     * A null or empty result leaves the daily list untouched; a city change has already cleared
     * it.
     */
    private void updateDaysAdapter(List<WeatherFinalModel> weatherResRowsModels) {
        dismissLoadingIfIdle();
        if (daysAdapter == null) {
            daysAdapter = new WeatherDaysAdapter(this);
            rvWeatherDays.setAdapter(daysAdapter);
        }
        if (weatherResRowsModels == null || weatherResRowsModels.isEmpty()) {
            return;
        }
        daysAdapter.setItems(weatherResRowsModels);
    }

    private void updateHoursAdapter(List<WeatherFinalModel> weatherResRowsModels) {
        dismissLoadingIfIdle();
        if (hoursAdapter == null) {
            hoursAdapter = new WeatherHoursAdapter(this);
            rvWeatherHours.setAdapter(hoursAdapter);
        }
        if (weatherResRowsModels == null || weatherResRowsModels.isEmpty()) {
            return;
        }
        // When a current-weather result exists, an entry labelled "现在" with the current
        // temperature and icon is inserted at index 0 of the emitted list itself. For example, 24
        // hourly items become 25 with "now" first. Without a current result, the list is shown as
        // received.
        WeatherFinalModel nowModel = new WeatherFinalModel();
        if (weatherRows != null) {
            nowModel.setTemp(weatherRows.getTemp_current());
            nowModel.setIcon(weatherRows.getIcon());
        }
        nowModel.setTime("现在");
        if (weatherRows != null)
            weatherResRowsModels.add(0, nowModel);
        hoursAdapter.setItems(weatherResRowsModels);
    }


    /**
     * ViewBinding routes clicks from the share, warning and back views here through debouncing
     * listeners.
     */
    @OnClick({R.id.iv_weather_share, R.id.tv_weather_warning,R.id.iv_weather_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_weather_share:
                // The share screen receives its settings as one JSON string under "shareJson". It
                // is started with request code 100, and onActivityResult handles only that code.
                Intent shareIntent = new Intent(this, ShareActivity.class);
                JSONObject shareJsonObject = new JSONObject();
                shareJsonObject.put("shareType", "0,1");
                shareJsonObject.put("shareInfo_title", "襄阳气象");
                shareJsonObject.put("shareInfo_description", "为您提供襄阳气象服务");
                shareJsonObject.put("shareInfo_type", "2");
                shareJsonObject.put("shareInfo_url", ApiUrls.getBaseUrl() + "/sga/sgah5/usermodule/index.html#/sharepage");
                shareIntent.putExtra("shareJson", shareJsonObject.toJSONString());
                startActivityForResult(shareIntent, 100, null);
                break;
            case R.id.tv_weather_warning:
                if (weatherRows != null) {
                    // A sticky post keeps the background event available to WeatherAlertActivity
                    // even though it subscribes after this post, so the alert screen can use the
                    // same background.
                    EventBus.getDefault().postSticky(new WeatherEvent("weather_bg", weatherRows.getBg()));
                }
                startActivity(new Intent(this, WeatherAlertActivity.class));
                break;

            case R.id.iv_weather_back:
                 this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle shareBundle;
        String msg = null;
        // Only request 100 with result code 300 is handled. The handler logs statusCode and msg
        // from the extras and shows msg as a toast when it is non-empty; without extras, nothing
        // is shown.
        if (requestCode == 100 && resultCode == 300) {
            if (data != null) {
                shareBundle = data.getExtras();
            } else {
                shareBundle = null;
            }
            if (shareBundle != null) {
                int shareStatusCode = shareBundle.getInt("statusCode");
                msg = shareBundle.getString("msg");
                AppLogger.debug("分享 weather onActivityResult statusCode " + shareStatusCode);
                AppLogger.debug("分享 weather onActivityResult msg " + msg);
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils2.showShort(msg);
            }
        }
    }


    /**
     * Dismisses the dialog only while viewModel.isLoadFinished() returns true. Every response callback
     * calls this first.
     */
    private void dismissLoadingIfIdle() {
        if (viewModel.isLoadFinished()) {
            dismissLoadingDialog();
        }
    }
}
