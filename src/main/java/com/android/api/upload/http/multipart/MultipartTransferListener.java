package com.android.api.upload.http.multipart;

import com.android.api.upload.Part;
import com.android.api.upload.http.ConnectionListener;

/**
 * 上传接口
 */

public interface MultipartTransferListener extends ConnectionListener {

    /**
     * Called only after an HTTP 200. The second argument is the whole response body as a string.
     */
    void onTransferred(Part part, String url);

    void onTransError(Part part);

    void onTransProgress(String uuid);

    void onTransStart(String uuid);
}
