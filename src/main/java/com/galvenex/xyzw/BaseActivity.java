/*
 * Base activity that scales every screen to a 375-unit-wide design through AutoSize, sets up the
 * status bar, and offers a blocking loading dialog, a toolbar title setter and a string masker. On
 * Android 8.0, onCreate inspects the window theme by reflection. For translucent or floating
 * windows, it then clears the requested orientation before the framework's own create runs.
 */
package com.galvenex.xyzw;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.zalvelix.common.ui.loadingview.LoadingDialog;
import com.zalvelix.common.utils.StatusBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.unit.Subunits;

public class BaseActivity extends RxAppCompatActivity implements CustomAdapt {
    protected final TraceLogger logger = LoggerFactory.getTraceLogger();

    private TextView titleView = null;
    /**
     * Clears screenOrientation on the ActivityInfo held in Activity's private mActivityInfo field.
     * If reflection fails, it prints the stack trace and returns false.
     */
    private boolean resetScreenOrientation() {
        boolean isReset = false;
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);

            ActivityInfo activityInfo = (ActivityInfo) activityInfoField.get(BaseActivity.this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

            activityInfoField.setAccessible(false);

            isReset = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isReset;
    }
    /**
     * Passes the theme's Window attributes, read through the internal R$styleable class, to
     * ActivityInfo.isTranslucentOrFloating. Any reflection failure yields false, so the
     * orientation reset is skipped.
     */
    private boolean checkTranslucentOrFloating(){
        boolean status = false;
        try{
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");

           TypedArray typedArray = obtainStyledAttributes((int[]) windowField.get(null));
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating",TypedArray.class);
            method.setAccessible(true);
            status = (boolean)method.invoke(null,typedArray);
            method.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }
    private Dialog loadingDialog = null;



    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        // Dropping the reference makes the next showLoadingDialog build a fresh dialog instead of
        // reusing the cancelled one.
        loadingDialog = null;
    }

    @Override
    public Resources getResources() {
        // Rescales density on every resource request so that 375 design units span the screen
        // width, matching getSizeInDp and isBaseOnWidth.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 375, true);
        return super.getResources();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // O只针对透明主题的activity来禁止方向修改
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            // Must run before super.onCreate so the framework already sees the unspecified
            // orientation during its own creation steps.
            if( checkTranslucentOrFloating() ){
                resetScreenOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    public void setToolbarTitle(String title) {
        // The current layout must contain toolbar_title; otherwise findViewById returns null and
        // setText throws.
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);
    }

    /**
     * Keeps the first startKeepCount and last endKeepCount characters and puts one star for each
     * character in between: "13812345678" with 3 and 4 gives "138****5678". Null, empty or
     * too-short input yields "". A length exactly equal to the two counts comes back unchanged.
     */
    protected String maskString(String input, int startKeepCount, int endKeepCount) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        if (input.length() < startKeepCount + endKeepCount) {
            return "";
        }
        StringBuilder sb = new StringBuilder(input);
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < input.length() - endKeepCount - startKeepCount; i++) {
            stars.append("*");
        }
        return sb.replace(startKeepCount, input.length() - endKeepCount, stars.toString()).toString();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The units manager is a process-wide singleton, so this disables dp, keeps sp and selects
        // millimetre subunits for the whole app. It runs before inflation so the layout is
        // measured with these units.
        AutoSizeConfig.getInstance().getUnitsManager().setSupportDP(false)
                .setSupportSP(true)
                .setSupportSubunits(Subunits.MM);
        super.setContentView(layoutResID);
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, null);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }


}
