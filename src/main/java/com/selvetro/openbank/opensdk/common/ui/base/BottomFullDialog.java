/*
 * Dialog that fills the screen width, wraps its content height and sits at the bottom of the
 * window, using its own theme and window animation. The context must be an Activity because the
 * density adaptation casts it to one.
 */
package com.selvetro.openbank.opensdk.common.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.selvetro.openbank.opensdk.polymerizepay.R;
import com.selvetro.openbank.opensdk.common.ui.autosize.Subunits;
import com.selvetro.openbank.opensdk.common.ui.autosize.TouTiaoAdapter;

/**
 * Dialog全屏显示
 */
public class BottomFullDialog extends Dialog {
    public BottomFullDialog(@NonNull Context context) {
        this(context, R.style.Common_Full_Dialog);
    }

    public BottomFullDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        // Uses the same unit setup as BaseActivity, so dialog layouts scale the same way as
        // activity layouts.
        TouTiaoAdapter.getInstance(context).getmUnitsManager()
                .setSupportDP(false).setSupportSP(false)
                .setSupportSubunits(Subunits.MM);
        TouTiaoAdapter.getInstance(context).autoConvertDensity((Activity)context, 750, true);

        // requestFeature must be called before any content is set, so it is done here in the
        // constructor, ahead of any setContentView call.
        Window window = getWindow();
        // 隐藏标题栏
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 去掉内边距
        window.getDecorView().setPadding(0 ,0 ,0 ,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.CommonDialogAnimation;
        // Dialog宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //Dialog高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 浮与底部
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }
}
