/*
 * Wraps an InputStream and reports to a listener after each read. Each report carries the bytes
 * read so far, the total, and their fraction. A negative content length means the total is
 * unknown, so each read reports -1 for all three values instead. Closing passes through to the
 * source.
 */
package com.zalvelix.common.progress;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {

    private final InputStream source;
    private final ProgressListener listener;
    private long totalBytes;
    private long bytesRead;

    ProgressInputStream(InputStream source, ProgressListener listener, long contentLength) {
        this.source = source;
        this.listener = listener;
        this.totalBytes = contentLength;
    }


    @Override
    public void close() throws IOException {
        if (source != null) {
            source.close();
        }
    }

    @Override
    public int read() throws IOException {
        int read = source.read();
        if (totalBytes < 0) {
            listener.onProgress(-1, -1, -1f);
        } else if (read >= 0) {
            bytesRead += 1;
            listener.onProgress(bytesRead, totalBytes, bytesRead * 1f / totalBytes);
        }
        return read;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int read = source.read(buffer, byteOffset, byteCount);
        if (totalBytes < 0) {
            listener.onProgress(-1, -1, -1f);
        } else if (read >= 0) {
            bytesRead += read;
            // For example, 4096 bytes read of 16384 gives a progress of 0.25.
            listener.onProgress(bytesRead, totalBytes, bytesRead * 1f / totalBytes);
        }
        return read;
    }
}
