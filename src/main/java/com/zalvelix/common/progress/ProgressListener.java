package com.zalvelix.common.progress;

/**
 * 下载进度监听
 */
interface ProgressListener {

    /**
     * 在读取响应流的线程中回调，请不要执行耗时操作
     */
    void onProgress(long bytesRead, long totalBytes, float progress);
}
