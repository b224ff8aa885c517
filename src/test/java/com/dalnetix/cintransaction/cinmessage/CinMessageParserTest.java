package com.dalnetix.cintransaction.cinmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedList;

/** The wire format: one-shot reader and the stream parser, on whole, split, coalesced and bad input. */
public class CinMessageParserTest {

    private static byte[] sample(long seq) {
        CinRequest req = new CinRequest((byte) 2);
        req.addHeader(new CinHeader((byte) 13, 0x84L));
        req.addHeader(new CinHeader((byte) 2, -1L));
        req.addHeader(new CinHeader((byte) 4, seq));
        req.addHeader(new CinHeader((byte) 5, new byte[] {(byte) 0xAB, 0x01}));
        byte[] big = new byte[300];
        Arrays.fill(big, (byte) 7);
        req.addBody(big);
        req.addBody(new CinBody("hello"));
        return req.toBytes();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void readerDecodesTheEncoderOutputAndTheBrokerVector() {
        CinMessage msg = CinMessageReader.parse(sample(0));
        assertTrue(msg instanceof CinRequest);
        assertEquals(0x84, msg.Event.getInt64());          // zero-extended one byte
        assertTrue(msg.isEvent((byte) 0x84));
        assertEquals(-1L, msg.To.getInt64());               // 8 bytes
        assertEquals(1, msg.Csequence.getValueLength());   // 0 is one zero byte
        assertEquals("AB01", msg.getHeader((byte) 5).getHexString());
        assertEquals(300, msg.getBody().getValueLength());
        assertEquals("hello", msg.getBodys().get(1).getString());

        // the vector in BaseBroker.main: request 1, To 3, From 0, 16-byte CallId
        CinMessage v = CinMessageReader.parse(hex("0102010301010003105A105E8B9D40E1329780D62EA2265D8A00"));
        assertEquals(3, v.To.getInt64());
        assertEquals(0, v.From.getInt64());
        assertEquals(16, v.CallId.getValueLength());

        // a request rebuilt from stored headers keys like the original, so its response still matches
        CinRequest rebuilt = new CinRequest((byte) 2);
        rebuilt.setHeaders(msg.getHeaders());
        assertEquals(msg.getKey(), rebuilt.getKey());
        assertTrue(rebuilt.isEvent((byte) 0x84));

        CinMessage resp = CinMessageReader.parse(new CinResponse(new CinRequest((byte) 7), (byte) -124).toBytes());
        assertTrue(resp instanceof CinResponse);
        assertTrue(((CinResponse) resp).isResponseCode((byte) -124));
    }

    @Test
    public void parserKeepsPartialMessagesAcrossReads() throws Exception {
        byte[] a = sample(1);
        byte[] b = sample(2);
        CinMessageParser parser = new CinMessageParser();
        // byte by byte: nothing until the End byte of the first message
        for (int i = 0; i < a.length - 1; i++) {
            assertTrue(parser.parse(new byte[] {a[i]}, 1).isEmpty());
        }
        LinkedList<CinMessage> got = parser.parse(new byte[] {a[a.length - 1]}, 1);
        assertEquals(1, got.size());
        assertEquals(1, got.get(0).Csequence.getInt64());

        // two whole messages and the head of a third in one read, then the rest
        byte[] joined = new byte[a.length + b.length + 10];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        System.arraycopy(a, 0, joined, a.length + b.length, 10);
        got = parser.parse(joined, joined.length);
        assertEquals(2, got.size());
        assertEquals(2, got.get(1).Csequence.getInt64());
        got = parser.parse(Arrays.copyOfRange(a, 10, a.length), a.length - 10);
        assertEquals(1, got.size());
        assertArrayEquals(a, got.get(0).toBytes());
    }

    @Test
    public void badInputIsRejected() throws Exception {
        byte[] a = sample(3);
        assertNull(CinMessageReader.parse(Arrays.copyOf(a, a.length - 1)));   // no End byte
        assertNull(CinMessageReader.parse(new byte[0]));

        // a stream that never ends a message is dropped once it passes the size limit
        CinMessageParser parser = new CinMessageParser();
        byte[] chunk = new byte[257 * 32];
        for (int i = 0; i < chunk.length; i += 257) {
            chunk[i] = 5;
            chunk[i + 1] = (byte) 255;
            Arrays.fill(chunk, i + 2, i + 257, (byte) 1);
        }
        parser.parse(new byte[] {2}, 1);
        try {
            for (int total = 0; total < 3 * 1024 * 1024; total += chunk.length) {
                assertTrue(parser.parse(chunk, chunk.length).isEmpty());
            }
            fail("no CinParseException");
        } catch (CinParseException expected) {
        }
        // the parser starts clean afterwards
        assertEquals(1, parser.parse(a, a.length).size());
    }
}
