/*
 * Click handler for the dialog's negative button: it calls onNegativeClick when a listener is set,
 * then dismisses the dialog if it is still showing.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.view.View;

class NegativeButtonListener implements View.OnClickListener {
  final CommonCustomDialog dialog;

  NegativeButtonListener(CommonCustomDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if (dialog.onClickBottomListener != null) dialog.onClickBottomListener.onNegativeClick();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
