package com.obvalin.teatalk.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvalin.teatalkavsdk.CakeCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SDK's HTTP requests (RequestManager.HttpBuilder) against a server that keeps each body and refuses it with 403. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {

    private final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "no entry".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(403, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final CakeCallback.ICallBack<String> back = new CakeCallback.ICallBack<String>() {
        public void onSuccess(String result) {
            answers.add("ok " + result);
        }

        public void onError(int code, String message) {
            answers.add(code + " " + message);
        }
    };

    @Test
    public void aRefusalReachesTheCallerWithItsCodeAndBody() throws Exception {
        new RequestManager.HttpBuilder(url).build().get(back);
        assertEquals("403 no entry", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aFormParameterIsSentAsAMultipartField() throws Exception {
        new RequestManager.HttpBuilder(url).addFormParam("city", "xy").build().post(back);
        assertEquals("--FlPm4LpSXsE\r\nContent-Disposition: form-data; name=\"city\"\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\nxy\r\n--FlPm4LpSXsE--\r\n",
                bodies.poll(10, TimeUnit.SECONDS));
    }
}
