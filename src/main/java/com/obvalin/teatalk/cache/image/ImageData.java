package com.obvalin.teatalk.cache.image;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A request for one image: the key of its memory cache entry, the file and folder type of its disk
 * cache entry, who gets it, and the default image shown until it is there.
 */
public class ImageData {
    public String cacheKey;
    public int cacheType;
    public String fileName;
    public int defaultResId;
    public boolean isround;
    public boolean blur;

    /** The user (target) whose image this is, its key as a string, and the image's id on the server. */
    public long targetId;
    public String targetkey;
    public String imageId;

    protected ImageLoaderDelegate imageView;
    protected ArrayList<WeakReference<ImageLoaderDelegate>> callbackViews;

    public String getCacheKey() {
        return cacheKey;
    }

    public boolean isEmptyCacheKey() {
        return cacheKey == null || cacheKey.length() == 0;
    }

    /** Default images are cached once per resource and shape. */
    public String getDefaultCacheKey() {
        return "default_" + defaultResId + (isround ? "_r" : "");
    }

    public int getCacheType() {
        return cacheType;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isBlur() {
        return blur;
    }

    public ImageLoaderDelegate getImageView() {
        return imageView;
    }

    public ArrayList<WeakReference<ImageLoaderDelegate>> getCallbackViews() {
        return callbackViews;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageData && cacheKey != null && cacheKey.equals(((ImageData) o).cacheKey);
    }

    @Override
    public int hashCode() {
        return cacheKey == null ? 0 : cacheKey.hashCode();
    }
}
