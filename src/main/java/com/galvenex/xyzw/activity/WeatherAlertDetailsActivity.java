/*
 * Shows one weather alert that arrives as a sticky WeatherAlert event. When the activity registers
 * in onCreate, EventBus delivers the last posted alert and background event to the subscribers on
 * the main thread before initData runs. initData then fills in the title, icon, issue time and
 * content from that alert. If no alert was posted, alert stays null and the views keep their
 * layout defaults.
 */
package com.galvenex.xyzw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.WeatherAlert;
import com.galvenex.xyzw.model.WeatherDetailsViewModel;
import com.galvenex.xyzw.model.WeatherEvent;
import com.zalvelix.common.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeatherAlertDetailsActivity extends BaseActivity {

    @BindView(R.id.iv_weather_back)
    ImageView ivWeatherBack;
    @BindView(R.id.iv_alert_icon)
    ImageView ivAlertIcon;
    @BindView(R.id.tv_alert_title)
    TextView tvAlertTitle;
    @BindView(R.id.tv_alert_details)
    TextView tvAlertDetails;
    @BindView(R.id.tv_alert_des)
    TextView tvAlertDes;
    @BindView(R.id.ll_weather_alert)
    LinearLayout llWeatherAlert;

    /**
     * This field is set only by the sticky WeatherAlert subscriber and stays null until then.
     */
    private WeatherAlert alert;

    private void initView() {

    }

    private void initData() {
        // With no alert, the screen is left as inflated.
        if (alert == null) {
            return;
        }

        // The title format string receives the signal type first and the signal level second.
        tvAlertTitle.setText(String.format(getResources().getString(R.string.weather_alert_title),
               alert.getSignal_type(), alert.getSignal_level()));

        // The icon key is the type and level joined as text; for example, type "A" with level "B"
        // looks up "AB". A missing key leaves the icon as it is.
        Integer alertResId = WeatherDetailsViewModel.mapWeatherAlertIcon.get(
               alert.getSignal_type() + alert.getSignal_level());
        if (alertResId != null) {
            ivAlertIcon.setImageResource(alertResId);
        }

        // The issue time is read from a 14-digit yyyyMMddHHmmss string and rewritten as month,
        // day, hour and minute for the details line.
        long issue_time = DateUtils.parseMillis(alert.getIssue_time(),
               new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA));
        String timeStr = DateUtils.formatMillis(issue_time,
               new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA));
        tvAlertDetails.setText(String.format(getResources().getString(R.string.weather_alert_details),
               timeStr));
        tvAlertDes.setText(alert.getIssue_content());

    }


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
        setContentView(R.layout.activity_weather_alert_details);
        // Binding comes before registration because sticky events may be delivered during register
        // and they write to bound views.
        ButterKnife.bind(this);

        // 注册：
        EventBus.getDefault().register(this);

        initView();
        // initData relies on the sticky alert having been stored during registration just above.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the "weather_bg" code with a non-null background id changes the root layout's
     * background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(WeatherEvent weatherEvent) {
        if (null == weatherEvent) {
            return;
        }
        if (TextUtils.equals(weatherEvent.getCode(), "weather_bg")) {
            if (null != weatherEvent.getBgId()) {
                llWeatherAlert.setBackgroundResource(weatherEvent.getBgId());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This method only stores the alert. Views are filled from it in initData, which onCreate runs
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(WeatherAlert weatherAlert) {
        this.alert = weatherAlert;
    }
}
