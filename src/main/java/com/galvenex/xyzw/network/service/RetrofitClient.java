/*
 * Builds and caches Retrofit service proxies, one per base URL. Each proxy is backed by an OkHttp
 * client that adds header and encryption interceptors and, optionally, full body logging.
 * getInstance returns the lazily created shared instance, and createService looks up or builds a
 * service while holding a lock on the cache.
 */
package com.galvenex.xyzw.network.service;

import com.galvenex.xyzw.network.http.EncryptionInterceptor;
import com.galvenex.xyzw.network.http.HeaderInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * RetrofitClient.getInstance()会返回一个单例
 */
public class RetrofitClient {
    /**
     * volatile, so the double-checked locking in getInstance cannot publish a partly built
     * instance.
     */
    private static volatile RetrofitClient instance;
    /**
     * Holds only the most recently built Retrofit; each cache miss overwrites it.
     */
    private Retrofit retrofit;
    /**
     * Keyed by base URL alone, so each URL keeps one service object at a time.
     */
    private HashMap<String, Object> serviceCache = new HashMap<>();

    private RetrofitClient() {
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }


    /**
     * 获取接口对象的方法。如果接口对象已经存在，则直接返回；如果接口对象不存在，则创建一个新的接口对象
     */
    public <T> T createService(Class<T> serviceClass, String baseUrl, boolean enableLoggingInterceptor, Map<String, String> customHeaders) {
        Object retrofitService;
        // The first lookup is also locked because HashMap is not thread-safe. The second lookup,
        // inside the lock, stops two threads from building the same entry.
        synchronized (this.serviceCache) {
            retrofitService = this.serviceCache.get(baseUrl);
        }
        // A cached object of a different interface for the same URL counts as a miss and is
        // replaced. On a hit, enableLoggingInterceptor and customHeaders are ignored, because the
        // cached service keeps the client it was built with.
        if (retrofitService == null || !serviceClass.isInstance(retrofitService)) {
            synchronized (this.serviceCache) {
                retrofitService = this.serviceCache.get(baseUrl);
                if (retrofitService == null || !serviceClass.isInstance(retrofitService)) {
                    OkHttpClient okHttpClient = createOkHttpClient(enableLoggingInterceptor, customHeaders);
                    // Retrofit tries converters in the order added, so Scalars handles String and
                    // primitive bodies as plain text and Gson handles the other types as JSON.
                    this.retrofit = (new Retrofit.Builder()).baseUrl(baseUrl).client(okHttpClient).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
                    retrofitService = this.retrofit.create(serviceClass);
                    this.serviceCache.put(baseUrl, retrofitService);
                }
            }
        }

        return (T) retrofitService;
    }

    public OkHttpClient createOkHttpClient(boolean enableLoggingInterceptor, Map<String, String> customHeaders) {
        OkHttpClient.Builder builder = (new OkHttpClient()).newBuilder();

        try {
            builder.connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).retryOnConnectionFailure(true);
            // Interceptors run in the order added, so the logger, when enabled, sees requests
            // after the header and encryption interceptors have run.
            builder.addInterceptor(new HeaderInterceptor(customHeaders));
            builder.addInterceptor(new EncryptionInterceptor());
            if (enableLoggingInterceptor) {
                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logInterceptor);
            }

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
