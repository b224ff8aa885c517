/*
 * Downloads a URL into a directory with OkHttp and reports progress, the saved path or an error to
 * a DownloadListener. Each report is posted through a Handler, so it runs on that handler's
 * thread. downloadFile and downloadToDirectory create the Handler and call enqueueDownload, which
 * builds the request and client and queues the call. writeResponseToFile then names the file from
 * the URL, the Content-Disposition header or the current time, and streams the body to disk.
 * executeJsonRequest separately runs a Retrofit call synchronously and parses its body as JSON.
 */
package com.galvenex.xyzw.network.service;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.crypto.AuthTokens;
import com.zalvelix.common.progress.ProgressAdapter;
import com.zalvelix.common.progress.ProgressResponseBodies;
import com.zalvelix.common.utils.NetworkUtils;
import com.zalvelix.common.utils.StringUtils2;
import com.zalvelix.common.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;

public class FileDownloader {

    /**
     * Lazy holder: the instance is created when getInstance first touches this class, and class
     * initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static FileDownloader instance = new FileDownloader();
    }

    public static FileDownloader getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 同步调用
     */
    public void executeJsonRequest(Call<ResponseBody> call, final JsonResponseCallback callback) {
        // Blocks the calling thread until the call finishes. When NetworkUtils reports no
        // connection it returns without invoking any callback, so callers get no answer on that
        // path.
        try {
            if (!NetworkUtils.isConnected()) {
                return;
            }
            retrofit2.Response<ResponseBody> response = call.execute(); //同步请求HTTP
            if (response == null || response.code() != GalveNexZhengWuConstant.HTTP_CODE_SUCCESS) {
                callback.onFailure("bodyResponse is null or code is not 200");
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                callback.onFailure("body is null");
                return;
            }
            // string() reads the whole body into memory and closes it.
            String bodyStr = body.string();
            if (TextUtils.isEmpty(bodyStr)) {
                callback.onFailure("bodyStr is null");
                return;
            }
            JSONObject jsonObject = null;
            // Parse errors are reported through onError, the same callback as network
            // IOExceptions, not through onFailure.
            try {
                jsonObject = JSON.parseObject(bodyStr);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            // A null result from the parser is reported as a failure, not passed to onSuccess.
            if (jsonObject != null) {
                callback.onSuccess(jsonObject);
            } else {
                callback.onFailure("jsonObject is null");
            }
        } catch (IOException e) {
            callback.onError(e);
        }
    }


    /**
     * 下载回调接口
     */
    public interface DownloadListener {
        /**
         * Usually posted to the Handler's thread; if building or queueing the request throws, it
         * is called directly on the caller's thread instead.
         */
        void onFailure(Throwable error);

        /**
         * Receives the absolute path of the written file.
         */
        void onSuccess(String filePath);

        /**
         * Receives values from the progress wrapper; 0 is sent first when the transfer starts.
         */
        void onProgress(float progress);
    }

    public interface JsonResponseCallback {
        void onFailure(String message);

        void onSuccess(JSONObject jsonObject);

        void onError(Exception e);
    }

    /**
     * 异步下载方法
     */
    public void enqueueDownload(final Handler h, String url, boolean isHttpGet, String mediaType,
                                String params, final String cacheFilesDir,
                                final DownloadListener listener) {
        // Only errors while building the request or client are caught here; failures of the call
        // itself arrive in the Callback on OkHttp's worker thread.
        try {
            //1.创建Request请求对象
            Request request = buildRequest(url, isHttpGet, mediaType, params);
            //2.创建支持HTTPS的OkHttpClient对象
            OkHttpClient client = createHttpClient();
            //3.创建call回调对象
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    // Posted so the listener runs on the Handler's thread, not on OkHttp's worker
                    // thread.
                    h.post(() -> listener.onFailure(e));
                }

                @Override
                public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                    // Runs on OkHttp's worker thread, so the blocking file write stays off the
                    // Handler's thread.
                    writeResponseToFile(url, h, response, cacheFilesDir, listener);
                }
            });
        } catch (Exception e) {
            AppLogger.logErrorWithCause("FileDL Exception", e);
            // Called directly rather than posted, so this failure reaches the listener before
            // enqueueDownload returns.
            listener.onFailure(e);
        }
    }

    /**
     * 外面的封装方法
     *
     * @param url               地址
     * @param isHttpGet         get方式？
     * @param mediaType         媒体类型
     * @param params            参数
     * @param cacheFilesDir     缓存目录
     * @param listener          下载结果回调
     */
    public void downloadFile(String url, boolean isHttpGet,
                             String mediaType,
                             String params,
                             final String cacheFilesDir,
                             final DownloadListener listener
    ) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, and all posted listener callbacks arrive there.
        enqueueDownload(new Handler(), url, isHttpGet, mediaType, params, cacheFilesDir, listener);
    }

    /**
     * 创建下载专用HttpClient
     */
    public OkHttpClient createHttpClient() {
        // A new client for each download with no interceptors, a 20 s connect and write timeout
        // and a longer 60 s read timeout.
        OkHttpClient.Builder builder = (new OkHttpClient()).newBuilder();
        try {
            builder.connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Request buildRequest(String url, boolean isHttpGet, String mediaType, String params) {
        // Every request asks the server to close the connection afterwards and carries a token
        // built by AuthTokens for this request.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .addHeader("token", AuthTokens.buildAuthToken()); //添加请求头参数
        if (isHttpGet) {
            builder = builder.get();//Get请求
        } else {
            // For POST, params is the body and mediaType its content type; GET ignores both, which
            // is why downloadToDirectory can pass null for them.
            RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType),
                    params);
            builder = builder.post(requestBody);//Post请求
        }
        return builder.build();
    }

    /**
     * 用于将响应字节流写入文件
     */
    private void writeResponseToFile(String url, final Handler h, Response bodyResponse, String cacheFilesDir, final DownloadListener listener) {
        try {
            // Non-2xx responses are reported with their code and closed here, because the body is
            // never read on this path.
            if (!bodyResponse.isSuccessful()) {
                h.post(() -> listener.onFailure(new Exception(String.format("FileDL response code=%s", bodyResponse.code()))));
                bodyResponse.close();
                return;
            }

            // First name candidate is the text after the last '/', e.g. .../files/report.pdf gives
            // report.pdf; a URL ending in '/' gives an empty string and falls back to the current
            // time in the pattern below.
            String substringAfterLast = StringUtils2.substringAfterLast(url, "/");
            // 默认文件名取url最后一段，为空时用当前时间
            String fileName = TextUtils.isEmpty(substringAfterLast) ? DateUtils.nowFormatted(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA)) : substringAfterLast;
            AppLogger.debugPair("FileDL 默认fileName", fileName);

            String contentDisposition;
            if (bodyResponse.headers() != null) {
                AppLogger.debugPair("FileDL bodyResponse.headers()", bodyResponse.headers().toString());

                // 响应头Content-Disposition中有filename时以其为文件名
                contentDisposition = bodyResponse.headers().get("Content-Disposition");
                if (!TextUtils.isEmpty(contentDisposition)) {
                    AppLogger.debugPair("FileDL Content-Disposition", contentDisposition);
                    if (contentDisposition.contains("filename")) {
                        // Skips the 8 letters of filename plus one character, normally '='.
                        // Example: attachment; filename="a.pdf"; size=3 leaves "a.pdf"; size=3,
                        // the ';' cut gives "a.pdf", and trimming and removing quotes gives a.pdf,
                        // which replaces the URL name.
                        String headerFileName = contentDisposition.substring(contentDisposition.indexOf("filename") + 8 + 1);
                        int semi = headerFileName.indexOf(';');
                        if (semi >= 0) {
                            headerFileName = headerFileName.substring(0, semi);
                        }
                        headerFileName = headerFileName.trim().replace("\"", "");
                        if (!TextUtils.isEmpty(headerFileName)) {
                            fileName = headerFileName;
                        }
                    }
                    AppLogger.debugPair("FileDL fileName", fileName);
                }
            }

            // 只保留文件名本身，不含目录部分
            fileName = lastPathSegment(fileName);
            if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
                fileName = DateUtils.nowFormatted(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA));
            }

            File file = new File(cacheFilesDir, fileName);
            // Wraps the body so that reading its source reports progress; each update is posted to
            // the Handler.
            ResponseBody progressReponseBody = ProgressResponseBodies.wrap(bodyResponse.body(), new ProgressAdapter() {
                @Override
                public void onUpdate(long transferBytes, long totalBytes, float progress, float speed) {
                    AppLogger.debug("FileDL onProgressChanged: " + progress);
                    h.post(() -> listener.onProgress(progress));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    AppLogger.debug("FileDL onProgressFinish:");
                }

                @Override
                public void onStart(long totalBytes) {
                    super.onStart(totalBytes);
                    AppLogger.debug("FileDL onProgressStart:" + totalBytes);
                    h.post(() -> listener.onProgress(0.0F));
                }
            });
            // A body without a positive length is not saved: it is read as text and sent as the
            // failure message. OkHttp reports -1 for an unknown length, so such responses take
            // this path too.
            if (progressReponseBody.contentLength() <= 0L) {
                String errorStr = progressReponseBody.string();
                h.post(() -> listener.onFailure(new Exception(errorStr)));
                return;
            }

            BufferedSource bufferedSource = progressReponseBody.source();
            // An existing file with the same name is removed so that the download replaces it.
            if (file.exists() && file.isFile()) {
                file.delete();
            }

            // If cacheFilesDir exists as a regular file, it is deleted so mkdirs can create a
            // directory in its place.
            if (file.getParentFile().isFile() && file.getParentFile().exists()) {
                file.getParentFile().delete();
            }

            file.getParentFile().mkdirs();// 创建父目录
            file.createNewFile(); //创建不存在的文件

            try {
                // readAll pulls the whole body through the progress wrapper into the file; the
                // nested finally blocks close the sink and then the source even when writing
                // fails.
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(file)); // 将字节流写入文件
                try {
                    bufferedSource.readAll(bufferedSink);
                    bufferedSink.flush();
                } finally {
                    bufferedSink.close();
                }
            } finally {
                bufferedSource.close();
            }

            AppLogger.debug("FileDL 下载成功");
            // Success is posted only after both streams are closed.
            h.post(() -> listener.onSuccess(file.getAbsolutePath()));
        } catch (Exception e) {
            AppLogger.logErrorWithCause("FileDL Exception", e);
            // Any exception while naming, creating or writing the file ends here and is posted as
            // a failure.
            h.post(() -> listener.onFailure(e));
        }
    }

    private static String lastPathSegment(String name) {
        // Uses whichever separator comes last; with neither present the index is -1 and the whole
        // name is returned. Example: a\b/c.txt gives c.txt.
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    /**
     * 以GET方式下载文件到指定目录
     */
    public void downloadToDirectory(String url, String cacheFilesDir, DownloadListener listener) {
        // GET download with no body; like downloadFile, it must be called on a thread with a
        // Looper.
        enqueueDownload(new Handler(), url, true, null, null, cacheFilesDir, listener);
    }


}
