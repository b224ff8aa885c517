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
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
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

        final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
        String base = "http://127.0.0.1:" + ImServer.httpPort();
        UploadLauncher.upload(RuntimeEnvironment.getApplication(), base + "/upload", file.getPath(), "file",
                new MultipartTransferListener() {
                    public void onTransferred(Part part, String body) {
                        results.add(body);
                    }

                    public void onTransError(Part part) {
                        results.add("error");
                    }

                    public void onTransProgress(String uuid) {
                    }

                    public void onTransStart(String uuid) {
                    }

                    public void onConnecting() {
                    }

                    public void onConnected() {
                    }
                });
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
}
