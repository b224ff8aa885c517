/*
 * Shows a fixed web address and copies that same address to the clipboard as plain text when the
 * copy view is tapped; the back view closes the screen. The address is written out separately in
 * onCreate and in copyUrl, so both must change together.
 */
package com.galvenex.xyzw.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvenex.xyzw.BaseActivity;
import com.galvenex.xyzw.R;
import com.zalvelix.common.utils.ToastUtils2;

public class LegalAuthActivity extends BaseActivity {
    @BindView(R.id.toolbar_back)
    ImageView toolbarBack;
    @BindView(R.id.web_url)
    TextView webUrl;
    /**
     * Both clipboard fields are assigned anew on each copyUrl call and are used nowhere else.
     */
    private ClipData clipData;
    private ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_auth);
        ButterKnife.bind(this);
        setToolbarTitle("法人账户申诉");
        webUrl.setText("https://oauth.hubei.gov.cn:8443/hbyzw/zwfw/personInfo/accountAppeal.jsp");
    }

    @OnClick(R.id.toolbar_back)
    public void exit(){
        finish();
    }
    @OnClick(R.id.copy_url)
    public void copyUrl(){
        clipboardManager =(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // "webUrl" is the clip's descriptive label; the copied text is the address that follows.
        clipData = ClipData.newPlainText("webUrl","https://oauth.hubei.gov.cn:8443/hbyzw/zwfw/personInfo/accountAppeal.jsp");
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils2.showShort("复制成功！");
    }



}
