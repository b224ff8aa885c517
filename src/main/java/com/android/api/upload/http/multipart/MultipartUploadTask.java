package com.android.api.upload.http.multipart;

import android.content.Context;
import android.util.Log;

import com.android.api.upload.AbstractUploadTask;
import com.android.api.upload.HttpRequest2;
import com.android.api.upload.NetworkUtil;
import com.android.api.upload.Part;
import com.android.api.upload.exception.NetWorkInvalidException;
import com.android.api.upload.http.ConnectionListener;
import com.android.api.upload.http.HttpConnectionBase;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart上传
 */

public class MultipartUploadTask extends HttpConnectionBase {
    /**
     * Every part starts with "--" + boundary and the body ends with "--" + boundary + "--". File
     * bytes and field values must not contain this sequence.
     */
    String boundary = "--------httppost123";
    DataOutputStream outputStream;
    /**
     * Keyed by field name, so reusing a name replaces the earlier entry. HashMap order is
     * unspecified, so the order of parts in the body is not fixed.
     */
    private Map<String, String> formFields = new HashMap<String, String>();
    private Map<String, File> fileFields = new HashMap<String, File>();
    private Part part;
    private Context context;

    /**
     * The Part's file is registered here, but the multipart headers are added only in run().
     * Calling upload() directly sends them without a multipart Content-Type.
     */
    public MultipartUploadTask(Context context, HttpRequest2 mpRequest, Part part, ConnectionListener
            listener) {
        this.context = context;
        this.request = mpRequest;
        this.part = part;
        this.listener = listener;
        addPartFile();
    }

    /**
     * 添加上传文件头信息
     */
    private void addHeaders() {
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        request.addHeader("token", "");
        request.addHeader("systemid", "e-office");
    }

    /**
     * 添加上传文件
     */
    private void addPartFile() {
        String name = part.getFileName();
        File file = new File(part.getFilePath());
        addFile(name, file);
    }

    /**
     * url编码
     *
     * @throws UnsupportedEncodingException
     */
    private String urlEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private String getMimeType(File file) {
        String mimetype = "application/octet-stream";
        String fileName = file.getAbsolutePath();
        // The match is a case-sensitive suffix of the full path with no dot, so "a.JPG" gets
        // application/octet-stream.
        if (fileName.endsWith("jpg") || fileName.endsWith("bmp") || fileName.endsWith("png")
                || fileName.endsWith("gif") || fileName.endsWith("jpeg")) {
            mimetype = "image/*";
        }
        return mimetype;
    }

    private void writeFooter() throws IOException {
        outputStream.writeBytes("--" + boundary + "--\r\n");
        outputStream.writeBytes("\r\n");
    }

    /**
     * curLength is the running byte count for this file, updated after each chunk of up to 2048
     * bytes. For example, a 5000-byte file reports 2048, 4096 and 5000. The listener must be a
     * MultipartTransferListener or the cast throws.
     */
    private void writeFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buf = new byte[2048];
            int len = 0;
            int total = 0;
            while ((len = fis.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                total += len;
                part.setCurLength(total);
                if (listener != null) {
                    ((MultipartTransferListener) listener).onTransProgress(part.getResource().getUuid());
                }
            }
        } finally {
            fis.close();
        }
    }

    /**
     * 写入文件
     *
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private void writeFiles() throws UnsupportedEncodingException, IOException {
        for (String name : fileFields.keySet()) {
            File file = fileFields.get(name);
            outputStream.writeBytes("--" + boundary + "\r\n");
            // The file name is URL-encoded in UTF-8, so "a b.jpg" is sent as "a+b.jpg". Encoding
            // also keeps the header ASCII, since writeBytes keeps only the low byte of each char.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + urlEncode(file
                    .getName()) + "\"\r\n");
            outputStream.writeBytes("Content-Type: " + getMimeType(file) + "\r\n");
            outputStream.writeBytes("\r\n");
            writeFile(file);
            outputStream.writeBytes("\r\n");
        }
    }

    /**
     * 写入表单域
     *
     * @throws IOException
     */
    private void writeFormFields() throws IOException {
        for (String name : formFields.keySet()) {
            String value = formFields.get(name);
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
            outputStream.writeBytes("\r\n");
            // Values are URL-encoded too, so the receiver must decode them.
            outputStream.writeBytes(urlEncode(value) + "\r\n");
        }
    }

    /**
     * 添加文件
     */
    public void addFile(String name, File file) {
        fileFields.put(name, file);
    }

    /**
     * Order matters here. Connect, then write files, fields and footer, and only then read the
     * response code, because reading the status ends the request body.
     */
    public void upload() {
        try {
            if (listener != null) {
                listener.onConnecting();
            }
            this.connect(context);

            if (listener != null) {
                listener.onConnected();
            }
            part.setState(AbstractUploadTask.STATE_UPLOADING);
            outputStream = new DataOutputStream(connection.getOutputStream());
            writeFiles();
            writeFormFields();
            writeFooter();
            // Only 200 counts as success. Other 2xx codes, and the -1 from a failed status read,
            // go to the error branch.
            if (HttpURLConnection.HTTP_OK == getResponseCode()) {
                String str = new String(readResponse());
                Log.i("HttpConnection", "上传成功：Resp>>>>>" + str);
                if (listener != null) {
                    ((MultipartTransferListener) listener).onTransferred(part, str);
                }
            } else {
                part.setState(AbstractUploadTask.STATE_FAILED);
                if (listener != null) {
                    ((MultipartTransferListener) listener).onTransError(part);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            part.setState(AbstractUploadTask.STATE_FAILED);
            if (listener != null) {
                ((MultipartTransferListener) listener).onTransError(part);
            }
        } catch (NetWorkInvalidException e) {
            e.printStackTrace();
            part.setState(AbstractUploadTask.STATE_FAILED);
            if (listener != null) {
                ((MultipartTransferListener) listener).onTransError(part);
            }
        } finally {
            // Runs on every path, so the output stream is closed before the connection is torn
            // down.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.disconnect();
        }
    }

    @Override
    public void run() {
        try {
            // Returns without any callback and without touching the part state when the network is
            // unavailable.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }
            part.setState(AbstractUploadTask.STATE_STARTED);
            if (listener != null) {
                ((MultipartTransferListener) listener).onTransStart(part.getResource().getUuid());
            }
            addHeaders();
            upload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
