package com.dalnetix.cinclient;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/** Encrypted text is decrypted with the session token; a body of a type the client does not know is reported as such. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageParseUtilTest {

    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    private MessageParseUtil.MessageParseListener listener() {
        return ImSdkHarness.recorder(MessageParseUtil.MessageParseListener.class, calls);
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
        Object[] aes = calls.poll();
        assertEquals("textMessageReceived", aes[0]);
        assertEquals("你好, AES", aes[1]);
        assertEquals("你好, SMS4", calls.poll()[1]);
    }

    @Test
    public void aFavouriteContactIsReadBackAsFavourite() {
        ContactParseUtil.parse(ContactParseUtil.getMessage("Li Lei", "", null, true),
                ImSdkHarness.recorder(ContactParseUtil.ContactParseListener.class, calls));
        assertEquals(true, calls.poll()[4]);
    }

    @Test
    public void anUnknownTypeIsReportedUnsupported() {
        CinRequest unknown = new CinRequest((byte) 2);
        unknown.addHeader(new CinHeader((byte) 0x0A, 0x66L));
        unknown.addBody(new CinBody("?"));
        MessageParseUtil.parse(unknown, listener());
        assertEquals("unsupportMessage", calls.poll()[0]);
    }
}
