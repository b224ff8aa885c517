// Stand-in for the mPaaS ShareService over the WeChat SDK: target 8 shares to a WeChat chat, 16 to the
// WeChat timeline. Outcomes go to the ShareActionListener: sent, or ShareException 40501 (WeChat not
// installed) / 1003 (the request was not sent).
package com.alipay.mobile.framework.service;

import android.content.Context;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareService {
    public static final int SHARE_TYPE_WEIXIN = 8;
    public static final int SHARE_TYPE_WEIXIN_TIMELINE = 16;

    public interface ShareActionListener {
        void onComplete(int target);

        void onException(int target, ShareException e);
    }

    private IWXAPI weixin;
    private ShareActionListener listener;

    public void initWeixin(String appId, String appSecret) {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        weixin = WXAPIFactory.createWXAPI(context, appId, true);
        weixin.registerApp(appId);
    }

    public void setShareActionListener(ShareActionListener listener) {
        this.listener = listener;
    }

    public void silentShare(ShareContent content, int target, String bizType) {
        if (target != SHARE_TYPE_WEIXIN && target != SHARE_TYPE_WEIXIN_TIMELINE) {
            fail(target, 1003, "unsupported share target " + target);
            return;
        }
        if (weixin == null || !weixin.isWXAppInstalled()) {
            fail(target, 40501, "WeChat is not installed");
            return;
        }
        WXMediaMessage message = new WXMediaMessage();
        if ("image".equals(content.getContentType())) {
            message.mediaObject = new WXImageObject(content.getImage());
        } else if ("url".equals(content.getContentType())) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = content.getUrl();
            message.mediaObject = page;
            if (content.getImage() != null) message.thumbData = content.getImage();
        } else {
            WXTextObject text = new WXTextObject();
            text.text = content.getContent();
            message.mediaObject = text;
        }
        message.title = content.getTitle();
        message.description = content.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = bizType + System.currentTimeMillis();
        req.message = message;
        req.scene = target == SHARE_TYPE_WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (weixin.sendReq(req)) {
            if (listener != null) listener.onComplete(target);
        } else {
            fail(target, 1003, "WeChat did not take the request");
        }
    }

    private void fail(int target, int code, String message) {
        if (listener != null) listener.onException(target, new ShareException(code, message));
    }
}
