package com.obvalin.teatalk.cache.image;

import android.graphics.Bitmap;

/** Receives a loaded image (or the default one) for the cache key it asked for. */
public interface ImageLoaderDelegate {
    void OnImage(String cacheKey, Bitmap bitmap);
}
