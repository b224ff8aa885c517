/*
 * Lets the user preview a text size on a FontResizeView and saves it for the next launch. onCreate
 * reads the stored size, using the widget's current size as the default, and each change updates
 * the preview and currentTextSize. Leaving by the back key or the toolbar back button goes through
 * showExitConfirmDialog: an unchanged size just finishes, while a changed one asks for
 * confirmation, then stores the value, starts SplashActivity and exits the app.
 */
package com.galvenex.xyzw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.AppManager;
import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.zalvelix.common.ui.widget.FontResizeView;
import com.zalvelix.common.utils.StatusBarUtils;

public class SetTextSizeActivity extends BaseActivity {
    public static String prefsName = "TextSizeInfo";//字体偏好连接文件
    public static String textSizeKey = "textSIze";//字体大小key
    @BindView(R.id.text_view)
    TextView textView;
    @BindView(R.id.font_resize_view)
    FontResizeView fontResizeView;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    APSharedPreferences preferences;
    /**
     * Value loaded at start; comparing currentTextSize against it decides whether leaving needs
     * confirmation.
     */
    private float originalTextSize;
    private float currentTextSize;

    private void showExitConfirmDialog() {
        // Both values start equal, so the dialog appears only after the font change listener has
        // recorded a different size.
        if (currentTextSize == originalTextSize) {
            finish();
            return;
        }
        CommonConfirmDialog confirmDialog = new CommonConfirmDialog(this);
        confirmDialog.setMessage("新的字体大小需要重启软件才能生效");
        confirmDialog.setNegativeText(getString(R.string.cancel));
        confirmDialog.setPositiveText(getString(R.string.queding));
        confirmDialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                // The value is committed before the restart and exit below; choosing cancel keeps
                // the user on this screen with nothing saved.
                preferences.putFloat(textSizeKey, currentTextSize);
                preferences.commit();
                confirmDialog.dismiss();
                startActivity(new Intent(SetTextSizeActivity.this, SplashActivity.class));
                AppManager.getInstance().exitApp(getApplicationContext());
            }
        });
        confirmDialog.show();
    }

    @OnClick({R.id.toolbar_back})
    public void exit() {
        showExitConfirmDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_textsize);
        StatusBarUtils.setTranslucent(this);
        ButterKnife.bind(this);
        preferences = SharedPreferencesManager.getInstance(this, prefsName);

        toolbar.setBackgroundResource(R.color.ixy_common_transparent);
        toolbarTitle.setVisibility(View.GONE);


        // Each change resizes the preview and records the size that leaving would save.
        fontResizeView.setOnFontChangeListener(new FontResizeView.OnFontChangeListener() {
            @Override
            public void onFontChange(float fontSize) {
                textView.setTextSize(fontSize);
                currentTextSize = fontSize;
            }
        });
        // With no stored value, the widget's current size is the default, so a first visit with no
        // change exits without a dialog.
        originalTextSize = preferences.getFloat(textSizeKey, fontResizeView.getFontSize());
        currentTextSize = originalTextSize;
        fontResizeView.setFontSize(originalTextSize);
        textView.setTextSize(currentTextSize);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here so it always goes through the confirm check instead of closing
            // the screen directly.
            case KeyEvent.KEYCODE_BACK:
                showExitConfirmDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
