// Stand-in for mPaaS AntUI's AUNoticeDialog: an AlertDialog with a title, a message, a positive button and
// an optional negative button (none when its text is null).
package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AUNoticeDialog extends AlertDialog {
    public interface OnClickPositiveListener {
        void onClick();
    }

    public interface OnClickNegativeListener {
        void onClick();
    }

    private OnClickPositiveListener positiveListener;
    private OnClickNegativeListener negativeListener;

    public AUNoticeDialog(Context context, CharSequence title, CharSequence message, String positiveString, String negativeString) {
        super(context);
        setTitle(title);
        setMessage(message);
        if (positiveString != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, positiveString, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) positiveListener.onClick();
                }
            });
        }
        if (negativeString != null) {
            setButton(DialogInterface.BUTTON_NEGATIVE, negativeString, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) negativeListener.onClick();
                }
            });
        }
    }

    public void setPositiveListener(OnClickPositiveListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(OnClickNegativeListener listener) {
        this.negativeListener = listener;
    }
}
