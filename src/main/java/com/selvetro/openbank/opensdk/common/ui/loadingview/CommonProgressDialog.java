/*
 * Shows a centred loading dialog with one line of text. The constructor does all the setup: it
 * configures the unit adapter, inflates the layout, centres the window and fills in the message,
 * so the dialog is ready once built and setMessage can replace the text later.
 */
package com.selvetro.openbank.opensdk.common.ui.loadingview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.selvetro.openbank.opensdk.polymerizepay.R;
import com.selvetro.openbank.opensdk.common.ui.autosize.Subunits;
import com.selvetro.openbank.opensdk.common.ui.autosize.TouTiaoAdapter;

/**
 * Loading圈圈消息框
 */
public class CommonProgressDialog extends Dialog {
  private static final String TAG = "CustomProgressDialog";

  private TextView mTvMsg;

  public CommonProgressDialog(Context context, String msg) {
    this(context, R.style.FullHeightDialog, msg);
  }

  private CommonProgressDialog(Context context, int themeResId, String msg) {
    super(context, themeResId);
    Activity act = (Activity) context;
    // The cast makes an Activity context a precondition; that Activity is also recorded as the
    // dialog's owner.
    this.setOwnerActivity(act);
    // 设置宽高与厚度单位
    TouTiaoAdapter.getInstance(context)
        .getmUnitsManager()
        .setSupportDP(false)
        .setSupportSP(false)
        .setSupportSubunits(Subunits.MM);
    TouTiaoAdapter.getInstance(context).autoConvertDensity(act, 750f, true);

    setContentView(R.layout.common_dialog_network_progress_loading);
    getWindow().getAttributes().gravity = Gravity.CENTER;
    mTvMsg = (TextView) findViewById(R.id.network_progress_text);
    // A null or empty message keeps the text defined in the layout.
    if (!TextUtils.isEmpty(msg)) {
      mTvMsg.setText(msg);
    }
  }

  /**
   * As in the constructor, setMessage(null) or setMessage("") leaves the current text unchanged.
   */
  public void setMessage(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      mTvMsg.setText(msg);
    }
  }
}
