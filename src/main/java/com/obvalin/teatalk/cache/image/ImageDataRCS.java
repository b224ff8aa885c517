package com.obvalin.teatalk.cache.image;

import com.obvalin.teatalk.cache.cacheworker.ImageCacheConfig;

/**
 * The avatar of an IM user (or public account): user id and the avatar's key (its crc or version). The
 * cache keys change with the key, so a new avatar is fetched once its key changes.
 */
public class ImageDataRCS extends ImageData {

    /**
     * sizeOrDefaultResId: the facades' portrait calls (Contacts, Publics) pass a size here, the enterprise one a
     * default image's resource id; only a resource id (its package byte set) is shown as the default.
     */
    public ImageDataRCS(long targetId, String imageKey, ImageLoaderDelegate delegate, int sizeOrDefaultResId,
            boolean blur, boolean round) {
        this.targetId = targetId;
        this.targetkey = String.valueOf(targetId);
        this.imageId = imageKey;
        this.imageView = delegate;
        this.defaultResId = (sizeOrDefaultResId >>> 24) != 0 ? sizeOrDefaultResId : 0;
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
