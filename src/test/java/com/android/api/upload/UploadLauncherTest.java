package com.android.api.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.api.upload.http.multipart.MultipartTransferListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.imserver.ImServer;

/** A multipart upload through UploadLauncher reaches the server stand-in, which keeps the file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadLauncherTest {

    @Before
    public void setUp() throws Exception {
        ImServer.start(0, 0);
    }

    @After
    public void tearDown() {
        ImServer.stop();
    }

    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final AtomicInteger chunks = new AtomicInteger();
    private final MultipartTransferListener listener = new MultipartTransferListener() {
        public void onTransferred(Part part, String body) {
            results.add(body);
        }

        public void onTransError(Part part) {
            results.add("error");
        }

        public void onTransProgress(String uuid) {
            chunks.incrementAndGet();
        }

        public void onTransStart(String uuid) {
        }

        public void onConnecting() {
        }

        public void onConnected() {
        }
    };

    @Test
    public void uploadedFileCanBeDownloaded() throws Exception {
        byte[] content = new byte[5000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        File file = File.createTempFile("crash", ".log");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        String base = "http://127.0.0.1:" + ImServer.httpPort();
        UploadLauncher.upload(RuntimeEnvironment.getApplication(), base + "/upload", file.getPath(), "file", listener);
        String body = results.poll(15, TimeUnit.SECONDS);
        Matcher m = Pattern.compile("\"fileId\":\"([^\"]+)\"").matcher(String.valueOf(body));
        assertTrue(body, m.find());

        InputStream in = new URL(base + "/download/" + m.group(1)).openStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            got.write(buf, 0, n);
        }
        in.close();
        assertEquals(content.length, got.size());
        assertArrayEquals(content, got.toByteArray());
    }

    @Test
    public void aLargeFileGoesOutAsItIsRead() throws Exception {
        File file = File.createTempFile("big", ".log");
        RandomAccessFile big = new RandomAccessFile(file, "rw");
        big.setLength(32 << 20);
        big.close();
        // a server that takes the connection and reads nothing: a body sent as it is read stops when the socket's buffers are full
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        UploadLauncher.upload(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getLocalPort() + "/upload",
                file.getPath(), "file", listener);
        Thread.sleep(3000);
        server.close();
        assertTrue(chunks + " of 16384 chunks", chunks.get() < (32 << 20) / 2048);
    }
}
