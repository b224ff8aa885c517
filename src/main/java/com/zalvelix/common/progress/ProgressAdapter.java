/*
 * Turns raw progress calls into start, throttled update and finish callbacks. onStart runs once
 * before anything else. onUpdate fires when intervalMillis has passed or the transfer is complete,
 * and reports speed in bytes per millisecond since the previous update. onFinish fires on each
 * call that reports completion.
 */
package com.zalvelix.common.progress;

public abstract class ProgressAdapter implements ProgressListener{

    /**
     * 刷新时间
     */
    long lastTime = 0;
    /**
     * 刷新数据大小
     */
    long lastBytes = 0;
    /**
     * 刷新间隔
     */
    int intervalMillis = 100;

    boolean started;

    public void onStart(long totalBytes) {}

    public abstract void onUpdate(long bytesRead, long totalBytes, float progress, float speed);

    public void onFinish() {}

    @Override
    public final void onProgress(long bytesRead, long totalBytes, float progress) {
        if (!started) {
            onStart(totalBytes);
            started = true;
        }

        // All three values at -1 mean the total is unknown; this call is forwarded at once with
        // speed -1 and is never throttled.
        if (bytesRead == -1 && totalBytes == -1 && progress == -1) {
            onUpdate(-1, -1, -1, -1);
        } else {
            long currentTime = System.currentTimeMillis();
            long time = currentTime - lastTime;
            // Zero elapsed time is counted as 1 ms to avoid dividing by zero. For example, 50,000
            // new bytes over 100 ms gives a long division result of 500.
            long lastMillis = time == 0 ? time + 1 : time;
            if (time >= intervalMillis || bytesRead == totalBytes || progress >= 1f) {
                onUpdate(bytesRead, totalBytes, progress, (bytesRead - lastBytes) / lastMillis);
                lastTime = System.currentTimeMillis();
                lastBytes = bytesRead;
            }
            if (bytesRead == totalBytes || progress >= 1) {
                onFinish();
            }
        }
    }

}
