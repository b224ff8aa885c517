/*
 * Starts a single-file upload and returns at once. It builds a POST request with a null body, a
 * new task with a fresh UUID and one Part, then runs MultipartUploadTask on a new thread. The Part
 * points at the task but is never added to the task's parts list.
 */
package com.android.api.upload;

import android.content.Context;

import com.android.api.upload.http.multipart.MultipartTransferListener;
import com.android.api.upload.http.multipart.MultipartUploadTask;

/**
 * 上传启动类
 */
public class UploadLauncher {

    /**
     * 上传单个文件，每个上传任务只有一个文件
     */
    public static void upload(Context context,String url, String path, String fileName,MultipartTransferListener listener){

        RequestExecutor executor = new RequestExecutor();

        HttpRequest2 request = executor.createRequest(url, null);

        AbstractUploadTask resource = new AbstractUploadTask();

        Part part = new Part(resource, path, fileName);

        executor.execute(new MultipartUploadTask(context,request, part,listener));
    }
}
