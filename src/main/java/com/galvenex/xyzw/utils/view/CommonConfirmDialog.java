/*
 * Shows a non-cancelable confirmation with an optional title, icon and centered message, and a
 * message that can be built from alternating plain and clickable segments. Chained setters store
 * values; onCreate inflates the layout and calls findViews, render and bindClicks once, so values
 * set after the first show() are not displayed. When spans are enabled, render appends each plain
 * segment followed by its clickable segment and sends taps on a segment to SpanClickListener with
 * that segment's position. Button taps go to ConfirmListener; the dialog does not close itself, so
 * the listener has to dismiss it.
 */
package com.galvenex.xyzw.utils.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvenex.xyzw.R;

/**
 * 通用确认dialog
 */

public class CommonConfirmDialog extends Dialog {
    private String negativeText;
    private String positiveText;
    private String titleText;
    private String messageText;
    /**
     * -1 keeps the layout's button color, because render skips setTextColor for that value;
     * negativeColor follows the same rule.
     */
    private int positiveColor = -1;
    private int negativeColor = -1;
    /**
     * -1 hides the icon; any other value is passed to setImageResource as a drawable resource id.
     */
    private int iconRes = -1;
    private boolean hideButtons = false;
    private boolean centerMessage = false;

    public ConfirmListener callback;

    //使用spans时，plainTexts须比clickableTexts多一个，可点击文本依次插在普通文本之间
    private String[] plainTexts;
    private String[] clickableTexts;
    /**
     * One entry colors every clickable segment, and a length equal to clickableTexts gives each
     * segment the color at its own index. Any other length keeps the default link color.
     */
    private int[] spanColors;
    private SpanClickListener spanClickListener;
    private boolean useSpans = false;

    private TextView negativeView;
    private TextView positiveView;
    private TextView titleView;
    private TextView messageView;
    private View divider;
    private ImageView iconView;


    public CommonConfirmDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException.
        Activity activity = (Activity)context;
    }

    //绑定view
    private void findViews() {
        iconView = findViewById(R.id.image);
        negativeView = findViewById(R.id.negative);
        positiveView = findViewById(R.id.positive);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        divider = findViewById(R.id.column_line);
    }


    //bind data to view
    private void render() {
        if(!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // This text is set before the span segments, so when both are present the segments are
        // appended after it.
        if(!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }
        if(positiveColor != -1) {
            positiveView.setTextColor(positiveColor);
        }
        if(negativeColor != -1) {
            negativeView.setTextColor(negativeColor);
        }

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
        if(hideButtons){
            positiveView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            positiveView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        if(centerMessage) {
            messageView.setGravity(Gravity.CENTER);
            // The cast requires messageView's parent to be a LinearLayout, otherwise it throws
            // ClassCastException; the margins are cleared so centered text is not pushed
            // off-center.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0); // 设置左、上、右、下的外边距为0
            messageView.setLayoutParams(layoutParams);
        }
        if(iconRes != -1){
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        //根据文本和点击项的监听
        if(useSpans) {
            // Example: plainTexts {"Read ", " and ", "."} with clickableTexts {"Terms", "Privacy"}
            // passes because 3 == 2 + 1 and builds "Read Terms and Privacy.", where Terms reports
            // index 0 and Privacy index 1. A null array or any other count shows a fixed notice
            // instead.
            if(clickableTexts == null || plainTexts == null || plainTexts.length != clickableTexts.length + 1) {

                messageView.setText("请规范设置spans和texts");
            } else {

                for (int i = 0; i < clickableTexts.length; i++) {
                    SpannableString linkText = new SpannableString(clickableTexts[i]);
                    // A per-iteration copy of i is captured by the anonymous span, so each span
                    // reports its own position rather than the loop's final value.
                    int spanIndex= i;
                    linkText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (spanClickListener != null) {
                                spanClickListener.onSpanClick(spanIndex);
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // super applies the paint's link color and underline; the lines below
                            // then remove the underline and override the color only when
                            // spanColors allows it.
                            super.updateDrawState(ds);

                            ds.setUnderlineText(false); //  设置无下划线
                            if (spanColors != null) {
                                if (spanColors.length == 1) {
                                    ds.setColor(spanColors[0]);
                                } else {
                                    if (clickableTexts.length == spanColors.length) {
                                        ds.setColor(spanColors[spanIndex]);
                                    }
                                }
                            }
                        }
                    }, 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                    // The whole clickable segment is drawn over a white background.
                    linkText.setSpan(new BackgroundColorSpan(Color.WHITE), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 将文本和SpannableString附加到TextView
                    messageView.append(plainTexts[i]);
                    messageView.append(linkText);
                }
                // 添加最后一个文本
                messageView.append(plainTexts[clickableTexts.length]);
            }
            // 设置TextView的movementMethod为LinkMovementMethod.getInstance()，以便点击事件被传递
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Like the other setters, this must run before the first show(), because render reads the
     * fields only once; setCallback is the exception, since its field is read at tap time.
     */
    public CommonConfirmDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }

    public CommonConfirmDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public CommonConfirmDialog setNegativeColor(int color) {
        this.negativeColor = color;
        return this;
    }

    public CommonConfirmDialog setCallback(ConfirmListener callback) {
        this.callback = callback;
        return this;
    }

    public CommonConfirmDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    /**
     * Hiding removes only the positive button and the divider; the negative button stays visible.
     */
    public CommonConfirmDialog setHideButtons(boolean hide) {
        this.hideButtons = hide;
        return this;
    }

    public CommonConfirmDialog setTitle(String text) {
        this.titleText = text;
        return this;
    }

    private void bindClicks() {
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the tap is ignored and the non-cancelable dialog stays
                // open.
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


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // findViews must precede render and bindClicks, which dereference the views it assigns.
        findViews();
        render();

        bindClicks();
    }


    @Override
    public void show() {
        super.show();
    }

    public interface ConfirmListener {
        void onNegativeClick();
        void onPositiveClick();
    }

    public interface SpanClickListener {
        /**
         * index is the position of the tapped segment in clickableTexts, counted from 0.
         */
        void onSpanClick(int index);
    }
}
