package com.dalnetix.cinclient;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Decodes the content of a received message by its type (header 0x0A; none means text) and hands
 * it to the listener. The inverse of the MessageBroker body builders.
 */
public class MessageParseUtil
{
    public interface MessageParseListener
    {
        void billNotifyMessageReceived(long fee, long revenue, long realBalance, long giveBalance,
                                       long expireTime, String currency, String billUrl);

        void entNotifyReceived(byte notifyType, List notifyData);

        void eutParseSystemNotificationSystemReceived(String context);

        void eutParseMeetingNotificationSystemReceived(long meetingId, long startTime, String title);

        void PlainTextMessageReceived(String text, long urlStart, String phone, String linkText, String url);

        void multiImageReceived(List<ClientImageInfo> images);

        void imageReceived(ClientImageInfo image);

        void voiceReceived(String url, int size, int rate, int totalTime);

        void fileReceived(String url, int fileSize, String filename);

        void locationMessageReceived(long x, long y, String name, int zoom, String address);

        void freeSmsMessageReceived(String mobile, String content);

        void outLinkMessageReceived(byte type, String url, long linkType, String linkText, String title,
                                    String desc, String objectid, String accessnumber);

        void textMessageReceived(String text);

        void textMessageReceivedWithAt(String text, boolean isAll, String atNames);

        void textMessageReceivedWithAtAll(String text, boolean isAll, String atNames);

        void userDefinedMessageReceived(String text);

        void userDefinedFileReceived(String url, int size, String filename);

        void cardMessageReceived(long uid, String name, String title, String phone, String email, String text);

        void organizeApplyNotifyReceived(String adminId, long applyCid, String applyId, String reason);

        void organizeNotifyReceived(String adminId, long applyCid, String applyId, String reason);

        void organizeNotifyLeave(String desc);

        void organizeNotifyDiss(String desc);

        void organizeRejectNotifyReceived(String adminId, String reason);

        void oragnizeRefuseNotifyReceived(String adminId, String reason);

        void oragnizeAccessNotifyReceived(String adminId);

        void richtextReceived(String text, List<ClientImageInfo> logos, boolean isLong, String title);

        void publicOutLinkMessageReceived(byte type, String bgLogo, long objectId, String title, String desc, String order);

        void unsupportMessage(CinMessage sipMsg);

        void emoticonReceived(String groupName, String itemName, int width, int height, int paddingLeft, String msgBack,
                              int flag);

        void videoReceived(String url, int size, String name, String thumbUrl, int thumbSize);

        void ForwardMessageReceived(String title, String cTitle, long cTime, String content, long cPic, String desc,
                                    long lDate, String linkName, String linkAddress);

        void ImageTextMessageReceived(ArrayList<ImageTextEntity> imageTextContent);
    }

    /**
     * Image-text items in their display order.
     */
    public static Comparator<ImageTextEntity> imageTextComparator = new Comparator<ImageTextEntity>()
    {
        @Override
        public int compare(ImageTextEntity a, ImageTextEntity b)
        {
            return Long.compare(a.getOrderId(), b.getOrderId());
        }
    };

    public static void parse(CinMessage msg, MessageParseListener listener)
    {
        int type = msg.containsHeader((byte) 0x0A) ? (int) msg.getHeader((byte) 0x0A).getInt64()
                : MessageBroker.TYPE_TEXT;
        ArrayList<CinBody> bodys = msg.getBodys();
        if (bodys.isEmpty())
        {
            listener.unsupportMessage(msg);
            return;
        }
        if (msg.getMethod() == 9)
        {
            organize(msg, type, listener);
            return;
        }
        switch (type)
        {
            case MessageBroker.TYPE_TEXT:
            case MessageBroker.TYPE_TEXT_MESSAGE:
                listener.textMessageReceived(text(msg, 0));
                break;
            case MessageBroker.TYPE_TEXT_AT:
                listener.textMessageReceivedWithAt(text(msg, 0), false, text(msg, 1));
                break;
            case MessageBroker.TYPE_TEXT_AT_ALL:
                listener.textMessageReceivedWithAtAll(text(msg, 0), true, text(msg, 1));
                break;
            case MessageBroker.TYPE_IMAGE:
            {
                List<ClientImageInfo> images = images(bodys, 0);
                if (images.size() > 1)
                    listener.multiImageReceived(images);
                else
                    listener.imageReceived(images.get(0));
                break;
            }
            case MessageBroker.TYPE_VOICE:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                // rate, then length: the order of getVoiceBody and of every listener (MessageUtil, MessageReceived)
                listener.voiceReceived(str(m, MessageBroker.FILEBODY_FILE_ID), (int) num(m, MessageBroker.FILEBODY_FILE_SIZE),
                        (int) num(m, MessageBroker.VOICEBODY_BITRATE), (int) num(m, MessageBroker.VOICEBODY_TOTAL_TIME));
                break;
            }
            case MessageBroker.TYPE_FILE:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                listener.fileReceived(str(m, MessageBroker.FILEBODY_FILE_ID), (int) num(m, MessageBroker.FILEBODY_FILE_SIZE),
                        str(m, MessageBroker.FILEBODY_FILE_NAME));
                break;
            }
            case MessageBroker.TYPE_USER_DEFINED_FILE:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                listener.userDefinedFileReceived(str(m, MessageBroker.FILEBODY_FILE_ID),
                        (int) num(m, MessageBroker.FILEBODY_FILE_SIZE), str(m, MessageBroker.FILEBODY_FILE_NAME));
                break;
            }
            case MessageBroker.TYPE_VEDIO:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                // the order of getVideoBody and of the listeners (MessageUtil, CinClientMessageEventImpl)
                listener.videoReceived(str(m, MessageBroker.FILEBODY_FILE_ID), (int) num(m, MessageBroker.FILEBODY_FILE_SIZE),
                        str(m, MessageBroker.FILEBODY_FILE_NAME), str(m, MessageBroker.IMAGEBODY_THUMB_ID),
                        (int) num(m, MessageBroker.IMAGEBODY_THUMB_SIZE));
                break;
            }
            case MessageBroker.TYPE_EMOTICON:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                // MessageReceived hands these on as package, file id, file size, width, height, thumb id, thumb size
                listener.emoticonReceived(str(m, MessageBroker.EMOTICON_PACKAGE_ID), str(m, MessageBroker.EMOTICON_FILE_ID),
                        (int) num(m, MessageBroker.EMOTICON_FILE_SIZE), (int) num(m, MessageBroker.EMOTICON_WIDTH),
                        (int) num(m, MessageBroker.EMOTICON_HEIGHT), str(m, MessageBroker.EMOTICON_THUMB_ID),
                        (int) num(m, MessageBroker.EMOTICON_THUMB_SIZE));
                break;
            }
            case MessageBroker.TYPE_CARD:
            {
                CinMessage m = plainMessage(msg, 0);
                listener.cardMessageReceived(num(m, MessageBroker.CARDBODY_USERID), str(m, MessageBroker.CARDBODY_NAME),
                        str(m, MessageBroker.CARDBODY_DEPARTMENT), str(m, MessageBroker.CARDBODY_MOBILENUM),
                        str(m, (byte) 0x06), str(m, (byte) 0x05));
                break;
            }
            case MessageBroker.TYPE_LOCATION:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                String desc = str(m, MessageBroker.LOCATIONBODY_DESC);
                listener.locationMessageReceived(num(m, MessageBroker.LOCATIONBODY_LONGITUDE),
                        num(m, MessageBroker.LOCATIONBODY_LATITUDE), desc, 0, desc);
                break;
            }
            case MessageBroker.TYPE_FREE_SMS:
                listener.freeSmsMessageReceived(str(msg, (byte) 0x0B), text(msg, 0));
                break;
            case MessageBroker.TYPE_USER_DEFINED_TEXT:
                listener.userDefinedMessageReceived(text(msg, 0));
                break;
            case MessageBroker.TYPE_OUTLINK:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                byte linkType = m.containsHeader((byte) 0x18) ? m.getHeader((byte) 0x18).getValue()[0] : 0;
                listener.outLinkMessageReceived(linkType, m.getBody() == null ? null : m.getBody().getString(),
                        num(m, (byte) 0x1B), str(m, (byte) 0x19), str(m, (byte) 0x1A), str(m, (byte) 0x1D),
                        str(m, (byte) 0x1E), str(m, (byte) 0x1F));
                break;
            }
            case MessageBroker.TYPE_RICHTEXT:
                listener.richtextReceived(text(msg, 0), images(bodys, 1), false, str(msg, (byte) 0x17));
                break;
            case MessageBroker.TYPE_EUT_NOTIFICATION_SYSTEM:
                listener.eutParseSystemNotificationSystemReceived(text(msg, 0));
                break;
            case MessageBroker.TYPE_EUT_NOTIFICATION_MEETING:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                listener.eutParseMeetingNotificationSystemReceived(num(m, (byte) 1), num(m, (byte) 2), str(m, (byte) 3));
                break;
            }
            case MessageBroker.TYPE_PUBLIC_IMAGETEXT:
            {
                ArrayList<ImageTextEntity> entities = new ArrayList<ImageTextEntity>();
                for (int i = 0; i < bodys.size(); i++)
                {
                    CinMessage m = CinHelper.parseMsgFromBody(bodys.get(i));
                    ImageTextEntity e = new ImageTextEntity();
                    e.setOrderId(i);
                    e.setTitle(str(m, (byte) 0x04));
                    e.setImageSize(num(m, (byte) 0x05));
                    e.setImageId(str(m, (byte) 0x06));
                    e.setMessageId(str(m, MessageBroker.PUBLICTELETEXTBODY_PUBLICMESSAGEID));
                    e.setImagetextType(num(m, (byte) 0x03));
                    entities.add(e);
                }
                listener.ImageTextMessageReceived(entities);
                break;
            }
            case MessageBroker.TYPE_CLIENT_FORWARD_IMAGETEXT:
            {
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                listener.ForwardMessageReceived(str(m, (byte) 0x02), str(m, (byte) 0x02), num(m, (byte) 0x03),
                        str(m, (byte) 0x06), num(m, (byte) 0x05), str(m, (byte) 0x06), 0, null, str(m, (byte) 0x01));
                break;
            }
            case MessageBroker.TYPE_EUT_NOTIFY:
            {
                // body 0: 1 the kind (0 = the enterprise), 2 the action, 3 the enterprise id, 4 its name, the list
                // EnterprizeWorker.onRecvChangedEnterprizeNotify reads
                CinMessage m = CinHelper.parseMsgFromBody(bodys.get(0));
                List<Object> data = new ArrayList<Object>();
                data.add(str(m, (byte) 2));
                data.add(Long.valueOf(num(m, (byte) 3)));
                data.add(str(m, (byte) 4));
                listener.entNotifyReceived((byte) num(m, (byte) 1), data);
                break;
            }
            default:
                listener.unsupportMessage(msg);
                break;
        }
    }

    /**
     * Organization notices (method 9), by the event types CinClientMessageEventImpl files them under: 16 an
     * invitation, 35 an application, 18 admitted, 40 refused. Body 0 is the text; body 1 whom it is about (1 id,
     * 2 name) and the organization's name (3).
     */
    private static void organize(CinMessage msg, int type, MessageParseListener listener)
    {
        CinMessage m = msg.getBodys().size() > 1 ? CinHelper.parseMsgFromBody(msg.getBodys().get(1)) : new CinMessage((byte) 9);
        switch (type)
        {
            case 16:
                listener.organizeNotifyReceived(text(msg, 0), num(m, (byte) 1), str(m, (byte) 2), str(m, (byte) 3));
                break;
            case 35:
                listener.organizeApplyNotifyReceived(text(msg, 0), num(m, (byte) 1), str(m, (byte) 2), str(m, (byte) 3));
                break;
            case 18:
                listener.oragnizeAccessNotifyReceived(text(msg, 0));
                break;
            case 40:
                listener.oragnizeRefuseNotifyReceived(str(m, (byte) 3), text(msg, 0));
                break;
            default:
                listener.unsupportMessage(msg);
                break;
        }
    }

    /**
     * Body index as text, decrypted first when the message carries an IV (header 0x1C).
     */
    private static String text(CinMessage msg, int index)
    {
        byte[] value = plain(msg, index);
        return value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] plain(CinMessage msg, int index)
    {
        if (msg.getBodys().size() <= index)
        {
            return null;
        }
        byte[] value = msg.getBodys().get(index).getValue();
        if (msg.containsHeader((byte) 0x1C) && CinHelper.token != null)
        {
            value = CinHelper.getDecodeToken(value, CinHelper.token, msg.getHeader((byte) 0x1C).getValue(),
                    MessageBroker.checkMsgEncType(msg));
        }
        return value;
    }

    private static CinMessage plainMessage(CinMessage msg, int index)
    {
        return CinHelper.parseMsgFromBody(new CinBody(plain(msg, index)));
    }

    private static List<ClientImageInfo> images(ArrayList<CinBody> bodys, int from)
    {
        List<ClientImageInfo> images = new ArrayList<ClientImageInfo>();
        for (int i = from; i < bodys.size(); i++)
        {
            ClientImageInfo info = new ClientImageInfo();
            info.parseFromBody(bodys.get(i));
            images.add(info);
        }
        return images;
    }

    private static String str(CinMessage m, byte type)
    {
        CinHeader h = m.getHeader(type);
        return h == null ? null : h.getString();
    }

    private static long num(CinMessage m, byte type)
    {
        CinHeader h = m.getHeader(type);
        return h == null ? 0 : h.getInt64();
    }
}
