/*
 * Click handler for the dialog's positive button: it calls onPositiveClick when a listener is set,
 * then dismisses the dialog if it is still showing.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
  final CommonCustomDialog dialog;

  PositiveButtonListener(CommonCustomDialog dialog) {
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    if (dialog.onClickBottomListener != null) dialog.onClickBottomListener.onPositiveClick();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
