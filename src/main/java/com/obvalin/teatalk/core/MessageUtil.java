/*
 * Converts between the protocol's CinMessage objects and the app's MessageBase entities in both
 * directions, and also builds share intents and notification type labels. cinMsgToEntity reads
 * header 10 as a content subtype and maps it to an entity type. It creates the entity through
 * MessageFactory and copies header values onto it. It then passes the message to MessageParseUtil
 * with a MessageParserImpl, whose callbacks fill type-specific fields into that same entity.
 * entityToCinMsg turns each entity type into bodies and a content-type code, then lets the method
 * argument choose the request builder. Each parser callback casts the entity to the subclass it
 * fills, so it only succeeds when MessageFactory built that subclass for the mapped type.
 */
package com.obvalin.teatalk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalnetix.cinclient.MessageParseUtil;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cinclient.entity.MessageStatus;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.conference.MeetingNotificationPacker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.model.chat.MessageBillNotify;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.MessageOrganizeNotify;
import com.obvalin.teatalk.model.chat.MessagePlainText;
import com.obvalin.teatalk.model.chat.MessagePublicEmail;
import com.obvalin.teatalk.model.chat.MessageText;
import com.obvalin.teatalkavsdk.NotificationBuilder;
import com.obvalin.teatalkavsdk.R;
import com.obvalin.teatalkavsdk.SDKResource;

import chat.bill.notify.parser.BillNotifyParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state: every member is static, apart from the nested listener, which lives for a single
 * parse.
 */
public class MessageUtil {

    /**
     * Builds an entity in four steps: type from header 10, header fields, direction compared
     * against the local user id, then body parsing. It writes into the CinMessage itself when it
     * swaps headers 1 and 2, so a caller still holding the message sees the swapped values.
     * needNewFile is only forwarded to the parser, where it selects the default file paths.
     */
    public static MessageBase cinMsgToEntity(boolean needNewFile, long id,
            CinMessage cinMessage) {

        Trace.T("yuan cinmessage:" + cinMessage.toString());

        // Uses the hex form of header 5 as the message id; without that header a fresh UUID is
        // used, so the entity always gets an id.
        String messageId = cinMessage.getHeader((byte) 5) == null ? String
                .valueOf(CinHelper.getUUID()) : cinMessage.getHeader(
                (byte) 5).getHexString();

        // These defaults hold when header 10 is missing: the entity becomes type 0, and subType
        // stays 127, which passes the subType != 50 test in the swap below.
        int type = 0;
        int subType = 127;

        if (cinMessage.getHeader((byte) 10) != null) {

            // The 64-bit header value is narrowed to int before the switch, so only its low 32
            // bits pick the case.
            subType = (int) cinMessage.getHeader((byte) 10)
                    .getInt64();

            switch (subType) {
                case 0:
                    // Subtype 0 covers both image forms, matching entityToCinMsg, where type 2
                    // sends one image body and type 10 sends one body per image, both as content
                    // type 0; a message with three bodies becomes type 10.
                    type = cinMessage.getBodys().size() == 1 ? 2 : 10;
                    break;
                case 1:
                    type = 3;
                    break;
                case 2:
                    type = 4;
                    break;
                case 3:
                    type = 5;
                    break;
                case 4:
                    type = 6;
                    break;
                case 6:
                    type = 8;
                    break;
                case 50:
                    type = 50;
                    break;
                case 12:
                    // A missing header 22 counts as 1, so only an explicit 0 gives type 13, and
                    // every other value, or no header at all, gives 14.
                    long isSysType = cinMessage
                            .getHeader((byte) 22) != null ? cinMessage
                            .getHeader((byte) 22).getInt64() : 1L;
                    type = 0L == isSysType ? 13 : 14;
                    break;
                case 13:
                    type = 15;
                    break;
                case 30:
                    type = 16;
                    break;
                case 31:
                    type = 17;
                    break;
                case 55:
                    type = 55;
                    break;
                case 56:
                    type = 56;
                    break;
                case 57:
                    type = 57;
                    break;
                case 58:
                    type = 58;
                    break;
                case 7:
                    type = 9;
                    break;
                // Content types the send side emits but that are not listed here, such as 8, 65
                // and 127, fall back to type 0.
                default:
                    Trace.T("error unsupport msg type " + subType);
                    type = 0;
                    break;
            }
        }

        // The factory chooses the concrete subclass from the type, and the parser callbacks below
        // rely on that subclass in their casts.
        MessageBase msg = MessageFactory.createMessage(type, messageId);

        // Header 2 is read without a check here, so this branch expects it to be present whenever
        // headers 1 and 19 are. When bit 2 of header 19 is set, the method is not 17 and the
        // subtype is not 50, the two values are exchanged; for example, from 100 and to 200 with
        // header 19 = 2 reach the loop below as from 200 and to 100.
        if (cinMessage.containsHeader((byte) 1)
                && cinMessage.containsHeader((byte) 19)) {

            long from = cinMessage.getHeader((byte) 1).getInt64();
            long to = cinMessage.getHeader((byte) 2).getInt64();

            if ((cinMessage.getHeader((byte) 19).getInt64() & 2L) != 0L
                    && !cinMessage.isMethod((byte) 17) && subType != 50) {
                cinMessage.getHeader((byte) 2).setInt64(from);
                cinMessage.getHeader((byte) 1).setInt64(to);
            }
        }

        // Keep the header 1 and header 2 values the loop sees, after any swap, so robot messages
        // can restore them after header 22 has overwritten the sender. fakeFrom stays 0 when the
        // method is 17 or header 1 is absent.
        long fakeFrom = 0L;
        long fakeTo = 0L;

        // Headers are applied in list order, so a later header overrides an earlier one; header
        // 22, for example, replaces the sender taken from header 1 unless the method is 31.
        for (CinHeader header : cinMessage.getHeaders()) {
            switch (header.getType()) {
                case 1:
                    // For method 17, header 1 names the target rather than the sender, and the
                    // entity is marked as a group message.
                    if (cinMessage.isMethod((byte) 17)) {
                        msg.setTo(header.getInt64());
                        msg.setGroupMessage(true);
                    } else {
                        msg.setFrom(header.getInt64());
                        fakeFrom = header.getInt64();
                    }
                    break;
                case 2:
                    msg.setTo(header.getInt64());
                    fakeTo = header.getInt64();
                    break;
                case 6:
                    msg.setDatetime(header.getInt64());
                    break;
                case 19:
                    long l = header.getInt64();

                    // Bit 0x10 wins over every other bit and gives 404. Otherwise bit 8 gives 2
                    // and its absence gives 1, and MessageStatus.isUnDo can still replace either
                    // with 6. For example, 0x18 gives 404, 8 gives 2, and 0 gives 1.
                    if ((l & 0x10L) != 0L) {
                        msg.setMsgStatus(404);
                    } else {

                        // The two checks on l1 cover both of its cases, so status is always set
                        // before the undo check runs.
                        long l1 = (l & 8L);

                        if (l1 != 0L) {
                            msg.setMsgStatus(2);
                        }

                        if (l1 == 0L) {
                            msg.setMsgStatus(1);
                        }

                        if (MessageStatus.isUnDo(l)) {
                            msg.setMsgStatus(6);
                        }
                    }
                    break;
                case 21:
                    msg.setSequence(header.getInt64());
                    break;
                case 22:
                    if (!cinMessage.isMethod((byte) 31)) {
                        msg.setFrom(header.getInt64());
                    }
                    break;
                case 33:
                    if (header.getString() != null) {
                        msg.setChannelId(header.getString());
                    }
                    break;
                case 81:
                    // Header 81 is narrowed to int; a value of 1 triggers the sender and receiver
                    // restore below.
                    msg.setIsRobot((int) header.getInt64());
                    break;
            }
        }

        // Robot messages drop any sender from header 22 and any group target from method 17, and
        // fall back to the plain header 1 and header 2 values.
        if (msg.getIsRobot() == 1) {
            msg.setFrom(fakeFrom);
            msg.setTo(fakeTo);
        }

        Trace.T("yuan message:" + msg.toString());
        Trace.T("yuan message from:" + msg.getFrom() + ",to:" + msg.getTo()
                + ",isrobot:" + msg.getIsRobot() + ",content:"
                + msg.getContent());

        // 如果是发送给我的消息，则为接受消息
        msg.setDirection(msg.getFrom() == id ? 0 : 1);

        // Runs after the header loop, so whatever a callback writes wins over header values; the
        // bill-notify callback, for example, replaces from, to, datetime, sequence, status and id.
        MessageParseUtil.parse(cinMessage, new MessageParserImpl(needNewFile, msg));

        if (cinMessage.isMethod((byte) 2)) {
            long mucMsgID = msg.getTo();
        }

        return msg;
    }

    /**
     * Keeps the default of acknowledged sending, passing isAck as true to the full overload.
     */
    public static CinRequest entityToCinMsg(boolean isNeedHeader,
            int method, long id, String sessionId, MessageBase msg) {

        return entityToCinMsg(isNeedHeader, method, id, sessionId, msg, true);
    }

    public static void shareToSocial(Activity activity, MessageBase msg) {
    }

    /**
     * Types 0, 16 and 9 share their content as plain text, and type 8 shares name and number as
     * "name:mobile", for example "A:123". Every other type gets an ACTION_SEND intent, with a
     * stream only for file-backed messages whose file exists. In every other case that intent has
     * no MIME type or extras.
     */
    public static void share(Context context, MessageBase message) {
        // Android标准分享

        Intent intent;

        if (message.getType() == 0 || message.getType() == 16 || message.getType() == 9) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message.getContent());
        } else if (message.getType() == 8) {
            MessageText textMessage = (MessageText) message;
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, textMessage.getName() + ":" + textMessage.getMobileNum());

        } else {

            intent = new Intent(Intent.ACTION_SEND);
            // needHandleFile is checked first, so the cast to MessageMultiple happens only for
            // file-backed entities.
            if (message.needHandleFile()) {
                MessageMultiple multi = (MessageMultiple) message;
                File file = new File(multi.getFilePath());

                if (file.exists()) {
                    Uri jpeg = Uri.parse("file://" + multi.getFilePath());
                    intent.putExtra(Intent.EXTRA_STREAM, jpeg);
                    intent.setType("image/*");
                }

            } else if (message instanceof MessageImages) {

            }
        }

        // A failure to start the chooser target is only printed; the caller gets no result and
        // cannot tell whether sharing happened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works in two phases: the switch builds the body list and a content-type code from the entity
     * type, then the method value picks the request builder. Only type 57 builds a request inside
     * the switch. Unlisted types leave the bodies empty and the content type at 127.
     */
    public static CinRequest entityToCinMsg(boolean isNeedHeader,
            int method, long id, String sessionId, MessageBase msg, boolean isAck) {
        ArrayList<CinBody> bodys = new ArrayList<CinBody>();
        CinRequest request = null;

        int contentType = 127;
        // set only for image-text messages; adds header 22 with value 1
        boolean isImageText = false;

        // Most cases here reverse the subtype mapping in cinMsgToEntity; for example, type 3 is
        // sent as content type 1, and content type 1 is read back as type 3.
        switch (msg.getType()) {
            case 0:
                bodys.add(MessageBroker.getTextBody(msg.getContent()));
                contentType = 127;
                break;

            case 16:
                bodys.add(MessageBroker.getTextBody(msg.getContent()));
                contentType = 30;
                break;

            case 12:
                bodys.add(MessageBroker.getTextBody(msg.getContent()));
                contentType = 8;
                break;

            case 50:

                MessageText textMsg = (MessageText) msg;
                bodys.add(MessageBroker.getTextBody(msg.getContent()));
                contentType = 50;
                break;

            case 65:
                bodys.add(MessageBroker.getTextBody(msg.getContent()));
                contentType = 65;
                break;

            case 3:

                MessageMultiple voiceMsg = (MessageMultiple) msg;

                // The body takes the same four voice fields that voiceReceived stores when the
                // message comes back.
                bodys.add(MessageBroker.getVoiceBody(voiceMsg.getFileId(),
                        voiceMsg.getFileSize(), voiceMsg.getRate(),
                        voiceMsg.getTotalTime()));

                contentType = 1;

                break;

            case 4:

                MessageMultiple fileMsg = (MessageMultiple) msg;
                bodys.add(MessageBroker.getFileBody(fileMsg.getFileId(),
                        fileMsg.getFileSize(), fileMsg.getFileName()));

                contentType = 2;

                break;

            case 17:

                MessageMultiple udefFileMsg = (MessageMultiple) msg;
                bodys.add(MessageBroker.getFileBody(udefFileMsg.getFileId(),
                        udefFileMsg.getFileSize(), udefFileMsg.getFileName()));

                contentType = 31;

                break;
            case 9:

                MessageMultiple fileLocation = (MessageMultiple) msg;
                bodys.add(MessageBroker.getLocationBody(
                        fileLocation.getLongitude(),
                        fileLocation.getLatitude(),
                        fileLocation.getThumbId(),
                        fileLocation.getThumbFileSize(),
                        fileLocation.getContent()));

                contentType = 7;
                break;
            case 5:

                MessageMultiple multiVideo = (MessageMultiple) msg;

                bodys.add(MessageBroker.getVideoBody(multiVideo.getFileId(),
                        multiVideo.getFileSize(),
                        multiVideo.getFileName(), multiVideo.getThumbId(),
                        multiVideo.getThumbFileSize()));

                contentType = 3;

                break;
            case 2:

                MessageMultiple image = (MessageMultiple) msg;

                bodys.add(MessageBroker.getImageBody(image.getFileId(),
                        image.getFileSize(), image.getFileName(),
                        image.getThumbId(),
                        image.getThumbFileSize(),
                        image.getOriginId(),
                        image.getOriginSize()));

                contentType = 0;
                break;

            case 6:

                MessageMultiple smile = (MessageMultiple) msg;

                // Latitude and longitude carry two int values narrowed from the entity's fields,
                // the same slots emoticonReceived fills with bytesLoaded and totalTime.
                bodys.add(MessageBroker.getEmoticonBody(smile.getContent(),
                        smile.getFileId(), smile.getFileSize(),
                        (int) smile.getLatitude(), (int) smile
                                .getLongitude(), smile.getThumbId(),
                        smile.getThumbFileSize()));

                contentType = 4;

                break;

            case 8:

                MessageText card = (MessageText) msg;
                // Arguments follow the slot order that cardMessageReceived fills: department,
                // headId and uri hold the address, company and group values.
                bodys.add(MessageBroker.getCardBody(card.getUserId(),
                        card.getName(), card.getMobileNum(),
                        card.getDepartment(), card.getHeadId(),
                        card.getUri()));
                contentType = 6;

                break;

            case 13:

                MessagePlainText imTextMsg = (MessagePlainText) msg;

                // Types 13, 20 and 14 build no new bodies; they reparse the stored multimedia
                // bytes with CinMessageReader and replace the list with that message's bodies.
                bodys = CinMessageReader.parse(
                        imTextMsg.getMultimedia())
                        .getBodys();

                contentType = 12;
                break;

            case 20:

                MessagePublicEmail imTextTextMsg = (MessagePublicEmail) msg;

                bodys = CinMessageReader.parse(
                        imTextTextMsg.getMultimedia())
                        .getBodys();

                contentType = 127;
                break;
            case 15:

                MessageForward forwardMsg = (MessageForward) msg;
                // Forward messages carry a single public-forward body; getUrl holds the value
                // ForwardMessageReceived stored from its msgId parameter.
                bodys.add(MessageBroker
                        .getPublicForwardBody(
                                forwardMsg.getTitle(),
                                forwardMsg.getImageId(),
                                forwardMsg.getImageSize(),
                                forwardMsg.getDescription(),
                                forwardMsg.getPlatformId(),
                                forwardMsg.getPlatformName(),
                                forwardMsg.getImagetextType(),
                                forwardMsg.getUrl()));
                contentType = 13;

                break;
            case 14:

                MessageImageText imgTxtTxtMsg = (MessageImageText) msg;

                bodys = CinMessageReader.parse(imgTxtTxtMsg.getMultimedia())
                        .getBodys();
                contentType = 12;

                isImageText = true;
                break;
            case 56:

                MessageMultiple outLink = (MessageMultiple) msg;
                // The argument order is the same one outLinkMessageReceived reads back
                // positionally, so each value returns to the same entity slot.
                bodys.add(MessageBroker.getOutLinkBody(outLink.getShareType(),
                        outLink.getTitle(), outLink.getSize(), outLink
                                .getUrl(), outLink.getFileType(), outLink
                                .getShareContent(), outLink.getImageId(),
                        outLink.getShareFrom()));
                contentType = 56;

                break;
            case 58:

                MessageImages collocationImages = (MessageImages) msg;
                // The first body is a nested CinMessage holding the subject text. Each image then
                // gets its own body with a position counter that starts at 2, so three images are
                // numbered 2, 3 and 4.
                CinMessage innerMessage = new CinMessage((byte) 1);
                innerMessage.addBody(MessageBroker.getTextBody(msg
                        .getContent()));
                bodys.add(new CinBody(innerMessage.toBytes()));

                byte position = 2;
                for (ClientImageInfo collocationImage : collocationImages
                        .getImgInfos()) {

                    bodys.add(MessageBroker.getRichTextImageBody(
                            collocationImage.getFileId(),
                            collocationImage.getFileSize(),
                            collocationImage.getFileName(),
                            collocationImage.getThumbId(),
                            collocationImage.getThumbSize(),
                            collocationImage.getOriginId(),
                            collocationImage.getOriginSize(),
                            position));
                    position++;
                }
                contentType = 58;
                break;

            case 10:

                MessageImages images = (MessageImages) msg;

                // One image body is added per ClientImageInfo; an empty list leaves the body list
                // empty under content type 0.
                for (ClientImageInfo image1 : images.getImgInfos()) {
                    bodys.add(MessageBroker.getImageBody(image1.getFileId(),
                            image1.getFileSize(), image1.getFileName(),
                            image1.getThumbId(),
                            image1.getThumbSize(),
                            image1.getOriginId(),
                            image1.getOriginSize()));
                }
                contentType = 0;
                break;

            case 55:

                bodys.add(MessageBroker.getTextBody(msg
                        .getContent()));
                // 群@消息 群at消息
                CinMessage innerMessage2 = new CinMessage((byte) 2);
                // The nested message carries the at-user id string as its single body, after the
                // plain text body.
                innerMessage2.addBody(new CinBody(msg.getAtUserIds()));
                bodys.add(new CinBody(innerMessage2.toBytes()));

                contentType = 55;
                break;

            case 57:

                MessageBillNotify billNotifyMsg = (MessageBillNotify) msg;

                // The bill request built here survives only when the method is 5, which returns it
                // below. Every other method replaces it with a builder fed by the still-empty body
                // list.
                request = MessageBroker.getBillBody(billNotifyMsg.getFrom(),
                        billNotifyMsg.getTo(), billNotifyMsg.getDateTime(),
                        billNotifyMsg.getSequence(), billNotifyMsg.getMsgStatus(),
                        billNotifyMsg.getMessageId(), billNotifyMsg.getContent());
                contentType = 57;
                break;

            default:
                break;
        }

        // Method 1 addresses the local id together with the entity's user id and mobile lists
        // instead of a single target.
        if (method == 1) {
            request = MessageBroker.getMessageRequest(id, msg.getUserIds(),
                    msg.getMobiles(), (byte) contentType, msg.getMessageId(),
                    bodys);

        } else if (method == 7) {

            // Method 7 builds a raw request with method byte 86 and sets header 13 to 1, header 2
            // to the target and header 1 to the sender directly.
            request = new CinRequest((byte) 86);
            request.addHeader(new CinHeader((byte) 13, 1L));
            request.addHeader(new CinHeader((byte) 2, msg.getTo()));
            request.addHeader(new CinHeader((byte) 1, msg.getFrom()));
            request.addBodys(bodys);
        } else {
            // This early return for method 5 with content type 57 skips both the isNeedHeader step
            // and the image-text step below.
            if (method == 5 && contentType == 57) {
                return request;
            }
            if (method == 2) {

                // Method 2 sends forward messages (type 15) as public-platform requests and
                // everything else as group requests. Either way it adds header 22 with the sender
                // when that id is positive.
                if (msg.getType() == 15) {
                    request = MessageBroker.getPublicPlatFormRequest(
                            msg.getTo(), (byte) contentType,
                            msg.getMessageId(), bodys);
                } else {
                    Trace.T("yuan group at");
                    request = MessageBroker.getGroupMessageRequest(msg.getTo(),
                            (byte) contentType, msg.getMessageId(), bodys,
                            isAck);
                }
                if (msg.getFrom() > 0L) {
                    request.addHeader(new CinHeader((byte) 22,
                            msg.getFrom()));
                }

            } else if (method == 6) {

                // Method 6 always uses the public-platform builder, whatever the entity type.
                request = MessageBroker.getPublicPlatFormRequest(msg.getTo(),
                        (byte) contentType, msg.getMessageId(), bodys);
            } else {
                // Any other method, including 5 for non-bill types, sends forwards through the
                // public-platform builder and the rest as one-to-one requests that carry the
                // session id.
                if (msg.getType() == 15) {
                    request = MessageBroker.getPublicPlatFormRequest(
                            msg.getTo(), (byte) contentType,
                            msg.getMessageId(), bodys);
                } else {
                    request = MessageBroker.getMessageRequest(msg.getTo(),
                            sessionId, (byte) contentType,
                            msg.getMessageId(), bodys, isAck);
                }
            }

        }

        // Header 1 takes the entity's sender for received messages (direction 1) and the local id
        // for sent ones. For example, direction 0 with id 42 adds header 1 = 42. Header 6 then
        // carries the entity's datetime.
        if (isNeedHeader) {
            if (msg.getDirection() == 1) {
                request.addHeader(new CinHeader((byte) 1, msg.getFrom()));
            } else {
                request.addHeader(new CinHeader((byte) 1, id));
            }
            request.addHeader(new CinHeader((byte) 6, msg
                    .getDateTime()));

        }

        if (isImageText) {
            request.addHeader(new CinHeader((byte) 22, 1L));
        }

        return request;
    }

    /**
     * 读取消息类型字符
     * @param context 上下文
     * @param res 资源管理类
     * @param type 消息类型
     * @return 消息类型字符
     */
    public static String getTypeStr(Context context, NotificationBuilder res, int type) {
        // Unlisted types such as 13, 15 or 50 fall through to default and return null, so callers
        // must handle a null label.
        String typeStr = null;
        switch (type) {
            case 0:
            case 12:
                typeStr = context.getString(R.string.general_text);
                break;
            case 2:
            case 10:
                typeStr = context.getString(res.mResTypeImage);
                break;
            case 3:
                typeStr = context.getString(res.mResTypeVoice);
                break;
            case 5:
                typeStr = context.getString(res.mResTypeVideo);
                break;
            case 4:
                typeStr = context.getString(res.mResTypeFile);
                break;
            case 6:
                typeStr = context.getString(res.mResTypeEmotion);
                break;
            case 9:
                typeStr = context.getString(res.mResTypeLocation);
                break;
            case 14:
                typeStr = context.getString(res.mImageText);
                break;
            case 58:
                typeStr = context.getString(res.mResTypeRichText);
                break;
            case 16:
                typeStr = context.getString(res.mResTypeUserDefinedText);
                break;
            case 8:
                // The card label comes from SDKResource rather than from the context and builder
                // passed in.
                typeStr = SDKResource.getResource().getCard();
                break;
            case 17:
                typeStr = context.getString(res.mResTypeUserDefinedFile);
                break;
            case 20: {
                typeStr = context.getString(res.mEmailTips);
            }
                break;
            default:
                break;
        }
        return typeStr;
    }

    /**
     * Receives the parser's callbacks for a single parse and writes each result onto the one
     * wrapped entity. needNewFile is used only when a callback computes a default file path.
     */
    static class MessageParserImpl implements MessageParseUtil.MessageParseListener {
        private MessageBase msg;
        private boolean needNewFile;

        public MessageParserImpl(boolean needNewFile, MessageBase msg) {
            this.msg = msg;
            this.needNewFile = needNewFile;
        }

        @Override
        public void freeSmsMessageReceived(String number,
                String content) {
            // The cast needs the entity to be a MessageText; the content is set before that cast.
            msg.setContent(content);
            MessageText freeSms = (MessageText) msg;
            freeSms.setMobileNum(number);

        }

        @Override
        public void textMessageReceived(String content) {
            msg.setContent(content);
        }

        @Override
        public void billNotifyMessageReceived(long from, long to,
                long datetime, long sequence, long msgStatus,
                String messageId, String content) {
            // Overwrites the header-derived fields with the values from the bill body, narrowing
            // the status to int.
            msg.setFrom(from);
            msg.setTo(to);
            msg.setDatetime(datetime);
            msg.setSequence(sequence);
            msg.setMsgStatus((int) msgStatus);
            msg.setMessageId(messageId);
            msg.setContent(content);

            MessageBillNotify billNotify = (MessageBillNotify) msg;
            // Parse failures are swallowed, so a malformed bill leaves the parsed bill notify
            // unset while the raw content stays on the entity.
            try {
                billNotify.setBillNotify(BillNotifyParser.parse(content));
            } catch (Exception e) {

            }

        }

        @Override
        public void emoticonReceived(String imageId,
                String emotionPackageId, int length,
                int bytesLoaded, int totalTime, String fileId,
                int fileSize) {

            // Fields are reused as generic slots: content holds imageId, fileId holds the package
            // id, and latitude and longitude hold bytesLoaded and totalTime. These are the slots
            // entityToCinMsg reads for type 6.
            MessageMultiple multi = (MessageMultiple) msg;

            multi.setContent(imageId);
            multi.setFileId(emotionPackageId);
            multi.setFileSize(length);
            multi.setDefaultFilePath(needNewFile);
            multi.setLatitude(bytesLoaded);
            multi.setLongitude(totalTime);
            multi.setThumbId(fileId);
            multi.setThumbFileSize(fileSize);

        }

        @Override
        public void ForwardMessageReceived(String title,
                String imageUrl, long size, String description,
                long platfromId, String platfromName,
                long imageTextType, String msgId, String msgDate) {

            // The url slot receives msgId and publicMessageId receives msgDate, so entityToCinMsg
            // later sends the msgId value back as the forward URL.
            MessageForward multi = (MessageForward) msg;

            multi.setTitle(title);
            multi.setImageId(imageUrl);
            multi.setImageSize(size);
            multi.setDefaultImagePath();
            multi.setDescription(description);
            multi.setPlatformId(platfromId);
            multi.setPlatformName(platfromName);
            multi.setImagetextType(imageTextType);
            multi.setUrl(msgId);
            multi.setPublicMessageId(msgDate);
        }

        @Override
        public void outLinkMessageReceived(byte messageType,
                String fileUrl, long fileSize, String title,
                String content, String url, String title1,
                String videourl) {

            // Slots follow the argument positions of getOutLinkBody in entityToCinMsg rather than
            // the parameter names: fileUrl fills title and title fills url. The fifth value, which
            // entityToCinMsg fills from getFileType, is not stored.
            MessageMultiple outlink = (MessageMultiple) msg;

            outlink.setShareType(messageType);
            outlink.setTitle(fileUrl);
            outlink.setSize(fileSize);
            outlink.setShareType(messageType);
            outlink.setUrl(title);
            outlink.setShareContent(url);
            outlink.setImageId(title1);
            outlink.setShareFrom(videourl);

            // The default thumb path is set first and then replaced by a path derived from the
            // image id stored just above.
            outlink.setDefaultThumbPath();
            outlink.setThumbPath(MessageMultiple.getDefaultThumbPath(String
                    .valueOf(title1)));

        }

        @Override
        public void richtextReceived(String subject,
                List<ClientImageInfo> imageinfos, boolean atMe,
                String usersIds) {

            // Each image gets default file and thumb paths from needNewFile, the entity type and
            // its own ids before it is appended; the subject becomes the content.
            MessageImages images = (MessageImages) msg;
            for (ClientImageInfo info : imageinfos) {
                info.setFilePath(MessageMultiple.getDefaultFilePath(
                        needNewFile, images.getType(),
                        info.getFileId(), info.getFileName()));
                info.setThumbPath(MessageMultiple
                        .getDefaultThumbPath(info.getThumbId()));
                images.addInfo(info);
            }
            msg.setContent(subject);
            msg.setAtMe(atMe);
            msg.setAtUserIds(usersIds);
        }

        @Override
        public void userDefinedMessageReceived(String content) {
            msg.setContent(content);
        }

        @Override
        public void imageReceived(ClientImageInfo info) {

            // Copies the single image's ids and sizes into the entity, then fills its thumb, file
            // and origin paths with the defaults.
            MessageMultiple image = (MessageMultiple) msg;
            image.setFileId(info.getFileId());
            image.setFileName(info.getFileName());
            image.setFileSize(info.getFileSize());
            image.setThumbFileSize(info.getThumbSize());
            image.setThumbId(info.getThumbId());
            image.setOriginId(info.getOriginId());
            image.setOriginSize(info.getOriginSize());

            image.setDefaultThumbPath();
            image.setDefaultFilePath(needNewFile);
            image.setDefaultOriginPath();
        }

        @Override
        public void locationMessageReceived(long longitude,
                long latitude, String mapType, int zoomLevel,
                String content) {

            // The received longitude lands in the latitude slot and the latitude in the longitude
            // slot; the thumb id and thumb size slots hold the map type and zoom level.
            MessageMultiple fileLocation = (MessageMultiple) msg;
            fileLocation.setLatitude(longitude);
            fileLocation.setLongitude(latitude);
            fileLocation.setThumbId(mapType);
            fileLocation.setThumbFileSize(zoomLevel);
            fileLocation.setContent(content);
            fileLocation.setDefaultThumbPath();

        }

        @Override
        public void videoReceived(String fileId, int fileSize,
                String fileName, String thumbId, int thumbSize) {

            MessageMultiple multi = (MessageMultiple) msg;

            // The default file path is set after the file id and name are stored; the thumb path
            // is set last.
            multi.setFileId(fileId);
            multi.setFileName(fileName);
            multi.setFileSize(fileSize);
            multi.setDefaultFilePath(needNewFile);
            multi.setThumbId(thumbId);
            multi.setThumbFileSize(thumbSize);

            multi.setDefaultThumbPath();

        }

        @Override
        public void voiceReceived(String fileId, int fileSize,
                int rate, int totalTime) {
            // The default file path is set right after the id and size, and duration and rate are
            // stored after it.
            MessageMultiple multi = (MessageMultiple) msg;

            multi.setFileId(fileId);
            multi.setFileSize(fileSize);
            multi.setDefaultFilePath(needNewFile);
            multi.setTotalTime(totalTime);
            multi.setRate(rate);
        }

        @Override
        public void organizeNotifyReceived(String groupId,
                long destId, String destName, String content) {

            // Invitation notices store the group id as content, the invitee in the invite slots
            // and the organize name from content. They set accept state -1 and notify type 0,
            // unlike the apply notice below, which uses type 1.
            MessageOrganizeNotify notify = (MessageOrganizeNotify) msg;

            notify.setContent(groupId);
            notify.setmInviteId(destId);
            notify.setmInviteName(destName);
            notify.setmOrganizeName(content);
            notify.setmAcceptState(-1);
            notify.setmNotifyType(0);
        }

        @Override
        public void oragnizeAccessNotifyReceived(String groupId) {

            // Only the content changes; no cast is needed, so any entity type accepts this
            // callback.
            msg.setContent(groupId);
        }

        @Override
        public void organizeRejectNotifyReceived(String groupId,
                String mobile) {

            MessageOrganizeNotify notify = (MessageOrganizeNotify) msg;

            // The group id goes into the organize name slot and the mobile number becomes the
            // content.
            notify.setmOrganizeName(groupId);

            msg.setContent(mobile);
        }

        @Override
        public void organizeNotifyDiss(String groupId) {

            MessageOrganizeNotify notify = (MessageOrganizeNotify) msg;

            // Accept state 3 marks this notice, in contrast to 2 for leave notices and -1 for
            // pending ones.
            msg.setContent(groupId);
            notify.setmAcceptState(3);
        }

        @Override
        public void oragnizeRefuseNotifyReceived(String groupId,
                String content) {

            MessageOrganizeNotify notify = (MessageOrganizeNotify) msg;

            // The group id fills the organize name slot and the notice text fills the content.
            notify.setmOrganizeName(groupId);
            msg.setContent(content);
        }

        @Override
        public void organizeNotifyLeave(String from) {
            MessageOrganizeNotify notify = (MessageOrganizeNotify) msg;

            // Stores the leaving member as content and sets accept state 2.
            msg.setContent(from);
            notify.setmAcceptState(2);
        }

        @Override
        public void organizeApplyNotifyReceived(String from,
                long groupId, String subject, String usersIds) {
            MessageOrganizeNotify notify = (MessageOrganizeNotify) msg;

            // Apply notices reuse the invite slots for the group id and subject and store the user
            // ids as the organize name, with notify type 1.
            msg.setContent(from);
            notify.setmInviteId(groupId);
            notify.setmInviteName(subject);
            notify.setmOrganizeName(usersIds);
            notify.setmAcceptState(-1);
            notify.setmNotifyType(1);

        }

        @Override
        public void textMessageReceivedWithAt(String content,
                boolean atMe, String usersIds) {
            // The at-me flag and user id list sit next to the content so callers can tell a
            // mention from plain text.
            msg.setContent(content);
            msg.setAtMe(atMe);
            msg.setAtUserIds(usersIds);
        }

        @Override
        public void textMessageReceivedWithAtAll(String content,
                boolean atMe, String userIds) {
            // Handled the same way as a targeted mention; only the flag and id values tell the two
            // apart.
            msg.setContent(content);
            msg.setAtMe(atMe);
            msg.setAtUserIds(userIds);
        }

        @Override
        public void cardMessageReceived(long businessId, String name,
                String mobile, String address, String company,
                String group) {

            // The name is copied into both name and content, and address, company and group go
            // into the department, headId and uri slots that entityToCinMsg sends for type 8.
            MessageText text = (MessageText) msg;

            text.setUserId(businessId);
            text.setMobileNum(mobile);
            text.setName(name);
            text.setContent(name);
            text.setDepartment(address);
            text.setHeadId(company);
            text.setUri(group);
        }

        @Override
        public void userDefinedFileReceived(String fileId, int fileSize,
                String fileName) {

            // Stored the same way as fileReceived; only the entity type, and so the content type
            // on send, differs.
            MessageMultiple defFile = (MessageMultiple) msg;
            defFile.setFileId(fileId);
            defFile.setFileName(fileName);
            defFile.setFileSize(fileSize);
            defFile.setDefaultFilePath(needNewFile);

        }

        @Override
        public void fileReceived(String fileId, int fileSize,
                String fileName) {
            // The default file path is set last, after the id and name it is computed for.
            MessageMultiple file = (MessageMultiple) msg;
            file.setFileId(fileId);
            file.setFileName(fileName);
            file.setFileSize(fileSize);
            file.setDefaultFilePath(needNewFile);
        }

        @Override
        public void publicOutLinkMessageReceived(byte messageType,
                String fileUrl, long fileSize, String title,
                String content, String url) {
            // Same slot mapping as outLinkMessageReceived, but with no image id, share source or
            // thumb path.
            MessageMultiple outlink = (MessageMultiple) msg;

            outlink.setShareType(messageType);
            outlink.setTitle(fileUrl);
            outlink.setSize(fileSize);
            outlink.setShareType(messageType);
            outlink.setShareContent(url);
            outlink.setUrl(title);

        }

        @Override
        public void PlainTextMessageReceived(String title, long time,
                String content, String url, String messageId) {

            // Title, date, description, url and message id go onto the plain-text entity; a
            // received message id replaces the one the factory set.
            MessagePlainText imTextMsg = (MessagePlainText) msg;
            imTextMsg.setTitle(title);
            imTextMsg.setDate(time);
            imTextMsg.setDescription(content);
            imTextMsg.setUrl(url);
            imTextMsg.setMessageId(messageId);
        }

        @Override
        public void ImageTextMessageReceived(ArrayList<ImageTextEntity> list) {

            // Each item's image path is set from its image id through String.valueOf before the
            // list is attached to the entity.
            MessageImageText imTextMsg = (MessageImageText) msg;

            for (ImageTextEntity item : list) {
                item.setImagePath(MessageImageText
                        .getDefaultThumbPath(String.valueOf(item
                                .getImageId())));
            }

            imTextMsg.setList(list);
        }

        @Override
        public void multiImageReceived(List<ClientImageInfo> imgInfos) {

            // Same path setup as richtextReceived, but the subject, at-me flag and user ids are
            // left as they are.
            MessageImages images = (MessageImages) msg;
            for (ClientImageInfo info : imgInfos) {
                info.setFilePath(MessageMultiple.getDefaultFilePath(
                        needNewFile, images.getType(),
                        info.getFileId(), info.getFileName()));
                info.setThumbPath(MessageMultiple
                        .getDefaultThumbPath(info.getThumbId()));
                images.addInfo(info);
            }
        }

        @Override
        public void eutParseSystemNotificationSystemReceived(
                String content) {
            msg.setContent(content);
        }

        @Override
        public void eutParseMeetingNotificationSystemReceived(
                long cid, long fromId, String action) {

            // Packs the conference id, sender and action into a single content string so the
            // entity needs no extra fields.
            msg.setContent(MeetingNotificationPacker
                    .encMeetingNotification(cid, fromId, action));
        }

        @Override
        public void unsupportMessage(CinMessage cinMsg) {
            Trace.T();
            // The content is replaced with a localized placeholder, so display code always has
            // text for unsupported messages.
            msg.setContent(SDKResource.getResource()
                    .getUnsupportTypeMessage());

        }

        @Override
        public void entNotifyReceived(byte type, List notifys) {
        }
    }
}
