/*
 * Shows a toast for a failed transaction. A non-empty reason text is shown as it is. Otherwise a
 * string resource is shown, but only when a response exists and a non-negative resource id was
 * given.
 */
package com.obvalin.teatalk.core.worker;

import android.text.TextUtils;

import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.teatalk.application.CoreContext;

import app.ui.toast.ToastUtil;

public class WorkerUtil {

    public static void showToast(String reason, CinTransaction trans) {
        // -1 means no resource fallback, so an empty reason shows nothing.
        showToast(reason, trans, -1);
    }

    public static void showToast(String reason, CinTransaction trans, int reasonId) {
        if (TextUtils.isEmpty(reason)) {
            // With an empty reason and either no response or a negative id, no toast is shown.
            if (trans.response() != null && reasonId >= 0) {
                ToastUtil.showToastRes(CoreContext.getInstance().getContext(), reasonId);
            }
        } else {
            ToastUtil.showToastText(CoreContext.getInstance().getContext(), reason);
        }
    }
    
    public WorkerUtil() {
    }

}
