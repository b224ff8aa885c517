package com.obvalin.teatalk.cache.image;

/** Gives the worker that fetches an image missing from the caches. */
public interface ImageCacheFactory {
    CacheWorker getWorker(ImageData imageData);
}
