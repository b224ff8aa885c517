package com.obvalin.teatalk.common;

import com.obvalin.teatalk.cache.cacheworker.RCSContactPortraitWorker;
import com.obvalin.teatalk.cache.image.CacheWorker;
import com.obvalin.teatalk.cache.image.ImageCacheFactory;
import com.obvalin.teatalk.cache.image.ImageData;

/** Avatars of contacts and group members are fetched from the IM server. */
public class ContactImageCacheFactory implements ImageCacheFactory {

    @Override
    public CacheWorker getWorker(ImageData imageData) {
        CacheWorker worker = new RCSContactPortraitWorker();
        worker.setImageData(imageData);
        return worker;
    }
}
