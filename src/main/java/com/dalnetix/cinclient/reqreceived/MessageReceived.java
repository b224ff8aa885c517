/*
 * Routes each incoming CinRequest from receive() by its method code, and for method 2 and method
 * 21 also by its Event value. Chat-style methods go to message(), which reads the shared headers
 * once and then lets MessageParseUtil.parse call back an anonymous listener that forwards each
 * parsed content type to the one CinClientMessageEvent held in _msgEvent. Method 86 goes to
 * messageEmailPublic(), which either reports a bill notification or walks the nested email bodies.
 * Read receipts, typing, replies, downloads and live messages are handled inline in receive().
 */
package com.dalnetix.cinclient.reqreceived;

import com.dalnetix.cinclient.CinClientMessageEvent;
import com.dalnetix.cinclient.MessageParseUtil;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalkavsdk.SDKResource;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageReceived
{
    /**
     * Event values are compared against the request's Event header; EVENT_MESSAGE is used only
     * inside receive(), while the other two are public.
     */
    private static final int EVENT_MESSAGE = 0x01;
    public static final int EVENT_BILLNOTIFY = 0x04;
    public static final int EVENT_SEND_READ_MESSAGE_STATUS = 0x84;

    /**
     * Sole sink for every callback in this class; it is set once in the constructor and never
     * replaced.
     */
    private CinClientMessageEvent _msgEvent;

    public MessageReceived(CinClientMessageEvent msgEvent)
    {
        this._msgEvent = msgEvent;
    }

    /**
     * Reads the sender, target, id, channel, setting, sequence and time once, before parsing, and
     * captures them as finals in the listener. Every callback then reports the same values for
     * this request. Once parse returns, a chat-list refresh is posted to the main side no matter
     * which callback, if any, fired.
     */
    private void message(final int sessionType, final CinRequest sipMsg)
    {
        // session type 1 is a group session: the sender is in header 22 and the group is the From
        final long from = sessionType == 1 ? sipMsg.getHeader((byte) 22)
                .getInt64() : sipMsg.From.getInt64();
        // Group messages (type 1) use From as the group target; every other type uses To.
        final long to = sessionType == 1 ? sipMsg.From.getInt64() : sipMsg.To.getInt64();

        // When header 5 is absent, a fresh UUID stands in, so downstream callbacks always receive
        // a non-null id.
        final byte[] messageId = sipMsg.getHeader((byte) 5) == null ? CinHelper.getUUID() : sipMsg
                .getHeader((byte) 5).getValue();
        // When header 33 is absent, channelId defaults to "10000".
        final String channelId = sipMsg.getHeader((byte) 33) == null ? "10000" : sipMsg.getHeader((byte) 33).getString();

        Trace.T("yuan message:" + sipMsg.toString());

        // A missing header 19 gives a setting of 0.
        final long setting = sipMsg.containsHeader((byte) 19) ? sipMsg.getHeader((byte) 19)
                .getInt64() : 0X00;
        // Headers 5, 19, 21 and 33 have fallbacks, but header 6 has none, so the request must
        // carry it.
        final long dateTime = sipMsg.getHeader((byte) 6).getInt64();
        // Prefers header 21 for the sequence and falls back to header 4 only when 21 is missing.
        final long seq = sipMsg.getHeader(sipMsg.getHeader((byte) 21) == null ? (byte) 4
                : (byte) 21).getInt64();
        // Only userDefinedFileReceived takes a boolean instead of sessionType; this flag exists
        // for that call.
        final boolean isGroup = sessionType == 1;
        MessageParseUtil.parse(sipMsg, new MessageParseUtil.MessageParseListener()
        {
            // Intentionally does nothing here, so bill data parsed out of a chat message is
            // dropped; bill notices reach the event sink only through messageEmailPublic.
            @Override
            public void billNotifyMessageReceived(long fee, long revenue, long realBalance, long giveBalance,
                                                  long expireTime, String currency, String billUrl)
            {
            }

            // Passes only the parsed payload through, without any of the header values captured
            // above.
            @Override
            public void entNotifyReceived(byte notifyType, List notifyData)
            {
                MessageReceived.this._msgEvent.entNotifyReceived(notifyType, notifyData);
            }

            // System and meeting notifications omit sessionType and channelId, unlike the chat
            // content callbacks.
            @Override
            public void eutParseSystemNotificationSystemReceived(String context)
            {
                MessageReceived.this._msgEvent.eutSystemNotificationReceived(from, to, messageId, setting, seq,
                        dateTime, context);
            }

            @Override
            public void eutParseMeetingNotificationSystemReceived(long meetingId, long startTime, String title)
            {
                MessageReceived.this._msgEvent.eutMeetingNotificationReceived(from, to, messageId, setting, seq,
                        dateTime, meetingId, startTime, title);
            }

            @Override
            public void PlainTextMessageReceived(String text, long urlStart, String phone, String linkText, String url)
            {
                MessageReceived.this._msgEvent.PlainTextReceived(sessionType, from, to, messageId, setting, seq,
                        dateTime, text, urlStart, phone, linkText, url, channelId);
            }

            @Override
            public void multiImageReceived(List<ClientImageInfo> images)
            {
                MessageReceived.this._msgEvent.multiImgReceived(sessionType, from, to, messageId, setting, seq, dateTime,
                        images, channelId);
            }

            @Override
            public void imageReceived(ClientImageInfo image)
            {
                MessageReceived.this._msgEvent.imageReceived(sessionType, from, to, messageId, setting, seq, dateTime,
                        image, channelId);
            }

            @Override
            public void voiceReceived(String url, int size, int time, int sampleRate)
            {
                MessageReceived.this._msgEvent.voiceReceived(sessionType, from, to, messageId, setting, seq, dateTime,
                        url, size, time, sampleRate, channelId);
            }

            @Override
            public void fileReceived(String url, int fileSize, String filename)
            {
                MessageReceived.this._msgEvent.fileReceived(sessionType, from, to, messageId, setting, seq, dateTime,
                        url, fileSize, filename, channelId);
            }

            @Override
            public void locationMessageReceived(long x, long y, String name, int zoom, String address)
            {
                MessageReceived.this._msgEvent.locationMessageReceived(sessionType, from, to, messageId, setting, seq,
                        dateTime, x, y, name, zoom, address, channelId);
            }

            // Argument order differs from the other forwards: mobile comes before messageId, and
            // sessionType is not passed.
            @Override
            public void freeSmsMessageReceived(String mobile, String content)
            {
                MessageReceived.this._msgEvent.freeSMSMessageReceived(from, to, mobile, messageId, setting, seq,
                        dateTime, content, channelId);
            }

            @Override
            public void outLinkMessageReceived(byte type, String url, long linkType, String linkText, String title,
                                               String desc, String objectid, String accessnumber)
            {
                MessageReceived.this._msgEvent.outLinkReceived(sessionType, from, to, messageId, setting, seq,
                        dateTime, type, url, linkType, linkText, title, desc, objectid, accessnumber, channelId);
            }

            @Override
            public void textMessageReceived(String text)
            {
                MessageReceived.this._msgEvent.textMessageReceived(sessionType, from, to, messageId, setting, seq,
                        dateTime, text, channelId);
            }

            @Override
            public void textMessageReceivedWithAt(String text, boolean isAll, String atNames)
            {
                MessageReceived.this._msgEvent.textMessageReceivedWithAt(sessionType, from, to, messageId, setting, seq, dateTime,
                		text, isAll, atNames, channelId);
            }

            @Override
            public void textMessageReceivedWithAtAll(String text, boolean isAll, String atNames)
            {
                MessageReceived.this._msgEvent.textMessageReceivedWithAtAll(sessionType, from, to, messageId, setting, seq, dateTime,
                		text, isAll, atNames, channelId);
            }

            @Override
            public void userDefinedMessageReceived(String text)
            {
                MessageReceived.this._msgEvent.userDefinedMessageReceived(sessionType, from, to, messageId, setting,
                        seq, dateTime, text, channelId);
            }

            @Override
            public void userDefinedFileReceived(String url, int size, String filename)
            {
                MessageReceived.this._msgEvent.userDefinedFileReceived(isGroup, from, to, messageId, setting, seq,
                        dateTime, url, size, filename, channelId);
            }

            @Override
            public void cardMessageReceived(long uid, String name, String title, String phone, String email, String text) {
                MessageReceived.this._msgEvent.cardMessageReceived(sessionType, from, to, messageId, setting, seq, dateTime, uid, name, title,
                        phone, email, text, channelId);
            }

            // The organize callbacks all pass the constant 64 where chat callbacks pass
            // sessionType. Their sessionType, not the caller's, is therefore what reaches the
            // event sink.
            @Override
            public void organizeApplyNotifyReceived(String adminId, long applyCid, String applyId, String reason) {
                MessageReceived.this._msgEvent.organizeApplyNotifyReceived(from, to, messageId, setting, seq, dateTime, 64, applyCid, adminId, applyId, reason);
            }

            @Override
            public void organizeNotifyReceived(String adminId, long applyCid, String applyId, String reason) {
                // In this call adminId precedes applyCid, the reverse of the order in
                // organizeApplyNotifyReceived above.
                MessageReceived.this._msgEvent.organizeNotifyReceived(from, to, messageId, setting, seq, dateTime, 64, adminId, applyCid, applyId, reason);
            }

            @Override
            public void organizeNotifyLeave(String desc) {
                MessageReceived.this._msgEvent.organizeNotifyLeave(from, to, messageId, setting, seq, dateTime, 64, desc);
            }

            @Override
            public void organizeNotifyDiss(String desc) {
                MessageReceived.this._msgEvent.organizeNotifyDiss(from, to, messageId, setting, seq, dateTime, 64, desc);
            }

            @Override
            public void organizeRejectNotifyReceived(String adminId, String reason) {
                MessageReceived.this._msgEvent.organizeRejectNotifyReceived(from, to, messageId, setting, seq, dateTime, 64, adminId, reason);
            }

            @Override
            public void oragnizeRefuseNotifyReceived(String adminId, String reason) {
                MessageReceived.this._msgEvent.organizeRefuseNotifyReceived(from, to, messageId, setting, seq, dateTime, 64, adminId, reason);
            }

            @Override
            public void oragnizeAccessNotifyReceived(String adminId) {
                MessageReceived.this._msgEvent.organizeAcessNotify(from, to, messageId, setting, seq, dateTime, 64, adminId);
            }

            @Override
            public void richtextReceived(String text, List<ClientImageInfo> logos, boolean isLong, String title) {
                MessageReceived.this._msgEvent.richtextReceived(sessionType, from, to, messageId, setting, seq, dateTime, text, logos, isLong, title, channelId);
            }

            @Override
            public void publicOutLinkMessageReceived(byte type, String bgLogo, long objectId, String title, String desc, String order) {
                MessageReceived.this._msgEvent.publicOutLinkReceived(sessionType, from, to, messageId, setting, seq, dateTime, type, bgLogo, objectId, title, desc, order, channelId);
            }

            // The parameter shadows the outer sipMsg. The first call delivers a placeholder text
            // from SDKResource as an ordinary text message, so the conversation shows an entry.
            // The second call hands over the sequence and the raw message for separate handling.
            @Override
            public void unsupportMessage(CinMessage sipMsg) {
                Trace.T(seq);
                MessageReceived.this._msgEvent.textMessageReceived(sessionType, from, to, messageId, setting, seq, dateTime, SDKResource.getResource().getUnsupportTypeMessage(), channelId);
                MessageReceived.this._msgEvent.unsupportMessageRecved(seq, sipMsg);
            }

            @Override
            public void emoticonReceived(String groupName, String itemName, int width, int height, int paddingLeft, String msgBack, int flag) {
                MessageReceived.this._msgEvent.emoticonReceived(sessionType, from, to, messageId, setting, seq, dateTime, groupName, itemName, width, height, paddingLeft, msgBack, flag, channelId);
            }

            @Override
            public void videoReceived(String thumbUrl, int duration, String previewUrl, String url, int length) {
                MessageReceived.this._msgEvent.videoReceived(sessionType, from, to, messageId, setting, seq, dateTime, thumbUrl, duration, previewUrl, url, length, channelId);
            }

            @Override
            public void ForwardMessageReceived(String title, String cTitle, long cTime, String content,
                    long cPic, String desc, long lDate, String linkName, String linkAddress) {
                MessageReceived.this._msgEvent.ForwardReceived(sessionType, from, to, messageId, setting, seq,dateTime,
                        title, cTitle, cTime, content, cPic, desc, lDate, linkName, linkAddress, channelId);
            }

            @Override
            public void ImageTextMessageReceived(ArrayList<ImageTextEntity> imageTextContent) {
                MessageReceived.this._msgEvent.ImageTextReceived(sessionType, from, to, messageId, setting, seq, dateTime,  
                        imageTextContent, channelId);
            }
        });

        // Runs once per call to message(), after parse returns.
        CoreService.sendToMain("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581, null);

    }

    /**
     * Reads From, To, Event, CallId and Csequence straight from the standard fields. cid and seq
     * are read but not forwarded. For EVENT_BILLNOTIFY it reports one bill and returns. Otherwise
     * each body of the request is parsed as a nested email message and reported separately.
     */
    private void messageEmailPublic(final int sessionType, final CinRequest sipMsg)
    {
        final long from = sipMsg.From.getInt64();
        final long to = sipMsg.To.getInt64();
        long event = sipMsg.Event.getInt64();
        long cid = sipMsg.CallId.getInt64();
        long seq = sipMsg.Csequence.getInt64();

        if (event == EVENT_BILLNOTIFY)
        {
            // The bill path reads its id from header 3, its sequence from header 21 and its time
            // from header 6, and takes the bill URL from the body text.
            final byte[] id = sipMsg.getHeader((byte) 3).getValue();
            final long sequence = sipMsg.getHeader((byte) 21).getInt64();
            final long time = sipMsg.getHeader((byte) 6).getInt64();
            final String billurl = sipMsg.getBody().getString();

            // Session type is the literal 3 here, not the sessionType argument; receive() passes 3
            // anyway.
            MessageReceived.this._msgEvent.billNotificationsReceived(3, from, to, id,
                    sequence, time, billurl);
        	return;
        }

        // One map instance is reused for every body. It is cleared at the start of each body and
        // passed by reference to each EMailPublicReceived call. A listener that keeps it must copy
        // it, or it will see the next body's contents.
        final Map<String, String> emailAttache = new LinkedHashMap<String, String>();
        // The cc value is reset per body, so a body without a cc sub-message reports "".
        final String[] ccEmail = { "" };

        for (CinBody body : sipMsg.getBodys())
        {
            Trace.T("email public tips");
            CinMessage msg = CinHelper.parseMsgFromBody(body);

            // Each nested email message carries its fields in headers 1 to 8: name, title, id,
            // sequence, time, url, attachment flag (only 1 means true) and description.
            final String name = msg.getHeader((byte) 1).getString();
            final String title = msg.getHeader((byte) 2).getString();
            final byte[] id = msg.getHeader((byte) 3).getValue();
            final long sequence = msg.getHeader((byte) 4).getInt64();
            final long time = msg.getHeader((byte) 5).getInt64();
            // Not final, because a method-3 sub-message below can replace the URL taken from
            // header 6.
            String url = msg.getHeader((byte) 6).getString();
            final boolean isAttach = msg.getHeader((byte) 7).getInt64() == 1;

            final String desc = msg.getHeader((byte) 8).getString();
            // Resets per-body state so that the attachments and cc of one body never leak into the
            // next.
            emailAttache.clear();
            ccEmail[0] = "";

            // Sub-messages are sorted by method. Method 2 adds an attachment (header 1 name mapped
            // to body text). Method 3 overrides the URL. Any other method sets the cc text. If
            // several sub-messages set the cc or the URL, the last one wins. A repeated attachment
            // name overwrites the earlier value but keeps its first insertion position in the
            // LinkedHashMap.
            for (CinBody body1 : msg.getBodys())
            {
                CinMessage submsg = CinHelper.parseMsgFromBody(body1);
                if (submsg.isMethod((byte) 2))
                {
                    emailAttache.put(submsg.getHeader((byte) 1).getString(), submsg.getBody()
                            .getString());
                }
                else if (submsg.isMethod((byte) 3))
                {
                    url = submsg.getBody().getString();
                }
                else
                {
                    ccEmail[0] = submsg.getBody().getString();
                }
            }

            Trace.T("name " + name + "ti  " + title + "  id   " + id + "  sequence " + sequence + "  time " + time
                    + "  url " + url + " fujian  " + isAttach + " des  " + desc + "  con " + emailAttache);

            // The empty string between desc and the cc value is passed as a fixed argument for
            // every email body.
            MessageReceived.this._msgEvent.EMailPublicReceived(sessionType, from, to, name, title, id, sequence, time,
                    url, isAttach, desc, "", ccEmail[0], emailAttache);
        }
    }

    /**
     * Entry point: dispatches on the request method. Several branches read headers without null
     * checks, so each expects its headers to be present.
     */
    public void receive(CinRequest sipMsg)
    {
        switch (sipMsg.getMethod())
        {
            case 2:
                // 接收消息
            {
                // The Event value is narrowed to int before being matched, so only its low 32 bits
                // decide the branch.
                switch ((int) sipMsg.Event.getInt64())
                {
                    case EVENT_MESSAGE:
                    {
                        // 消息
                        message(2, sipMsg);
                        break;
                    }
                    // The peer comes from header 1 and the server sequence from header 18. After
                    // the callback, control falls through into default, which only breaks.
                    case EVENT_SEND_READ_MESSAGE_STATUS:
                    {
                        Trace.T("yuan messagestatus receive:" + sipMsg.toString());
                        // 表示已读消息列表
                        long peerId = sipMsg.getHeader((byte) 1).getInt64();
                        long serverseq = sipMsg.getHeader((byte) 18).getInt64();
                        Trace.T("yuan peerID:" + peerId + ", serverSeq:" + serverseq);
                        _msgEvent.onUnReadMessageStatusChangeMessage(peerId, serverseq);
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            // Methods 9, 17 and 31 all go through message() with session types 9, 1 and 3. Only
            // type 1 triggers the group handling of sender and target.
            case 9:
            {
                Trace.T(sipMsg.toString());
                message(9, sipMsg);
                break;
            }
            case 17:
            {
                message(1, sipMsg);
                break;
            }
            case 31:
            {
                message(3, sipMsg);
                break;
            }
            case 86:
                // 事件，目前邮件为事件类型
            {
                Trace.T("EMailPublicNotification received");
                messageEmailPublic(3, sipMsg);
				break;
            }
            case 4:
                // 消息已读回执
            {
                // For read receipts the peer id is taken from header 22, not from From.
                long peerId = sipMsg.getHeader((byte) 22).getInt64();
                _msgEvent.readReplyReceived(peerId);
                break;
            }
            case 12:
            {
                // Typing notices carry only the peer, taken from From.
                long peerId = sipMsg.From.getInt64();
                _msgEvent.typingReceived(peerId);
                break;
            }
            case 3:
            {
                long peerId = sipMsg.From.getInt64();
                // The reply time comes from header 6 and is passed along with the From peer.
                long sstime = sipMsg.getHeader((byte) 6).getInt64();
                _msgEvent.replyReceived(peerId, sstime);
                break;
            }
            case 21:
            {
                // Under method 21 only event 0x22 is acted on; any other event is ignored. The
                // file name comes from header 18 and the data is the raw body bytes.
                if ((int) sipMsg.Event.getInt64() == 0x22)
                {
                    String fileName = sipMsg.getHeader((byte) 18).getString();
                    byte[] data = sipMsg.getBody().getValue();
                    _msgEvent.dataDownloadReceived(fileName, data);
                }
                break;
            }
            case 110:
            {
                // Defaults to an empty string, so liveMessageReceived is still called with "" when
                // the body is absent or decoding yields null.
                String message = "";
                if (sipMsg != null && sipMsg.getBody() != null)
                {
                    // header 28 marks an encrypted body
                    if (sipMsg.containsHeader((byte) 28))
                    {
                        // Decoding uses the shared CinHelper token, the key bytes from header 28
                        // and the encryption type that MessageBroker determines from this request.
                        byte[] content = CinHelper.getDecodeToken(sipMsg.getBody().getValue(), CinHelper.token, sipMsg
                                .getHeader((byte) 28).getValue(), MessageBroker
                                .checkMsgEncType(sipMsg));
                        if (content != null)
                        {
                            // Converts the decoded bytes with the platform default charset.
                            message = new String(content);
                        }
                    }
                    else
                    {
                        message = sipMsg.getBody().getString();
                    }
                }
                // After the callback, control falls through into default, which only breaks.
                _msgEvent.liveMessageReceived(message);
            }
            default:
            {
                break;
            }
        }
    }
}
