/*
 * Lets the user type a legal representative's ID number, searches for the matching person, and
 * opens LegalAddNatureActivity with the result. The next button drives the flow: it shows a
 * blocking loading dialog, checks the input, and runs the search on an IO thread. Results return
 * on the main thread through ApiObserver and a ResultCallback. The back button only finishes the
 * screen.
 */
package com.galvenex.xyzw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.model.GalveNexResult;
import com.galvenex.xyzw.model.SearchLegalResultModel;
import com.galvenex.xyzw.network.ApiObserver;
import com.galvenex.xyzw.network.ResultCallback;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 输入法人居民身份证号码页面
 */
public class LegalSearchActivity extends BaseActivity {
    @BindView(R.id.toolbar_back)
    ImageView backImage;
    @BindView(R.id.toolbar_back_text)
    TextView backTextView;
    @BindView(R.id.legal_next_button)
    Button nextButton;
    @BindView(R.id.edit_search)
    EditText searchEditText;
    @BindView(R.id.tv_toolbar_right)
    TextView toolBarRightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_search_activity);
        ButterKnife.bind(this);
        setToolbarTitle("法人授权添加");
        StatusBarUtils.setTransparentStatusBar(this);
        // The right toolbar text is made visible with a fixed label, and no click handler is bound
        // to it.
        toolBarRightTextView.setVisibility(View.VISIBLE);
        toolBarRightTextView.setText("完成");
    }

    @OnClick(R.id.toolbar_back)
    public void close() {
        finish();
    }

    @OnClick(R.id.legal_next_button)
    public void nextButtonClick() {
        // The dialog is shown before the input check, so the empty branch has to dismiss it
        // itself.
        final LoadingDialog loadingDialog = new LoadingDialog(this, "搜索中");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Not trimmed: input of only spaces passes the empty check and is sent to the server.
        String legalIdCard = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(legalIdCard)) {
            @SuppressLint("CheckResult")
            Observable<GalveNexResult<SearchLegalResultModel>> searchLegalResultModelObservable = NetWorkService.ServiceFactory.create().searchNaturaByCardId(legalIdCard)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // ApiObserver turns the stream into the two callbacks, and it also receives the
            // activity.
            searchLegalResultModelObservable.subscribe(new ApiObserver<>(this, new ResultCallback<SearchLegalResultModel>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(SearchLegalResultModel data) {
                    loadingDialog.dismiss();
                    Intent intent = new Intent(LegalSearchActivity.this, LegalAddNatureActivity.class);
                    // The model travels as an extra, so SearchLegalResultModel must be a type
                    // putExtra accepts, such as Serializable or Parcelable.
                    intent.putExtra("naturePerson", data);
                    startActivity(intent);
                }

                @Override
                public void onFailure(Throwable e) {
                    // Every failure, not only an empty result, shows the empty-data message.
                    AppLogger.debugPair("searchNaturaByCardId ", e.getMessage());
                    loadingDialog.dismiss();
                    ToastUtils2.showShortRes(R.string.empty_data_msg);
                }

            }));

        } else {
            loadingDialog.dismiss();
            ToastUtils2.showLong("请输入正确信息");
        }
    }
}
