/*
 * Loads images for ImageLoaderDelegate targets in three stages: a memory-cache lookup on a shared
 * pool of 8 threads, then one disk thread, then 4 download threads that share one queue. loadImage
 * shows the default image on a memory miss and hands the ImageData to the disk thread. A disk miss
 * moves the item to the download queue, where a factory worker fetches the bitmap and the caches
 * are filled. Results reach delegates through safeSetImage, which routes setImage onto the
 * application handler's thread. The queues and threads are static and are created once, by the
 * first constructor, so every thread is bound to that first instance's cache and default-bitmap
 * table.
 */
package com.obvalin.teatalk.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.Contacts;

import app.bitmaps.BitmapUtils;
import app.core.common.util.files.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses enter the pipeline through the protected constructor, which builds a fresh ImageCache
 * and starts the shared threads if none exist yet.
 */
public abstract class ImageWorker
{

    public final static String TAG = "ImageWorker";

    private static final int FADE_IN_TIME = 200;

    protected boolean mFadeInBitmap = true;
    /**
     * Holds the cache keys that are waiting for or being handled by a download thread; guarded by
     * synchronizing on this list, it keeps one key from being downloaded twice at once.
     */
    private ArrayList<String> recordDownloadQueueKey = new ArrayList<String>();
    private Handler handler = new Handler(Looper.getMainLooper());
    protected ImageCache mImageCache;

    protected Context mContext;
    protected Bitmap mLoadingBitmap;

    /**
     * Decoded, possibly rounded default images keyed by getDefaultCacheKey, so each default
     * resource is decoded once per key and then reused.
     */
    private final Hashtable<String, Bitmap> loadingBitmaps = new Hashtable<String, Bitmap>();

    /**
     * One bound shared by both queues: at this size the download queue refuses new items, while
     * the disk queue drops its oldest entry.
     */
    private final static int QUEUE_LENGTH = 60;
    /**
     * Number of download threads, all taking from the one download queue.
     */
    private final static int LENGTH = 4;
    /**
     * Static, so every ImageWorker feeds the same single disk thread and the same download queue.
     */
    private static LoadImageThread diskThread;
    private static LinkedBlockingQueue<ImageData> downloadQueue;
    private static ImageHandlerThread[] downloadThreads;

    /**
     * Consumer of the download queue: for each item it asks the factory for a worker, stores the
     * fetched bitmap and delivers it to the item's delegates.
     */
    public class ImageHandlerThread extends Thread
    {
        private BlockingQueue<ImageData> iamgeQueue;
        private ImageCacheFactory factory;

        public ImageHandlerThread(BlockingQueue<ImageData> iamgeQueue,
                ImageCacheFactory factory) {
            super("ImageHandlerThread");
            this.iamgeQueue = iamgeQueue;
            this.factory = factory;
        }

        @Override
        public void run() {
            // 线程无限循环
            while (true) {
                // Every exception, including InterruptedException, is caught inside the loop, so
                // the thread keeps serving the queue and never ends.
                try {
                    // 在队列中取出要下载的文件对象
                    ImageData imageData = iamgeQueue.take();
                    try {
                        Trace.F("ImageHandlerThread " + imageData.cacheKey);
                        if (imageData != null) {
                            if (!StringUtils.isEmpty(imageData.cacheKey)) {
                                // 获取最新图片
                                Bitmap bitmap = factory.getWorker(imageData).doWork();
                                if (bitmap != null) {
                                    Trace.F("ImageHandlerThread 1" + imageData.cacheKey);
                                    // addBitmapToCache receives the bitmap before rounding; only
                                    // the memory-cache copy is rounded, which matches the disk
                                    // thread rounding after it reads back.
                                    mImageCache.addBitmapToCache(
                                            imageData.targetkey,
                                            imageData.fileName,
                                            imageData.cacheType,
                                            bitmap);
                                    if (imageData.cacheKey != null) {
                                        imageData.isBlur();
                                        if (imageData.isround) {
                                            bitmap = BitmapUtils.toRoundedCorners(bitmap,
                                                    Contacts.gPortraitRoundCorner);
                                        }
                                        mImageCache.addBitmapToMemCache(
                                                imageData.getCacheKey(), bitmap);

                                        // 设置ImageView的图像
                                        safeSetImage(imageData, bitmap);
                                    }
                                }
                            }
                        }
                    } finally {
                        // The key is released whether the download produced a bitmap, none or an
                        // exception, so a later request for the same key can try again.
                        removeRecord(imageData);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Admits an item only if its cache key is not already recorded and fewer than 60 items are
     * waiting; otherwise it is dropped with only a trace. Example: with 60 items queued, a 61st is
     * discarded, whereas the disk queue would discard its oldest item instead.
     */
    private void putInDownLoadQueue(ImageData imageData)
    {
        synchronized (recordDownloadQueueKey)
        {
            if (!recordDownloadQueueKey.contains(imageData.getCacheKey())
                    && downloadQueue.size() < QUEUE_LENGTH)
            {
                // 添加请求记录
                Trace.F("1 " + imageData.getCacheKey());
                recordDownloadQueueKey.add(imageData.getCacheKey());
                // The download queue has no capacity limit, so put does not block here while the
                // record lock is held.
                if (!downloadQueue.contains(imageData))
                {
                    try
                    {
                        Trace.F("2 " + imageData.getCacheKey());
                        downloadQueue.put(imageData);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            } else
            {
                Trace.F("3 " + imageData.getCacheKey());
            }
        }
    }

    /**
     * Called by a download thread once it finishes an item, freeing that key for later requests.
     */
    private void removeRecord(ImageData imageData)
    {
        synchronized (recordDownloadQueueKey)
        {
            recordDownloadQueueKey.remove(imageData.getCacheKey());
        }
    }

    /**
     * Calls setImage directly when already on the application handler's looper thread, and
     * otherwise posts it to that handler, so delegates run on that thread.
     */
    private void safeSetImage(final ImageData imageData, final Bitmap bitmap)
    {
        if (Thread.currentThread() == RCSAppContext.getInstance().mHandler
                .getLooper().getThread())
        {
            // 主线程中，则直接设置Image
            setImage(imageData, bitmap);
        } else
        {
            // 子线程中,则把设置Image任务交给主线程
            RCSAppContext.getInstance().mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setImage(imageData, bitmap);
                }
            });
        }
    }

    /**
     * Does nothing unless defaultResId is positive. The default is rounded before it is stored, so
     * later hits reuse the rounded bitmap without redoing the work.
     */
    private void setDefaultImage(ImageData data)
    {

        if (data.defaultResId > 0)
        {
            String defCacheKey = data.getDefaultCacheKey();
            if (!loadingBitmaps.containsKey(defCacheKey))
            {
                Bitmap bitmap = BitmapFactory.decodeResource(
                        mContext.getResources(), data.defaultResId);
                if (bitmap != null)
                {
                    data.isBlur();
                    if (data.isround)
                    {
                        bitmap = BitmapUtils.toRoundedCorners(bitmap,
                                Contacts.gPortraitRoundCorner);
                    }
                    loadingBitmaps.put(defCacheKey, bitmap);
                    // 设置 图片
                    safeSetImage(data, bitmap);
                }
            } else
            {
                // 已缓存的默认图片
                Bitmap bitmap = loadingBitmaps.get(defCacheKey);
                // 设置 图片
                safeSetImage(data, bitmap);
            }
        }
    }

    /**
     * 将图片回调给ImageView及其他回调对象
     */
    private void setImage(ImageData imageData, final Bitmap bitmap)
    {
        // The primary delegate is notified first, then each weakly held callback whose referent is
        // still alive; collected references are skipped but not removed.
        final ImageLoaderDelegate imageView = imageData.getImageView();
        if (imageView != null)
        {
            imageView.OnImage(imageData.getCacheKey(), bitmap);
        }
        ArrayList<WeakReference<ImageLoaderDelegate>> callbackViews = imageData.getCallbackViews();
        if (callbackViews != null)
        {
            for (WeakReference<ImageLoaderDelegate> v : callbackViews)
            {
                ImageLoaderDelegate view = v.get();
                if (view != null)
                    view.OnImage(imageData.getCacheKey(), bitmap);
            }
        }
    }

    /**
     * Clears only this instance's ImageCache; the shared threads and queues keep running.
     */
    public void closeCache()
    {
        if (mImageCache != null)
        {
            mImageCache.clearCaches();
        }
    }

    public ImageCache getImageCache()
    {
        return this.mImageCache;
    }

    // 本地图片队列
    private class LoadImageThread extends Thread
    {
        /**
         * Holds the item currently being processed; each take overwrites it.
         */
        private ImageData imageData;

        private LinkedBlockingQueue<ImageData> diskImageQueue = new LinkedBlockingQueue<ImageData>();

        public LoadImageThread()
        {

        }

        /**
         * When 60 items are waiting it discards the oldest so the newest request is kept. Example:
         * with 60 queued, poll removes the head and put appends the new item, leaving 60.
         */
        public void put(ImageData imageData)
        {
            try
            {
                if (diskImageQueue.size() >= QUEUE_LENGTH)
                {
                    diskImageQueue.poll();
                }
                Trace.F("add callback :" + imageData.getCacheKey() + ": "
                        + imageData.getFileName());
                diskImageQueue.put(imageData);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void run()
        {
            while (true)
            {
                try
                {
                    // 从本地图片队列取出图片对象，并从磁盘缓存读取相应图片
                    imageData = diskImageQueue.take();
                    int cacheType = imageData.getCacheType();
                    Bitmap bitmap = mImageCache.getBitmapFromDiskCache(
                            imageData.getFileName(), cacheType);
                    if (bitmap != null)
                    {
                        // 加载成功
                        Trace.F("exist :" + imageData.getCacheKey());
                        imageData.isBlur();
                        if (imageData.isround)
                        {
                            bitmap = BitmapUtils.toRoundedCorners(bitmap,
                                    Contacts.gPortraitRoundCorner);
                        }
                        mImageCache.addBitmapToMemCache(
                                imageData.getCacheKey(), bitmap);

                    } else
                    {// 如果缓存加载失败,加载默认图,并对默认图做缓存处理
                        // On a disk miss the default is shown here only if it was not cached yet;
                        // a default that was already cached has already been shown by loadImage
                        // through setDefaultImage.
                        if (imageData.defaultResId > 0)
                        {
                            String defCacheKey = imageData.getDefaultCacheKey();
                            if (!loadingBitmaps.containsKey(defCacheKey))
                            {
                                Bitmap defaultBitmap = BitmapFactory.decodeResource(
                                        mContext.getResources(),
                                        imageData.defaultResId);
                                if (defaultBitmap != null)
                                {
                                    imageData.isBlur();

                                    if (imageData.isround)
                                    {
                                        defaultBitmap = BitmapUtils
                                                .toRoundedCorners(
                                                        defaultBitmap,
                                                        Contacts.gPortraitRoundCorner);
                                    }
                                    loadingBitmaps.put(defCacheKey, defaultBitmap);

                                    // 设置 图片
                                    safeSetImage(imageData, defaultBitmap);
                                }
                            }
                        }
                    }

                    // bitmap stays null after a disk miss even when a default was shown, so that
                    // case falls through to the download queue.
                    if (bitmap != null)
                    {
                        safeSetImage(imageData, bitmap);
                        // Pauses the single disk thread for 75 ms after each hit, before the
                        // avatar check and the next take.
                        Thread.sleep(75);
                        try
                        {
                            // Sends an avatar thumbnail request only when the settings manager and
                            // its avatar index both exist and the index holds 0 for imageId, which
                            // is also the value returned when the id is missing; any exception
                            // here is swallowed so the loop continues.
                            if (RCSAppContext.getInstance().getSettingManager() != null
                                    && RCSAppContext.getInstance()
                                            .getSettingManager()
                                            .getAvatarIndex() != null
                                    && RCSAppContext.getInstance()
                                            .getSettingManager()
                                            .getAvatarIndex()
                                            .getIntValue(imageData.imageId, 0) == 0)
                            {
                                Trace.F("ffff");
                                RCSAppContext
                                        .getInstance()
                                        .getAidlManager()
                                        .sendCinMessage(
                                                CardBroker
                                                        .getAvatarThumb(
                                                                imageData.targetId,
                                                                imageData.imageId));
                            }
                        } catch (Exception e)
                        {
                        }
                    }
                    else
                    {
                        Trace.F("not exist: " + imageData.getCacheKey());
                        // Items with an empty cache key are never queued for download.
                        if (!TextUtils.isEmpty(imageData.getCacheKey()))
                        {
                            // 添加到下载队列
                            putInDownLoadQueue(imageData);
                        }
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setImageFadeIn(boolean fadeIn)
    {
        mFadeInBitmap = fadeIn;
    }

    /**
     * Background threads read the mImageCache of the instance that started them, so replacing the
     * cache here affects them only if this is that instance.
     */
    public void setImageCache(ImageCache cacheCallback)
    {
        mImageCache = cacheCallback;
    }

    /**
     * Shared pool of 8 threads that runs the memory-cache lookup for every loadImage call, keeping
     * that work off the caller's thread.
     */
    private static ExecutorService limitedTaskExecutor = Executors
            .newFixedThreadPool(8);

    /**
     * Each instance gets its own ImageCache, but initQueue starts the shared threads only on the
     * first construction.
     */
    protected ImageWorker(Context context, ImageCacheFactory factory,
            AbsImageParamsConfig imageParams) {
        mContext = context;
        mImageCache = new ImageCache(context, imageParams);
        initQueue(factory);
    }

    protected void initQueue(ImageCacheFactory factory)
    {

        // diskThread also serves as the started flag; later instances return here and reuse
        // threads bound to the first instance.
        if (diskThread != null)
        {
            // Already started, ignore this call
            return;
        }

        // 本地图片队列
        diskThread = new LoadImageThread();
        diskThread.start();

        // 请求图片下载队列
        downloadThreads = new ImageHandlerThread[LENGTH];
        downloadQueue = new LinkedBlockingQueue<ImageData>();
        for (int i = 0; i < LENGTH; i++)
        {
            downloadThreads[i] = new ImageHandlerThread(downloadQueue, factory);
            if (downloadThreads[i] != null)
                downloadThreads[i].start();
        }
    }

    /**
     * A null data is ignored, and an empty cache key gets only the default image. A memory hit is
     * delivered on the application handler's thread. A miss shows the default first and then
     * queues the item for the disk thread, so a placeholder appears before the real image.
     */
    public void loadImage(final ImageData data)
    {
        if (data != null)
        {
            // 请求线程根据key在内存缓存中捞出缓存并检验防空处理，不存在则使用默认图片，并将图片对象放入本地图片队列，交给本地图片作具体处理
            limitedTaskExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        final ImageDataRCS temp = (ImageDataRCS) data;
                    } catch (Exception e)
                    {
                    }

                    if (data.isEmptyCacheKey())
                    {
                        setDefaultImage(data);
                    } else
                    {
                        Bitmap bitmap = mImageCache.getBitmapFromMemCache(data.cacheKey);
                        if (bitmap != null)
                        {
                            Trace.F("exist " + data.cacheKey);
                            final ImageLoaderDelegate imageView = data
                                    .getImageView();
                            if (imageView != null)
                            {
                                Trace.F("imageView exit");
                                // Uses the same thread test as safeSetImage; this branch and the
                                // else branch both end up delivering on the handler's thread.
                                if (Thread.currentThread() == RCSAppContext.getInstance().mHandler
                                        .getLooper().getThread())
                                {
                                    // 主线程中，则直接设置Image
                                    setImage(data, bitmap);
                                } else
                                {
                                    // 子线程中,则把设置Image任务交给主线程
                                    RCSAppContext.getInstance().mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            setImage(data, bitmap);
                                        }
                                    });

                                }
                            } else
                            {
                                Trace.F("imageView not exit");
                                safeSetImage(data, bitmap);
                            }

                        } else
                        {
                            Trace.F("not exist " + data.cacheKey);
                            setDefaultImage(data);
                            // 丢到队列待下次加载
                            diskThread.put(data);
                        }
                    }
                }
            });
        }
    }

    public void setLoadingImage(Bitmap bitmap)
    {
        mLoadingBitmap = bitmap;
    }

    public void setLoadingImage(int resId)
    {
        // Decodes on the calling thread, using mContext's resources.
        mLoadingBitmap = BitmapFactory
                .decodeResource(mContext.getResources(), resId);
    }
}
