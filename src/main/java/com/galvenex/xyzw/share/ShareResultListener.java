/*
 * Adapts ShareService callbacks into the two-method ShareCallback and turns the service's status
 * codes into user-facing messages. onComplete reports success; onException keeps the status code,
 * gives short texts for cancel and not-installed, appends code and exception message for auth and
 * share failures, and uses a generic text otherwise.
 */
package com.galvenex.xyzw.share;

import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.service.ShareService;
import com.galvenex.xyzw.utils.AppLogger;

public class ShareResultListener implements ShareService.ShareActionListener {

    public interface ShareCallback {
        void onSuccess();
        void onFailed(int statusCode, String msg);
    }

    /**
     * Must be non-null, as both callbacks dereference it without a check.
     */
    private ShareCallback callback;

    public ShareResultListener(ShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(int target) {
        AppLogger.debug("分享 onComplete: " + target);
        callback.onSuccess();
    }

    @Override
    public void onException(int target, ShareException e) {
        AppLogger.debug("分享 onException: " + e.getStatusCode() + ", " + e.getMessage());
        String msg = null;
        int statusCode = e.getStatusCode();
        switch (statusCode) {
            //用户取消分享
            case 1001:
                msg = "用户取消";
                break;
            //指定渠道未安装
            case 40501:
                msg = "应用未安装";
                break;
            //指定渠道认证失败
            case 1002:
                msg = "认证失败\n" + statusCode + ", " + e.getMessage();
                break;
            //分享失败
            case 1003:
                msg = "分享失败\n" + statusCode + ", " + e.getMessage();
                break;
            //其他未知分享错误
            default:
                msg = "分享失败";
                break;
        }
        // The status code passes on unchanged, e.g. 40501 reaches ShareActivity, which ignores it
        // and finishes with 302 and the not-installed text.
        callback.onFailed(statusCode, msg);
    }
}
