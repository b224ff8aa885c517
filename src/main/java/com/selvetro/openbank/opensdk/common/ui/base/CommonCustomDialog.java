/*
 * Builds a confirmation dialog with a title, message or image and up to two buttons. Callers chain
 * setters that only store values, then call show. On first creation, onCreate inflates the layout,
 * finds the views, copies the stored values onto them in refreshView and attaches the two button
 * listeners. Each listener calls the public onClickBottomListener field, then dismisses the
 * dialog. The context passed in must be an Activity, since the constructor casts it.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetro.openbank.opensdk.polymerizepay.R;
import com.selvetro.openbank.opensdk.common.ui.autosize.Subunits;
import com.selvetro.openbank.opensdk.common.ui.autosize.TouTiaoAdapter;

/**
 * 对话框的样式，继承dialog。对话框的样式包括：标题、消息文字、取消按钮、确认按钮，并且在用户点击按钮时，消除该对话框。
 */
public class CommonCustomDialog extends Dialog {

  /**
   * Held as an Activity because the unit adapter in onCreate is given it; the constructor's cast
   * throws for any other Context.
   */
  private Activity mContext;
  private int imageResId = -1;

  public boolean isSingle() {
    return isSingle;
  }

  /**
   * When true, refreshView hides the negative button and the divider line, so only the positive
   * button remains.
   */
  private boolean isSingle = false;
  private boolean isImageMode = false;
  private String positive, negative;
  private String message;
  private String title;
  private TextView messageTv, titleTv;
  private Button negtiveBn, positiveBn;
  private View columnLineView;
  private ImageView imageIv;
  /**
   * Public so the package-private button listeners can read it directly; if it stays null, a click
   * only dismisses the dialog.
   */
  public OnClickBottomListener onClickBottomListener;

  public int getImageResId() {
    return imageResId;
  }

  public String getMessage() {
    return message;
  }

  public String getNegative() {
    return negative;
  }

  public String getPositive() {
    return positive;
  }

  public String getTitle() {
    return title;
  }

  public boolean isImageMode() {
    return isImageMode;
  }

  public CommonCustomDialog(Context context) {
    super(context, R.style.FullHeightDialog);
    mContext = (Activity) context;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置宽高与厚度单位
    TouTiaoAdapter.getInstance(mContext)
        .getmUnitsManager()
        .setSupportDP(false)
        .setSupportSP(false)
        .setSupportSubunits(Subunits.MM);
    // The adapter is configured before setContentView, so the layout is inflated only after DP and
    // SP support are turned off, MM subunits are chosen and autoConvertDensity has run with 750
    // and true.
    TouTiaoAdapter.getInstance(mContext).autoConvertDensity(mContext, 750f, true);

    setContentView(R.layout.common_dialog_custom);
    // Touches outside the window do not close the dialog, so the two buttons are the on-screen way
    // out.
    setCanceledOnTouchOutside(false);
    initView();
    // refreshView needs the views found by initView. Both run only in onCreate, so setter calls
    // made after the first show are not reflected on screen.
    refreshView();
    initEvent();
  }

  public CommonCustomDialog setImageMode(boolean imageMode) {
    isImageMode = imageMode;
    return this;
  }

  public CommonCustomDialog setImageResId(int imageResId) {
    this.imageResId = imageResId;
    return this;
  }

  private void initView() {
    negtiveBn = (Button) findViewById(R.id.negtive);
    positiveBn = (Button) findViewById(R.id.positive);
    titleTv = (TextView) findViewById(R.id.title);
    messageTv = (TextView) findViewById(R.id.message);
    imageIv = (ImageView) findViewById(R.id.image);
    columnLineView = findViewById(R.id.column_line);
  }

  public CommonCustomDialog setMessage(String message) {
    this.message = message;
    return this;
  }

  public CommonCustomDialog setNegative(String negative) {
    this.negative = negative;
    return this;
  }

  public CommonCustomDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
    this.onClickBottomListener = onClickBottomListener;
    return this;
  }

  public CommonCustomDialog setPositive(String positive) {
    this.positive = positive;
    return this;
  }

  public CommonCustomDialog setSingle(boolean single) {
    isSingle = single;
    return this;
  }

  /**
   * Overloads Dialog's setTitle. A String argument resolves here and only stores the text for the
   * in-layout title view; it does not set the window title.
   */
  public CommonCustomDialog setTitle(String title) {
    this.title = title;
    return this;
  }

  //为按钮绑定点击事件监听器
  private void initEvent() {
    negtiveBn.setOnClickListener(new NegativeButtonListener(this));
    positiveBn.setOnClickListener(new PositiveButtonListener(this));
  }

  private void refreshView() {
    // Image mode shows only the image and hides title and message; otherwise the reverse. Title
    // and message text are still assigned below in both modes.
    if (isImageMode) {
      imageIv.setVisibility(View.VISIBLE);
      titleTv.setVisibility(View.GONE);
      messageTv.setVisibility(View.GONE);
      imageIv.setImageResource(imageResId);
    } else {
      imageIv.setVisibility(View.GONE);
      titleTv.setVisibility(View.VISIBLE);
      messageTv.setVisibility(View.VISIBLE);
    }

    titleTv.setText(title);
    messageTv.setText(message);

    // A null or empty label keeps the button text from the layout; for example, setNegative("")
    // leaves the default caption.
    if (!TextUtils.isEmpty(negative)) {
      negtiveBn.setText(negative);
    }

    if (!TextUtils.isEmpty(positive)) {
      positiveBn.setText(positive);
    }

    // Single mode hides the negative button; initEvent still attaches its listener, but a gone
    // button cannot be tapped.
    if (isSingle) {
      negtiveBn.setVisibility(View.GONE);
      columnLineView.setVisibility(View.GONE);
    } else {
      negtiveBn.setVisibility(View.VISIBLE);
      columnLineView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void show() {
    super.show();
  }

  /**
   * 设置确定取消按钮的回调
   */
  public interface OnClickBottomListener {
    /**
     * 点击取消按钮事件
     */
    public void onNegativeClick();

    /**
     * 点击确定按钮事件
     */
    public void onPositiveClick();
  }
}
