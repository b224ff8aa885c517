package com.obvalin.teatalk.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.obvalin.enterprise.addin.log.Trace;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The memory cache (an LRU of an eighth of the heap) and the disk cache (ICSDiskLruCache, .png files
 * under the config's root path, one folder per cache type) of ImageWorker.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mMemoryCache;
    private ICSDiskLruCache mDiskCache;

    public ImageCache(Context context, AbsImageParamsConfig params) {
        int size = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        try {
            mDiskCache = ICSDiskLruCache.open(new File(params.getCacheRootPath()), context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /** Stores bitmap as the disk file fileName of cacheType (targetKey only names it in the trace). */
    public void addBitmapToCache(String targetKey, String fileName, int cacheType, Bitmap bitmap) {
        if (mDiskCache == null || fileName == null || bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            ICSDiskLruCache.Editor editor = mDiskCache.edit(fileName, cacheType);
            File file = editor.getFile();
            if (file == null) {
                return;
            }
            file.getParentFile().mkdirs();
            out = editor.newOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Trace.T(targetKey, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ICSDiskLruCache.closeQuietly(out);
        }
    }

    public Bitmap getBitmapFromDiskCache(String fileName, int cacheType) {
        if (mDiskCache == null || fileName == null) {
            return null;
        }
        File file = mDiskCache.edit(fileName, cacheType).getFile();
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void clearCaches() {
        mMemoryCache.evictAll();
    }
}
