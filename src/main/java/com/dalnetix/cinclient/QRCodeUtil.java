/*
 * Packs an id, and for groups also a channel id and name, into a CinMessage whose method byte is
 * the QR type, then Base64-encodes it after a caller-given prefix to form a QR code string. The
 * reading methods go the other way: getMsgFromCode decodes a code back into a message, and the
 * getters pull single headers out of it. The getters return null, -1 or QR_TYPE_UNKNOWN whenever
 * the code cannot be parsed or a header is absent. Header 0x01 carries the user or group id, 0x02
 * the key or channel, and 0x03 a name.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinBase64;

public class QRCodeUtil {
    /**
     * Stored as the message method byte, so getQRType returns one of these. UNKNOWN is returned
     * only when the code does not parse.
     */
    public static final byte QR_TYPE_UNKNOWN = 0;
    public static final byte QR_TYPE_REG = 0x01;
    public static final byte QR_TYPE_USER = 0x10;
    public static final byte QR_TYPE_GROUP = 0x11;

    private static final byte HEADER_DEVICE_ID = 0x01;
    private static final byte HEADER_KEY = 0x02;

    public static String getChannelIdFromCode(String code) {
        try {
            CinMessage cinMessage = getMsgFromCode(code);
            CinHeader cinHeader = cinMessage.getHeader(HEADER_KEY);
            // A code that does not parse gives a null message, so the getHeader call above throws
            // and the empty catch returns null.
            if (cinHeader == null) {
                return null;
            }
            return cinHeader.getString();
        } catch (Exception e) {
        }
        return null;
    }

    public static String getChinnel(String code) {
        try {
            CinHeader cinHeader = getMsgFromCode(code).getHeader(HEADER_KEY);
            // A missing header 0x02 throws here and is printed rather than silently ignored, then
            // null is returned.
            return cinHeader.getString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes an already parsed message and throws if header 0x01 is absent; there is no null guard
     * as in the code-based getters.
     */
    public static String getDeviceIdFromQRMsg(CinMessage qrMsg) {
        return qrMsg.getHeader(HEADER_DEVICE_ID).getString();
    }

    public static String getGroupQRCode(final String deviceId, long groupId, long channelId, String groupName) {
        CinMessage qrMsg = new CinMessage(QR_TYPE_GROUP);
        qrMsg.addHeader(new CinHeader(HEADER_DEVICE_ID, groupId));
        qrMsg.addHeader(new CinHeader(HEADER_KEY, channelId));
        qrMsg.addHeader(new CinHeader((byte) 0x03, groupName));

        StringBuffer sb = new StringBuffer();
        sb.append(deviceId);
        // getMsgFromCode decodes only the text after the last '/', so the prefix is cut off when
        // decoding only if it ends with '/'.
        sb.append(CinBase64.encode(qrMsg.toBytes()));

        return sb.toString();
    }

    public static long getIdFromCode(String code) {
        try {
            CinMessage cinMessage = getMsgFromCode(code);
            CinHeader cinHeader = cinMessage.getHeader(HEADER_DEVICE_ID);
            return cinHeader.getInt64();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 covers both an unparseable code and a missing header 0x01, because each one throws
        // inside the try.
        return -1;
    }

    public static String getKeyFromQRMsg(CinMessage qrMsg) {
        return qrMsg.getHeader(HEADER_KEY).getString();
    }

    public static CinMessage getMsgFromCode(String code) {
        CinMessage cinMessage = null;
        try {
            // The payload is the last '/'-separated segment, so "x/y/ABC" decodes "ABC", and a
            // code with no '/' is decoded whole.
            String[] strings = code.split("/");
            cinMessage = CinMessageReader.parse(CinBase64.decode(strings[strings.length - 1]));
        } catch (Exception e) {
        }
        return cinMessage;
    }

    public static byte getQRType(String code) {
        CinMessage qrMsg = getMsgFromCode(code);
        if (qrMsg == null) {
            return QR_TYPE_UNKNOWN;
        }

        return qrMsg.getMethod();
    }

    /** Header 0x02: the inviting account of a group or organization code. */
    public static long getSourceIdFromCode(String code) {
        try {
            CinMessage cinMessage = getMsgFromCode(code);
            CinHeader cinHeader = cinMessage.getHeader(HEADER_KEY);
            return cinHeader.getInt64();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns -1 on any failure, including an unparseable code or a missing header.
        return -1;
    }

    public static String getUserNameFromCode(String code) {
        try {
            CinMessage cinMessage = getMsgFromCode(code);
            // Header 0x03 is the same key that getGroupQRCode fills with the group name.
            CinHeader cinHeader = cinMessage.getHeader((byte) 0x03);
            return cinHeader.getString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUserQRCode(final String deviceId, long userId) {
        // User codes carry only header 0x01, so the 0x02 and 0x03 getters fail on them and return
        // their fallback values.
        CinMessage qrMsg = new CinMessage(QR_TYPE_USER);
        qrMsg.addHeader(new CinHeader(HEADER_DEVICE_ID, userId));

        StringBuffer sb = new StringBuffer();
        sb.append(deviceId);
        sb.append(CinBase64.encode(qrMsg.toBytes()));

        return sb.toString();
    }

}
