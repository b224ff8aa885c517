/*
 * Decorates an OkHttp ResponseBody, passing through its length and type. When a listener is set,
 * the body's bytes are served through a ProgressInputStream so that reads report progress.
 * source() builds a new buffered wrapper on every call and keeps only the latest one.
 */
package com.zalvelix.common.progress;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private BufferedSource bufferedSource;
    private final ProgressListener listener;

    ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public void close() {
        // The delegate is always closed; of the wrappers, only the latest one is closed.
        if (bufferedSource != null){
            try {
                bufferedSource.close();
            } catch (Exception e) {
                // A failure closing the wrapper is only logged so the delegate below is still
                // closed.
                e.printStackTrace();
            }
        }
        delegate.close();
    }

    @Override
    public long contentLength() {
        // contentLength : 响应内容的大小（字节）
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        // contentType : 响应内容类型（charset等）
        return delegate.contentType();
    }

    @Override
    public BufferedSource source() {
        if (listener == null) return delegate.source();
        // When the delegate reports -1 for an unknown length, the stream switches to its
        // unknown-total mode and reports -1 for every value.
        return bufferedSource = Okio.buffer(Okio.source(new ProgressInputStream(delegate.source().inputStream(), listener, contentLength())));
    }
}
