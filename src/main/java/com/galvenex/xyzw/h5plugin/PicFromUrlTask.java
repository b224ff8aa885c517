/*
 * Downloads the image at url as a file through Glide, encodes it as base64 and replies with
 * respCode 0 and the data in pic. Any failure replies with respCode 1001 and the exception text in
 * pic, so the page checks respCode before using pic.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.bumptech.glide.Glide;
import com.galvenex.xyzw.utils.AppUtils;

import java.io.File;

class PicFromUrlTask implements Runnable {
    /**
     * Kept only for access to the handler's logger.
     */
    final PicFromUrlHandler outer;
    final H5Event event;
    final String url;
    final H5BridgeContext context;

    PicFromUrlTask(PicFromUrlHandler outer, H5Event event, String url, H5BridgeContext context) {
        this.outer = outer;
        this.event = event;
        this.url = url;
        this.context = context;
    }

    public void run() {
        try {
            // submit().get() blocks until the download finishes, so this has to run off the main
            // thread, as the handler arranges through the thread pool.
            File file =
                    Glide.with(event.getActivity().getApplicationContext())
                            .asFile()
                            .load(url)
                            .submit()
                            .get();
            // Encoded only after the download completes; an exception at any step goes to the 1001
            // reply.
            String base64 = AppUtils.fileToBase64(file);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("respCode", "0");
            jsonObject.put("pic", base64);
            context.sendBridgeResult(jsonObject);
            outer.logger.debug("H5JSApi", jsonObject.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pic", e.toString());
            jsonObject.put("respCode", "1001");
            context.sendBridgeResult(jsonObject);
        }
    }
}
