package com.obvalin.teatalk.cache.image;

import com.obvalin.teatalk.cache.cacheworker.ImageCacheConfig;

/**
 * The avatar of an IM user (or public account): user id and the avatar's key (its crc or version). The
 * cache keys change with the key, so a new avatar is fetched once its key changes.
 */
public class ImageDataRCS extends ImageData {

    public ImageDataRCS(long targetId, String imageKey, ImageLoaderDelegate delegate, int defaultResId,
            boolean blur, boolean round) {
        this.targetId = targetId;
        this.targetkey = String.valueOf(targetId);
        this.imageId = imageKey;
        this.imageView = delegate;
        this.defaultResId = defaultResId;
        this.blur = blur;
        this.isround = round;
        this.cacheType = ImageCacheConfig.CACHE_TYPE_RCS;
        if (imageKey != null && imageKey.length() > 0) {
            this.fileName = targetId + "_" + imageKey;
            this.cacheKey = fileName + (round ? "_r" : "");
        }
    }

    public long getTargetId() {
        return targetId;
    }

    public String getImageKey() {
        return imageId;
    }
}
