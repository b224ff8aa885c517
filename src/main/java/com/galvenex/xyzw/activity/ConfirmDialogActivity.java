/*
 * A dialog-styled screen that collects name, ID number, phone, verification code, certificate date
 * and validity period, then posts them to a confirmTwice service. Text watchers keep three
 * validity flags and set the confirm button's selected and clickable state. requestAuthCode asks
 * LoginManager to send a code and starts a countdown on the send button. submitConfirm re-checks
 * the fields before requestConfirmTwice sends the request. A success response finishes with result
 * 1111, and the close button finishes with result 20. onDestroy dismisses the loading dialog,
 * cancels the countdown and disposes the pending request.
 */
package com.galvenex.xyzw.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.SendCodeCountDownTimer;
import com.galvenex.xyzw.utils.view.SimpleTextWatcher;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ConfirmDialogActivity  extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    @BindView(R.id.name_edit)
    EditText nameEv;
    @BindView(R.id.name_delete)
    View nameDelete;
    /**
     * Set only by the name text watcher; true while the name field is non-empty.
     */
    private boolean nameValid;

    @BindView(R.id.identify_edit)
    EditText idEv;
    @BindView(R.id.identify_delete)
    View idDelete;
    @BindView(R.id.phone_edit)
    EditText phoneEv;

    @BindView(R.id.auth_code_r)
    EditText codeEv;
    @BindView(R.id.get_auth_code_r)
    TextView sendCodeTv;
    @BindView(R.id.confirm_btn)
    TextView confirmBtn;

    @BindView(R.id.date_value)
    TextView dateValue;

    /**
     * idValid and codeValid follow the ID and code fields the same way, and allFieldsFilled()
     * requires all three flags.
     */
    private boolean idValid;
    private boolean codeValid;

    /**
     * Shown by the spinner in this order, so the spinner position indexes this array directly;
     * entry 0 is the long-term option.
     */
    private String[] periodOptions = new String[]{"长期有效", "5", "10", "20"};

    /**
     * Null until the first successful code request; resetSendCode() must tolerate that.
     */
    private CountDownTimer countDownTimer;

    private LoadingDialog loadingDialog;
    private Spinner periodSpinner;
    private Disposable confirmDisposable;

    // 点击关闭
    private void close(){
        Intent data = new Intent();
        // The result code 20 marks a user close, distinct from the 1111 set by finishWithMessage.
        setResult(20,data);
        finish();
    }

    private void initView(){
        /*
        * 名字
        * */
        nameEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying any watched field disables confirm at once. A non-empty field
                // re-enables it only if the other two flags are also true, so typing into the name
                // alone leaves it disabled.
                if(TextUtils.isEmpty(s)){
                    nameDelete.setVisibility(View.GONE);
                    setConfirmEnabled(false);
                    nameValid = false;
                }else{
                    nameValid = true;
                    nameDelete.setVisibility(View.VISIBLE);
                    setConfirmEnabled(allFieldsFilled());
                }
            }
        });
        /*
        * 身份证
        * */
        idEv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    idDelete.setVisibility(View.GONE);
                    setConfirmEnabled(false);
                    idValid = false;
                }else{
                    idValid = true;
                    idDelete.setVisibility(View.VISIBLE);
                    setConfirmEnabled(allFieldsFilled());

                }

            }
        });

        /*
        * 验证码
        * */
        codeEv.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    codeValid = false;
                    setConfirmEnabled(false);
                }else{
                    codeValid = true;
                    setConfirmEnabled(allFieldsFilled());
                }
            }
        });

        /*
        * 默认未倒计时
        * */
        sendCodeTv.setSelected(true);

        /*
        * 手机号
        * */
        Intent data = getIntent();
        // The phone may arrive from the launching Intent; it has no watcher, so it never affects
        // the confirm button state.
        String phone =data.getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)){
            phoneEv.setText(phone);
        }

    }

    // 重置发送验证码
    private void resetSendCode(){
        // The timer's cancel is skipped when no code was ever requested, which happens when
        // onDestroy runs before any send.
        if(countDownTimer!=null){
            countDownTimer.cancel();

        }
        // Selected true together with enabled marks the idle, ready-to-send look; startCountDown's
        // ticks set both to false.
        sendCodeTv.setEnabled(true);
        sendCodeTv.setSelected(true);
        sendCodeTv.setText(getString(R.string.get_auth_code));
    }

    // 提交
    private void submitConfirm(){
        try{
            String name = nameEv.getText().toString().trim();
            String id = idEv.getText().toString().trim();
            String phone = phoneEv.getText().toString().trim();
            String code = codeEv.getText().toString().trim();
            // dateDigits stays null until a date is picked in onDateSet, and the emptiness check
            // below treats null as empty.
            String certEffDate = dateDigits;
            // Position 0 sends an empty idValidityPeriod; any other position sends the option
            // text, for example "10".
            String idValidityPeriod = periodOptions[periodSpinner.getSelectedItemPosition()] == "长期有效" ? "" : periodOptions[periodSpinner.getSelectedItemPosition()];;

            // A missing code gets its own hint; the general check below reports every other
            // missing field with one shared message.
            if(TextUtils.isEmpty(code)){
                ToastUtils2.showShort(getResources().getString(R.string.login_code_hint));
                return;
            }

            if(TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(certEffDate)){
                ToastUtils2.showShort("确认填写信息正常");
                return;
            }


            requestConfirmTwice(name,id,phone,code,certEffDate,idValidityPeriod);


        }catch (Exception e){
            AppLogger.debug("二次核验异常");
        }
    }


    // 关闭加载弹窗
    private void dismissLoading(){
        // Guards against onDestroy running before showLoading() has ever created a dialog.
        if(loadingDialog==null){
            return;
        }
        loadingDialog.dismiss();
    }

    //  发送验证码计时器
    private void startCountDown() {
        countDownTimer = new SendCodeCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeTv.setEnabled(false);
                sendCodeTv.setSelected(false);
                // The label shows whole seconds left: 59500 ms divides to 59.
                sendCodeTv.setText(String.format(getString(R.string.downtimer), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry the timer restores the send button through the same reset used by
                // onDestroy.
                resetSendCode();
            }
        };
        countDownTimer.start();
    }


    // 选择证件有效期
    private void showDatePicker(){


        // Hides the first child of the first child of the date_edit DatePicker; the casts assume
        // that exact nesting and throw if the layout differs.
        LinearLayout viewById = 	(LinearLayout) ((ViewGroup) ((DatePicker) findViewById(R.id.date_edit)).getChildAt(0)).getChildAt(0);

        viewById.setVisibility(View.GONE);


        Calendar calendar = Calendar.getInstance();
        // The activity itself is the OnDateSetListener, so the chosen date arrives in onDateSet.
        // The dialog opens on today's year, month and day.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                R.style.MyDatePickerDialogTheme, // 使用自定义主题
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    private void intSpinner(){
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, periodOptions);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(myAdapter);

        // Passing false as the second argument sets position 0 without animating.
        periodSpinner.setSelection(0, false);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }



    private void finishWithMessage(String message){
        ToastUtils2.showShort(message);
        Intent data = new Intent();
        // 1111 is the success result that the launching screen receives.
        setResult(1111,data);
        finish();
    }

    /*
    *  二次核验
    * */
    private void requestConfirmTwice(String name,String id,String phone,String code,String certEffDate,String idValidityPeriod){
        // This replaces loadingDialog, and every callback below dismisses that field.
        showLoading("加载中");
        Map<String, String> map = new HashMap<>();
        map.put("idCard", id);
        map.put("mobilePhone", phone);
        map.put("name", name);
        map.put("vericode", code);
        map.put("certEffDate", certEffDate);
        map.put("idValidityPeriod", idValidityPeriod);
        try {
            NetWorkService.ServiceFactory.create()
                    .confirmTwice(map)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            // Kept so onDestroy can dispose the request if the screen closes
                            // before a response arrives.
                            confirmDisposable = disposable;
                        }

                        @Override
                        public void onNext(JSONObject data) {
                            loadingDialog.dismiss();

                            // A null body leaves the screen open with no message; the loading
                            // dialog has already been dismissed.
                            if(data==null){
                                return;
                            }
                            try{
                                String respCode = data.getString("respCode");
                                // Either of these two response codes counts as success. Any other
                                // code shows respMsg and keeps the form open for another try.
                                if("00000000".equalsIgnoreCase(respCode) || "SGACU067".equalsIgnoreCase(respCode)){
                                    finishWithMessage("二次核验成功");
                                }else{
                                    ToastUtils2.showShort(data.getString("respMsg"));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                            ToastUtils2.showShort("网络异常，请重试");
                            AppLogger.debug("NewServeList onError "+e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            loadingDialog.dismiss();
            AppLogger.error("网络请求 ResetPwd " + e.toString());
        }
    }

    private void requestAuthCode(){

        String phone = phoneEv.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtils2.showShort(getString(R.string.login_phone_hint));
            return;
        }
        // The phone is checked before the dialog is shown, so an empty phone never leaves a dialog
        // open.
        showLoading("");

        LoginManager.getInstance().requestCaVerifyCode(phone, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                ToastUtils2.showShort("验证码获取成功");
                startCountDown();
            }

            @Override
            public void onFailure(String code, String msg) {
                loadingDialog.dismiss();
                // View.post runs the toast on the UI thread whichever thread delivers the failure
                // callback.
                sendCodeTv.post(()->{
                    ToastUtils2.showShort(msg);

                });
            }
        });
    }

    @OnClick({R.id.close_btn,R.id.confirm_btn,R.id.get_auth_code_r,R.id.name_delete,R.id.identify_delete,R.id.date_value})
    @SuppressLint("ResourceType")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                close();
                break;
            case R.id.confirm_btn:
                submitConfirm();
                break;

            case R.id.get_auth_code_r:
                requestAuthCode();
                break;
            case R.id.name_delete:
                // Clearing the text fires that field's watcher, which hides the delete button and
                // resets the flag.
                nameEv.setText("");
                break;

            case R.id.identify_delete:
                idEv.setText("");
                break;
            case R.id.date_value:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);


        // The window is stretched to full width and wrapped in height, then centered, so the
        // screen looks like a dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        ButterKnife.bind(this);
        SharedPreferencesManager.getInstance(this, LoginActivity.accountInfoKey);
        initView();

        // The spinner is found by findViewById and not bound, so it must be assigned before
        // intSpinner() uses it.
        periodSpinner = (Spinner) findViewById(R.id.start_id);
        intSpinner();
    }

    private String dateText;
    private String dateDigits;
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        dateText = String.valueOf(year+"年"+(month+1)+"月"+dayOfMonth+"日");
        // The month from the picker starts at 0, so it is incremented. Each part is zero-padded to
        // a fixed-width yyyyMMdd string: month index 0 becomes "01" and day 5 becomes "05".
        dateDigits = String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month + 1, dayOfMonth);
        dateValue.setText(dateText);


    }

    private boolean allFieldsFilled(){
        // The phone and the date are not part of this check; submitConfirm checks them when the
        // button is pressed.
        return codeValid &&  nameValid && idValid;
    }

    /*
    * 设置确认提交状态
    * */
    private void setConfirmEnabled(boolean enable){
        // Selected drives the enabled look and clickable blocks taps, so both are switched
        // together.
        confirmBtn.setSelected(enable);
        confirmBtn.setClickable(enable);
    }

    private void showLoading(String text){
        loadingDialog = new LoadingDialog(this,text);
        // Back presses and outside touches cannot close the dialog; only the request callbacks or
        // onDestroy do.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        // Cancels a running countdown so its ticks stop touching sendCodeTv after the activity is
        // gone.
        resetSendCode();
        if(confirmDisposable!=null){
            confirmDisposable.dispose();
        }
        super.onDestroy();
    }
}
