package com.dalnetix.cinclient;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Received message bodies are decoded by type, and encrypted text is decrypted with the session token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageParseUtilTest {

    private final List<Object[]> calls = new ArrayList<Object[]>();

    private MessageParseUtil.MessageParseListener listener() {
        return (MessageParseUtil.MessageParseListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MessageParseUtil.MessageParseListener.class}, (proxy, method, args) -> {
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                });
    }

    /** What the client sends (and the server re-keys): body[0] encrypted under MD5(token + IV), IV in 0x1C, type in 0x12. */
    private static CinMessage received(MessageBroker.MESSAGE_ENC_TYPE type, byte[] token, String text) {
        byte[] iv = CinHelper.getUUID();
        CinRequest req = new CinRequest((byte) 2);
        req.addHeader(new CinHeader((byte) 0x1C, iv));
        MessageBroker.addMsgEncType(req, type);
        req.addBody(CinHelper.getEncodeToken(text.getBytes(StandardCharsets.UTF_8), token, iv, type));
        return CinMessageReader.parse(req.toBytes());
    }

    @After
    public void tearDown() {
        CinHelper.token = null;
    }

    @Test
    public void encryptedTextIsDecrypted() {
        CinHelper.token = CinHelper.getUUID();
        MessageParseUtil.parse(received(MessageBroker.MESSAGE_ENC_TYPE.AES, CinHelper.token, "你好, AES"), listener());
        MessageParseUtil.parse(received(MessageBroker.MESSAGE_ENC_TYPE.SMS4, CinHelper.token, "你好, SMS4"), listener());
        assertEquals("textMessageReceived", calls.get(0)[0]);
        assertEquals("你好, AES", calls.get(0)[1]);
        assertEquals("你好, SMS4", calls.get(1)[1]);
    }

    @Test
    public void bodiesAreDecodedByType() {
        CinRequest image = new CinRequest((byte) 2);
        image.addHeader(new CinHeader((byte) 0x0A, MessageBroker.TYPE_IMAGE));
        image.addBody(MessageBroker.getImageBody("fid", 1234, "a.jpg", "tid", 56, null, 0));
        MessageParseUtil.parse(image, listener());
        assertEquals("imageReceived", calls.get(0)[0]);
        ClientImageInfo info = (ClientImageInfo) calls.get(0)[1];
        assertEquals("fid", info.getFileId());
        assertEquals(1234, info.getFileSize());
        assertEquals("tid", info.getThumbId());

        CinRequest file = new CinRequest((byte) 2);
        file.addHeader(new CinHeader((byte) 0x0A, MessageBroker.TYPE_FILE));
        file.addBody(MessageBroker.getFileBody("f2", 99, "doc.pdf"));
        MessageParseUtil.parse(file, listener());
        assertEquals("fileReceived", calls.get(1)[0]);
        assertEquals("doc.pdf", calls.get(1)[3]);

        CinRequest unknown = new CinRequest((byte) 2);
        unknown.addHeader(new CinHeader((byte) 0x0A, 0x66L));
        unknown.addBody(new CinBody("?"));
        MessageParseUtil.parse(unknown, listener());
        assertEquals("unsupportMessage", calls.get(2)[0]);
    }
}
