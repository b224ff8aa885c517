/*
 * Receives WeChat SDK callbacks for the app and turns them into app events. onCreate builds an
 * IWXAPI from the configured app id and passes the launching intent to handleIntent, with this
 * activity as the handler. onNewIntent does the same for any later intent. Requests are ignored.
 * Each response goes to onResp, which maps the SDK error code to a localized message and an event
 * code and posts them as a WXEntryEvent on the default EventBus.
 */
package com.galvenex.xyzw.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.shareassist.DefaultWXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.model.WXEntryEvent;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends DefaultWXEntryActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must be assigned here before any intent is handled, because onNewIntent calls it
        // without a null check.
        api = WXAPIFactory.createWXAPI(this, GalveNexZhengWuConstant.WX_APP_ID, false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent rather
        // than the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 301: success, 302: any other result
        int eventCode = 302;
        String message;

        // For example, ERR_OK gives 301 with the success string, while ERR_USER_CANCEL gives 302
        // with the cancel string. Any code not listed gives 302 with the unknown string.
        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                message = getResources().getString(R.string.errcode_success);
                eventCode  = 301;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                message = getResources().getString(R.string.errcode_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                message = getResources().getString(R.string.errcode_deny);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                message = getResources().getString(R.string.errcode_unsupported);
                break;
            default:
                message = getResources().getString(R.string.errcode_unknown);
                break;
        }

        // Subscribers can tell success from every other outcome only by the event code 301, since
        // each failure case shares 302.
        EventBus.getDefault().post(new WXEntryEvent(eventCode, message));
    }
}
