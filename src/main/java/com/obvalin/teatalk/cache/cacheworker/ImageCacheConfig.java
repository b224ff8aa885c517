/*
 * Concrete image cache configuration that maps cache types to avatar subdirectories under the RCS
 * root and holds the large image size and thumbnail byte limit, starting from the base class
 * defaults.
 */
package com.obvalin.teatalk.cache.cacheworker;

import com.obvalin.teatalk.cache.image.AbsImageParamsConfig;
import com.obvalin.teatalk.config.DirectoryBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageCacheConfig extends AbsImageParamsConfig
{
    // for cache type
    public static final int               CACHE_TYPE_SYS          = 0;
    /**
     * Cache type values are the keys of dirMap; a type not put in the constructor maps to null.
     */
    public static final int               CACHE_TYPE_RCS          = 1;
    public static final int               CACHE_TYPE_HTTP_REQUEST = 11;

    private Map<Integer, String>          dirMap;
    private int                           mImageWidth             = DEFAULT_MAX_IMAGE_WIDTH, mImageHeight = DEFAULT_MAX_IMAGE_HEIGHT;
    /**
     * No setter exists here, so the thumbnail limit stays at the 70 KB default.
     */
    private int                           mMaxThumbnailBytes      = DEFAULT_MAX_THUMBNAIL_BYTES;
    private String                        cacheRootPath           = DirectoryBuilder.RCS_ROOT;

    public ImageCacheConfig()
    {
        dirMap = new HashMap<Integer, String>();
        // Each value is wrapped in separators so it can sit between a root path and a file name;
        // SYS and HTTP_REQUEST share the avatar directory.
        dirMap.put(CACHE_TYPE_SYS, File.separator + "avatar" + File.separator);
        dirMap.put(CACHE_TYPE_RCS, File.separator + DirectoryBuilder.AVATAR_THUMB + File.separator);
        dirMap.put(CACHE_TYPE_HTTP_REQUEST, File.separator + "avatar" + File.separator);
    }
    
    

    @Override
    public String getCacheRootPath()
    {
        return cacheRootPath;
    }

    @Override
    public Map<Integer, String> getDirMap()
    {
        return dirMap;
    }

    @Override
    public int getImageHeight()
    {
        return this.mImageHeight;
    }

    @Override
    public int getImageWidth()
    {
        return this.mImageWidth;
    }

    @Override
    public int getThumbnailMaxBytes()
    {
        return this.mMaxThumbnailBytes;
    }

    @Override
    public void setImageHeight(int height)
    {
        this.mImageHeight = height;
    }

    @Override
    public void setImageWidth(int width)
    {
        this.mImageWidth = width;
    }

}
