/*
 * Lets the user attach a start and end date to a person passed in from the previous screen, then
 * submit them as a new authorization. onCreate reads a SearchLegalResultModel from the intent
 * extra "naturePerson" and shows its name, card number and phone. startTime and endTime each open
 * a year-month-day picker limited to today through ten years ahead. The picker's callback writes
 * the chosen Date to a field and a year-MM-dd string to the matching TextView. finishAddNature
 * reads both strings back, compares the two stored Dates, and sends the request on an IO thread,
 * handling the result on the main thread.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.SearchLegalResultModel;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.rpc.model.AddNatureRequestModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

public class LegalAddNatureActivity extends BaseActivity {
    @BindView(R.id.toolbar_back_text)
    TextView backTextView;
    @BindView(R.id.toolbar_back)
    ImageView backImage;
    @BindView(R.id.nature_name)
    TextView natureName;
    @BindView(R.id.nature_card_number)
    TextView natureCardNumber;
    @BindView(R.id.phone_number)
    TextView phoneNumber;
    @BindView(R.id.startTimeText)
    TextView startTimeText;
    @BindView(R.id.endTimeText)
    TextView endTimeText;
    @BindView(R.id.tv_toolbar_right)
    TextView toolBarRightTextView;
    /**
     * Set once in onCreate from the intent extra; its name, card number and phone are both
     * displayed and copied into the request in finishAddNature.
     */
    private SearchLegalResultModel naturePerson;
    /**
     * Written only by the picker callbacks, at the same moment the matching text view gets its
     * date string; finishAddNature compares the two fields.
     */
    private Date startDate = null;
    private Date endDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_nature_add_activity);
        ButterKnife.bind(this);
        setToolbarTitle("法人授权添加");
        StatusBarUtils.apply(this);
        // The right-hand toolbar text serves as the submit button; its click goes to
        // finishAddNature.
        toolBarRightTextView.setVisibility(View.VISIBLE);
        toolBarRightTextView.setText("完成");
        //从前一个界面进行传值
        naturePerson = (SearchLegalResultModel) getIntent().getSerializableExtra("naturePerson");
        // Must run after naturePerson is assigned, since it reads from it.
        fillUserInfo();
    }

    /**
     * display userInfo
     */
    private void fillUserInfo() {
        // Any exception here, such as naturePerson being null when the extra was absent, is caught
        // and ignored, so the views keep their layout text.
        try {
            natureName.setText(naturePerson.getRealName());
            natureCardNumber.setText(naturePerson.getUserCardnum());
            phoneNumber.setText(naturePerson.getUserPhone());
        } catch (Exception e) {
            //no logic
        }
    }

    /**
     * 关闭页面
     */
    @OnClick(R.id.toolbar_back)
    public void close() {
        finish();
    }

    @OnClick(R.id.startTimeText)
    public void startTime() {
        // Builds the selectable range from today's year, month and day to the same day ten years
        // later, e.g. day D of month M in year Y gives Y-M-D through (Y+10)-M-D.
        Calendar selectedCalendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH);
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // The three-argument set changes only the date fields, so both bounds keep the current
        // time of day.
        startDate.set(year, month, day);
        endDate.set(year + 10, month, day);
        TimePickerBuilder pvTime = new TimePickerBuilder(LegalAddNatureActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Qualified with the outer instance because the local Calendars named startDate
                // and endDate hide the fields.
                LegalAddNatureActivity.this.startDate = date;
                // Calendar months are zero-based, so 1 is added before padding; month index 2 and
                // day 7 give "03" and "07".
                startTimeText.setText(calendar.get(Calendar.YEAR) + "-" + formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
                // Unlike the displayed text, this log line uses the raw zero-based month with no
                // padding.
                AppLogger.debug(calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
        // The six flags pick year, month, day, hour, minute and second columns; only the date
        // columns are shown.
        pvTime.setType(new boolean[]{true, true, true, false, false, false});
        pvTime.setCancelText("取消");
        pvTime.setSubmitText("确定");
        pvTime.f(true);
        pvTime.c(false);
        // Limits selection to the today-to-ten-years range built above.
        pvTime.setRangDate(startDate, endDate);
        pvTime.b(false);
        pvTime.d(false);
        pvTime.build().show();
    }

    @OnClick(R.id.endTimeText)
    public void endTime() {
        Calendar selectedCalendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH);
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        startDate.set(year, month, day);
        endDate.set(year + 10, month, day);
        TimePickerBuilder pvTime = new TimePickerBuilder(LegalAddNatureActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Qualified for the same reason as in startTime: the local endDate hides the
                // field.
                LegalAddNatureActivity.this.endDate = date;
                endTimeText.setText(calendar.get(Calendar.YEAR) + "-" + formatTwoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + formatTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
                AppLogger.debug(calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            }
        });
        pvTime.setType(new boolean[]{true, true, true, false, false, false});
        pvTime.setCancelText("取消");
        pvTime.setSubmitText("确定");
        pvTime.f(true);
        pvTime.c(false);
        pvTime.setRangDate(startDate, endDate);
        pvTime.b(false);
        pvTime.d(false);
        pvTime.build().show();
    }

    /**
     * Checks that both date texts are non-empty and that the end is not before the start, then
     * submits. The request is built from the displayed strings, not from the Date fields.
     */
    @OnClick(R.id.tv_toolbar_right)
    public void finishAddNature() {
        String startTime = "";
        String endTime = "";
        // getText is checked for null so that an unset view leaves the string empty and it fails
        // the emptiness check below.
        if (startTimeText.getText() != null) {
            startTime = startTimeText.getText().toString();
        }
        if (endTimeText.getText() != null) {
            endTime = endTimeText.getText().toString();
        }
        // An empty start or end stops here with a toast and sends nothing.
        if (startTime.equals("") || endTime.equals("")) {
            ToastUtils2.showShort("请输入正确的时间");
        } else {
            //判断结束时间是否早于开始时间，如果早于开始时间，提示【结束时间不能早于开始时间】
            if (endDate.before(startDate)) {
                ToastUtils2.showShort("结束时间不能早于开始时间");
            } else {
                // Reached when the end equals or follows the start; Date.before is strict, so the
                // same day on both passes.
                AddNatureRequestModel addNatureRequestModel = new AddNatureRequestModel(naturePerson.getRealName(), naturePerson.getUserCardnum(), naturePerson.getUserPhone(), "", startTime, endTime);
                // The dialog cannot be cancelled by back or an outside touch, so it stays until
                // one of the two callbacks below dismisses it.
                final LoadingDialog loadingDialog = new LoadingDialog(this, "加载中");
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                //接口请求过程
                NetWorkService.ServiceFactory.create().addNatureMethod(addNatureRequestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver(this, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // On success this screen opens LegalActivity without calling
                                // finish, so it stays on the back stack.
                                loadingDialog.dismiss();
                                AppLogger.debug(result);
                                ToastUtils2.showLong("法人授权添加成功");
                                Intent intent = new Intent(LegalAddNatureActivity.this, LegalActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // On failure the user stays on this screen with the entered dates
                                // intact and can submit again.
                                AppLogger.debugPair("addNatureMethod ", e.getMessage());
                                loadingDialog.dismiss();
                                ToastUtils2.showLong("法人授权添加失败");
                                AppLogger.error(e.toString());
                            }
                        }));
            }
        }
    }

    /**
     * 格式为两位数
     */
    private String formatTwoDigits(int num) {
        // Pads single digits with a leading zero, e.g. 7 becomes "07" while 12 stays "12".
        return num < 10 ? "0" + num : "" + num;
    }
}
