/*
 * Shows a non-cancelable agreement prompt whose texts, colors and visibility flags are kept in
 * fields and applied to the views once, when onCreate runs on the first show(). onCreate inflates
 * the layout and then calls findViews, applyState and bindClicks in that order, because the last
 * two use the views the first one finds. The click handlers only forward taps to the
 * AgreementListener and do not close the dialog. The listener is expected to close it, for example
 * through dismissAndRemember, which stores the answer in SpUtils when the no-remind box is ticked.
 */
package com.galvenex.xyzw.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenex.xyzw.R;
import com.zalvelix.common.utils.SpUtils;

/**
 * 带“了解更多”和“不再提醒”选项的dialog
 */

public class AgreementDialog extends Dialog {
    private String negativeText;
    private String positiveText;
    private String titleText;
    private String messageText;
    private String learnMoreText;
    /**
     * -1 means keep the color from the layout, because applyState only calls setTextColor for
     * other values; the same holds for negativeColor.
     */
    private int positiveColor = -1;
    private int negativeColor = -1;
    private boolean showLearnMore = true;
    private boolean hideButtons = false;

    public AgreementListener callback;

    private TextView negativeView;
    private TextView positiveView;
    private TextView titleView;
    private TextView messageView;
    private TextView learnMoreView;
    private CheckBox noRemindCheck;
    private View divider;

    public AgreementDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        // The cast requires the Context to be an Activity; any other Context makes the constructor
        // throw ClassCastException.
        Activity activity = (Activity)context;
    }

    //绑定view
    private void findViews() {
        negativeView = findViewById(R.id.negative);
        positiveView = findViewById(R.id.positive);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        learnMoreView = findViewById(R.id.learn_more);
        LinearLayout noRemindLayout = findViewById(R.id.ll_no_reminders);
        noRemindCheck = findViewById(R.id.cb_no_reminders);
        divider = findViewById(R.id.column_line);
    }


    //文本框赋数据
    private void applyState() {
        // Runs only from onCreate, so text setters called after the first show() never reach the
        // views.
        if(showLearnMore){
            learnMoreView.setVisibility(View.VISIBLE);
        } else {
            learnMoreView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(learnMoreText)) {
            learnMoreView.setText(learnMoreText);
        }

        if(!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // A null or empty message leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        if(positiveColor != -1) {
            positiveView.setTextColor(positiveColor);
        }

        if(negativeColor != -1) {
            negativeView.setTextColor(negativeColor);
        }

        // With no text set, the buttons fall back to the R.string.agree and R.string.not_to_use
        // resources.
        if(!TextUtils.isEmpty(positiveText)) {
            positiveView.setText(positiveText);
        } else {
            positiveView.setText(R.string.agree);
        }

        if(!TextUtils.isEmpty(negativeText)) {
            negativeView.setText(negativeText);
        } else {
            negativeView.setText(R.string.not_to_use);
        }

        // Only the positive button and its divider are hidden; the negative button stays, so
        // onNegativeClick remains reachable.
        if(hideButtons){
            positiveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            positiveView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    //关闭弹窗，勾选“不再提醒”时保存结果
    public void dismissAndRemember(String rememberKey, boolean result) {
        dismiss();
        // noRemindCheck is assigned in findViews during onCreate, so this must only be called
        // after the dialog has been shown. Example: with the box ticked, ("k", true) stores true
        // under "k"; with it unticked nothing is stored, and the dialog is dismissed either way.
        if(noRemindCheck.isChecked()){
            SpUtils spUtils = SpUtils.getInstance();

            spUtils.putBoolean(rememberKey, result);
        }
    }

    //文本
    public AgreementDialog setMessage(String message) {
        // The text setters store a value and return this for chaining; they must run before the
        // first show(), since applyState reads them only once.
        this.messageText = message;
        return this;
    }

    public AgreementDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    //监听
    public AgreementDialog setCallback(AgreementListener callback) {
        // The callback field is read at tap time, so it can be set or replaced even after the
        // dialog is shown.
        this.callback = callback;
        return this;
    }

    public AgreementDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }


    public AgreementDialog setTitle(String text) {
        this.titleText = text;
        return this;
    }

    //点击事件
    private void bindClicks() {
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the tap does nothing and, since the dialog is not
                // cancelable, it stays open.
                if(callback != null) {
                    callback.onPositiveClick();

                }
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onNegativeClick();

                }
            }
        });
        //设置长按事件监听器，防止长按复制文本
        messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 返回 true 表示消费了事件，不会触发复制操作
                return true;
            }
        });
        learnMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onLearnMoreClick();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lnk);
        // With both flags off, neither an outside touch nor the back key closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // findViews must come first because applyState and bindClicks dereference the views it
        // assigns.
        findViews();
        applyState();

        bindClicks();
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * Each method is called from a click listener on the UI thread, with no argument describing
     * the tap.
     */
    public interface AgreementListener {
        void onNegativeClick();
        void onPositiveClick();
        void onLearnMoreClick();

    }
}
