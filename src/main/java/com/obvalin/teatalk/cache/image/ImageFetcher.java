package com.obvalin.teatalk.cache.image;

import android.content.Context;

/**
 * The app's image loader: loads avatars through the caches and, when missing, through the workers of
 * the factory. The disk cache reads its folders from the params of the last fetcher made.
 */
public class ImageFetcher extends ImageWorker {
    public static AbsImageParamsConfig mFetcherParams;

    public ImageFetcher(Context context, ImageCacheFactory factory, AbsImageParamsConfig params) {
        super(context, factory, storeParams(params));
    }

    private static AbsImageParamsConfig storeParams(AbsImageParamsConfig params) {
        mFetcherParams = params;
        return params;
    }
}
