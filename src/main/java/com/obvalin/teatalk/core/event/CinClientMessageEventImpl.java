/*
 * Receives the chat client library's callbacks for each kind of incoming message or notice, turns
 * each into a typed message object, stores it in the local message database and announces it to
 * the main process and the news alert manager. Most callbacks fill a message through one of the
 * buildMessage overloads, which set direction and from/to from the session kind or the status
 * word's sync flag. They then hand the message to saveAndNotify. The save path checks group,
 * organization, contact, blacklist or public-account state, finds or creates the session row and
 * its per-session message table under a lock on a shared string literal, drops replays, inserts
 * the row, queues media downloads and notifies, first resolving unknown senders when needed.
 * Organization notices take a separate path into one fixed session, where they merge with pending
 * notices; enterprise notices are stored by their own routine, and the remaining callbacks only
 * log or broadcast events.
 */
package com.obvalin.teatalk.core.event;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.CinClientMessageEvent;
import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.PublicBroker;
import com.dalnetix.cinclient.brokers.SDKIDToNumber;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cinclient.entity.MessageStatus;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.conference.MeetingNotificationPacker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.enterprise.core.worker.EnterprizeWorker;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.core.worker.PublicWorker;
import com.obvalin.teatalk.core.worker.SessionUtil;
import com.obvalin.teatalk.database.dao.EmoticonDAO;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.PublicDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.BillNotify;
import com.obvalin.teatalk.model.NotifyEntity;
import com.obvalin.teatalk.model.chat.EmoticonBean;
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
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionFactory;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalkavsdk.IDNumberPairCore;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;
import com.obvalin.teatalkavsdk.service.CoreService;

import chat.bill.notify.parser.BillNotifyParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Callback sink for the client library; the class declares no instance fields. Its only state is
 * the static pending-id list and the host-name verifier, and everything else is reached through
 * the CoreContext singleton, CoreService broadcasts and static DAO calls.
 */
public class CinClientMessageEventImpl implements CinClientMessageEvent {

    /**
     * Message ids already scheduled for a delayed retry by delaySaveAndNotify. It stops the same
     * id being reposted twice, and it is emptied all at once when it grows past 100 entries, not
     * trimmed.
     */
    private static ArrayList<String> mPendingMessage = new ArrayList<String>();

    /**
     * Creates the typed message for messageType and fills direction, addresses, time, hex id and
     * server sequence. For group traffic the direction depends on whether the sender is the
     * logged-in user, so this path needs CoreContext's active user to be set. Otherwise the status
     * word's sync flag decides. For a synced message the server's from field holds the peer, so it
     * is stored as to, which is where the save paths look for the peer of outgoing messages.
     */
    private static MessageBase buildMessage(boolean isGroup, int messageType, long from, long to, byte[] messageId,
            long status, long sequence, long datetime) {
        MessageBase message = MessageFactory.createMessage(messageType, CinHelper.bytes2Hex(messageId));

        // direction: 0 = OUTGOING, 1 = INCOMING
        if (isGroup) {
            // 判断是否为自己发出的消息, 标记direction 为OUTGOING
            if (from == CoreContext.getInstance().mActiveUser.userId) {
                // 自己发出的消息
                message.setDirection(0);
            } else {
                // PUSH接收到的好友消息
                message.setDirection(1);
            }
            // Group messages keep the server's from/to unchanged; to names the group, which the
            // save paths use as the peer of the session.
            message.setTo(to);
            message.setFrom(from);

        } else {
            // MessageStatus decodes the raw status word; only its isSync flag is read here.
            MessageStatus messageStatus = new MessageStatus(status);

            if (messageStatus.isSync) {
                // 同步过来的自己发出的消息, 标记direction 为OUTGOING
                message.setDirection(0);
                message.setTo(from);
                message.setFrom(to);
            } else {
                // PUSH接收到的好友消息
                message.setDirection(1);
                message.setTo(to);
                message.setFrom(from);
            }
        }

        message.setDatetime(datetime);
        message.setMessageId(CinHelper.bytes2Hex(messageId));
        message.setSequence(sequence);

        return message;
    }

    /**
     * Schedules one more saveAndNotify for this message two seconds later on the work handler. It
     * declines and returns false when the alert manager, work handler or active user is missing,
     * when the network state is not 2, or when this id is already pending. It returns true once
     * the retry is posted.
     */
    private static boolean delaySaveAndNotify(final int sessionType, final MessageBase message) {
        // The size check runs before the duplicate check, so once 101 ids are remembered the list
        // is emptied and an id seen earlier can be reposted once more.
        if (mPendingMessage.size() > 100) {
            mPendingMessage.clear();
        }
        boolean ready = CoreContext.getInstance().mNewsAlertManager != null
                && CoreContext.getInstance().workHandler != null
                && CoreContext.getInstance().mActiveUser != null
                && CoreContext.netWorkState.getNetworkState() == 2;
        if (!ready) {
            Trace.T("drop " + message.getSequence() + " " + message.getMessageId());
            return false;
        }
        if (mPendingMessage.contains(message.getMessageId())) {
            Trace.T("drop rep " + message.getSequence() + " " + message.getMessageId());
            return false;
        }
        Trace.T("repost " + message.getSequence() + " " + message.getMessageId());
        // The id is recorded before posting, so a second call for the same id during the delay is
        // refused. It is not removed after the retry runs, only by the size-based clear.
        mPendingMessage.add(message.getMessageId());
        // 2 秒后再次保存并通知
        CoreContext.getInstance().workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveAndNotify(sessionType, message);
            }
        }, 2000);
        return true;
    }

    /**
     * Stores an enterprise notice as a text message in a session keyed by the sender and created
     * with session type 4, then notifies the main process and the alert manager. It always applies
     * the one-to-one direction rule, and it makes none of the group, contact or blacklist checks
     * that saveAndNotifyImpl performs.
     */
    private void eutNotificationReceived(long from, long to, byte[] messageId, long status, long sequence,
            long datetime, int type, String content) {
        // isGroup is false, so the direction and the from/to order come from the sync flag in
        // status.
        MessageText text = (MessageText) buildMessage(false, type, from, to, messageId, status, sequence,
                datetime);
        text.setContent(content);

        RCSSession session = null;
        boolean newSession = false;
        ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
        // Java interns string literals, so every synchronized("SessionDAO") block in this class
        // locks the same object. This keeps the look-up-then-insert of a session atomic against
        // the other save paths, so two concurrent messages from a new peer cannot both create a
        // session.
        synchronized ("SessionDAO") {
            session = SessionDAO.getSession(contentResolver, from);
            if (session == null) {
                // A missing session is created with type 4 and made visible at once, before
                // anything is inserted.
                session = SessionFactory.createSession(from, 4);
                session.setShow(true);
                SessionDAO.insert(contentResolver, session);
                // Each session keeps its messages in its own table, named message followed by the
                // session id, and that table must exist before MessageDAO.insert writes into it.
                // IF NOT EXISTS makes a repeated creation a no-op.
                ProviderExecSQL.execSQL(CoreContext.getInstance().getContext().getContentResolver(),
                        String.format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId()));
                newSession = true;
            } else {
                // A hidden session is made visible again and counted as new. This skips the
                // duplicate check below and selects the new-session notify type.
                if (!session.isShow()) {
                    Trace.T("show session " + session.getSessionId());
                    session.setShow(true);
                    SessionDAO.showSession(contentResolver,session.getSessionId(), Long.toString(session.getPeerId()));
                    newSession = true;
                }
            }
        }
        
        // Duplicate rule shared by all save paths: a query result of 0 or less means the id is not
        // stored yet. If the id is stored with the same server sequence, the message is a replay
        // and is dropped. If it is stored with a different sequence, the incoming copy gets a
        // fresh random hex id, so both rows are kept.
        if (!newSession) {
            long sequenceQuery = MessageDAO.getMessageSequence(contentResolver, session.getSessionId(),
                    text.getMessageId());
            if (sequenceQuery > 0) {
                if (sequenceQuery == text.getSequence()) {
                    return;
                } else {
                    text.setMessageId(CinHelper.getHexUUID());
                }
            }
        }
        
        // The local sort order is the server sequence times 100; for example, server sequence 37
        // is stored with local sequence 3700.
        text.setLocalSequence(text.getSequence() * 100);
        MessageDAO.insert(contentResolver, text, session.getSessionId());
        // 1048582: 新会话, 1048576: 已有会话
        int notifyType = newSession ? 1048582 : 1048576;
        Bundle bundle = MessageWorker.getMsgBundle(text.getMessageId(), session.getSessionId());
        CoreService.sendToMain("message_received", notifyType, bundle);
        // The alert manager receives the session's stored type, which is 4 for a newly created
        // session here.
        CoreContext.getInstance().mNewsAlertManager.notify(text, session.getSessionType());

    }

    /**
     * Builds a type 17 file message through the boolean overload and saves it through the boolean
     * saveAndNotify variant. That variant checks group state only through GroupDAO, without the
     * organization, blacklist, public-account or delay handling of saveAndNotifyImpl.
     */
    @Override
    public void userDefinedFileReceived(boolean isGroup, long from, long to, byte[] messageId, long status,
            long sequence, long sendTime, String fileToken, int size, String fileName, String channelId) {

        MessageMultiple message = (MessageMultiple) buildMessage(isGroup, 17,
                from, to, messageId, status, sequence, sendTime, channelId);
        message.setFileId(fileToken);
        message.setFileSize(size);
        message.setFileName(fileName);
        message.setDefaultFilePath(true);
        this.saveAndNotify(isGroup, message);
    }

    /**
     * Builds a bill notice straight from the factory, parses its content and saves it as the given
     * session type. It is saved when parsing returns null, or when the parsed notice has a
     * non-empty title and a send time of exactly 14 characters; any other parsed notice is
     * dropped.
     */
    @Override
    public void billNotificationsReceived(int sessionType, long from, long to, byte[] messageId, long status,
            long sequence, String content) {
        MessageBillNotify message = (MessageBillNotify) MessageFactory.createMessageBillNotify(content, to, from,
                status, messageId, sequence);
        BillNotify bn = BillNotifyParser.parse(message.getContent());
        // Example: a parsed notice with a 12-character send time fails the last clause and returns
        // without saving, while one with 14 characters and a title goes on to saveAndNotify.
        if (bn != null
                && (TextUtils.isEmpty(bn.getSendTime()) || TextUtils.isEmpty(bn.getTitle().text) || (!TextUtils.isEmpty(bn
                        .getSendTime()) && bn.getSendTime().length() != 14))) {
            return;
        }
        this.saveAndNotify(sessionType, message);
    }

    /**
     * Type 14 image-and-text message. Each entry's local image path is derived from its image id
     * first, so that saveAndNotifyImpl can write the first entry's downloaded picture straight to
     * that path.
     */
    @Override
    public void ImageTextReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
            long sendTime, ArrayList<ImageTextEntity> entity, String actic) {
        MessageImageText message = (MessageImageText) buildMessage(sessionType, 14, from, to,
                messageId, status, sequence, sendTime, actic);
        for (ImageTextEntity p2 : entity) {
            p2.setImagePath(MessageImageText.getDefaultThumbPath(String.valueOf(p2.getImageId())));
        }
        message.setList(entity);
        this.saveAndNotify(sessionType, message);
    }

    /**
     * Type 58 rich text with inline pictures. Every picture gets local thumbnail and file paths,
     * and an original path only when it has an original. This happens before saveAndNotifyImpl
     * queues the multi-image download it starts for type 58. The mention flag and mentioned ids
     * are stored with the text.
     */
    @Override
    public void richtextReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
            long sendTime, String richtext, List<ClientImageInfo> pics, boolean isAtMe, String atUserIds, String channelId) {
        MessageImages message = (MessageImages) buildMessage(sessionType, 58, from, to,
                messageId, status, sequence, sendTime,channelId);
        for (ClientImageInfo p : pics) {
            p.setThumbPath(MessageMultiple.getDefaultThumbPath(p.getThumbId()));
            // The type code 58 is passed so the file path is computed for this message type, in
            // the same way multiImgReceived passes 10.
            p.setFilePath(MessageMultiple.getDefaultFilePath(true, 58, p.getFileId(), p.getFileName()));
            if (p.isOrigin()) {
                p.setOriginPath(MessageMultiple.getDefaultOriginPath(p.getOriginId()));
            }
        }
        message.setImgInfos(pics);
        message.setContent(richtext);
        message.setAtMe(isAtMe);
        message.setAtUserIds(atUserIds);
        this.saveAndNotify(sessionType, message);
    }

    /**
     * Unsupported messages are only logged by sender id; nothing is stored and nothing is
     * broadcast.
     */
    @Override
    public void unsupportMessageRecved(long from, CinMessage cinMessage) {
        Trace.T(from);
    }

    /**
     * Type 15 forwarded article with title, image, description and platform fields.
     * saveAndNotifyImpl queues it for appendMessageForwardToDownLoad on every successful save.
     */
    @Override
    public void ForwardReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
            long sendTime, String title, String image, long imgsize, String description, long platformId,
            String platformName, long imgType, String url, String publicId, String sender) {
        MessageForward message = (MessageForward) buildMessage(sessionType, 15, from,
                to, messageId, status, sequence, sendTime);

        message.setTitle(title);
        message.setImageId(image);
        message.setImageSize(imgsize);
        message.setDefaultImagePath();
        message.setDescription(description);
        message.setPlatformId(platformId);
        message.setPlatformName(platformName);

        // The image path uses MessageImageText's thumbnail scheme keyed by the image id, the same
        // scheme ImageTextReceived applies to its entries.
        message.setImagePath(MessageImageText.getDefaultThumbPath(String.valueOf(message.getImageId())));
        message.setImagetextType(imgType);
        message.setUrl(url);
        message.setPublicMessageId(publicId);
        this.saveAndNotify(sessionType, message);
    }
    
    /**
     * Type 5 video. The file fields describe the clip and the thumb fields its preview, which the
     * save path queues for download when hasThumb reports true.
     */
    @Override
    public void videoReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
            long sendTime, String videoToken, int size, String videoMIME, String thumbToken, int thumbSize, String channelId) {
        MessageMultiple message = (MessageMultiple) buildMessage(sessionType, 5, from, to,
                messageId, status, sequence, sendTime, channelId);
        message.setFileId(videoToken);
        message.setFileSize(size);
        // The MIME string is stored in the file-name field.
        message.setFileName(videoMIME);
        message.setDefaultFilePath(true);

        message.setThumbId(thumbToken);
        message.setThumbFileSize(thumbSize);
        message.setDefaultThumbPath();

        this.saveAndNotify(sessionType, message);
    }
    
    /**
     * Read replies are only logged here; read state is changed by
     * onUnReadMessageStatusChangeMessage and replyReceived.
     */
    @Override
    public void readReplyReceived(long objectId) {
        Trace.T("mira readReplyReceived peerid:" + objectId);
    }

    /**
     * Saves an organization notice into one session whose peer is 21001, created with session type
     * 9 on first use. It first scans that session for an earlier notice with the same from id that
     * is still pending (accept state -1). If that notice has notify type 2, the new one overwrites
     * it in place and the method returns. Otherwise the earlier notice takes the new accept state
     * and the new one is still inserted. KEY is added to every bundle this method sends.
     */
    private void saveAndNotifyOrganize(MessageBase message, int KEY) {

        RCSSession session = null;
        boolean newSession = false;
        ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
        synchronized ("SessionDAO") {
            session = SessionDAO.getSession(contentResolver, 21001L);
            if (session == null) {
                session = SessionFactory.createSession(21001L, 9);
                session.setShow(true);
                SessionDAO.insert(contentResolver, session);
                ProviderExecSQL.execSQL(CoreContext.getInstance().getContext().getContentResolver(),
                        String.format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId()));
                newSession = true;
            } else {
                if (!session.isShow()) {
                    Trace.T("show session " + session.getSessionId());
                    session.setShow(true);
                    SessionDAO.showSession(contentResolver,session.getSessionId(), Long.toString(session.getPeerId()));
                    newSession = true;
                }
            }
        }
        ArrayList<MessageBase> messageList = (ArrayList<MessageBase>) MessageDAO.getAllSessionMessage(contentResolver,
                session.getSessionId());
        boolean isExist = false;
        for (MessageBase old : messageList) {
            // The organize handlers pass organizeId as from, so this matches earlier notices about
            // the same organization, unless the sync flag swapped the fields.
            if (old.getFrom() == message.getFrom()) {
                // Every matching message in this session is cast to MessageOrganizeNotify, so the
                // session is expected to hold only organize notices.
                MessageOrganizeNotify oldMessage = (MessageOrganizeNotify) old;

                if (oldMessage.getmAcceptState() == -1) {

                    if (oldMessage.getmNotifyType() == 2) {

                        // The overwrite keeps the old id, local sequence and content, so
                        // MessageDAO.update rewrites the existing row in its old position. The
                        // organization name falls back to the old one when the new notice carries
                        // none.
                        message.setMessageId(old.getMessageId());
                        message.setLocalSequence(old.getLocalSequence());
                        message.setContent(old.getContent());
                        MessageOrganizeNotify messageToBeSave = (MessageOrganizeNotify) message;

                        if (messageToBeSave.getmOrganizeName() == null) {
                            messageToBeSave.setmOrganizeName(oldMessage.getmOrganizeName());
                        }
                        messageToBeSave.setmNotifyType(2);
                        MessageDAO.update(contentResolver,message, session.getSessionId());
                        Bundle bundle = MessageWorker.getMsgBundle(message.getMessageId(),
                                session.getSessionId());
                        bundle.putInt("KEY", KEY);
                        CoreService.sendToMain("message_received",
                                1048576, bundle);
                        isExist = true;
                    } else {

                        // 处理message
                        oldMessage.setmAcceptState(((MessageOrganizeNotify) message).getmAcceptState());

                        // Resolves the earlier pending notice with the new accept state. For
                        // example, a leave notice (state 2) turns an old pending notice with
                        // notify type 0 into state 2. The bundle still carries the new message's
                        // id, and that message is inserted below.
                        MessageDAO.update(contentResolver,old, session.getSessionId());

                        Bundle bundle = MessageWorker.getMsgBundle(message.getMessageId(),
                                session.getSessionId());
                        bundle.putInt("KEY", KEY);
                        CoreService.sendToMain("message_received",
                                1048576, bundle);
                    }

                }

            }
            // This check runs after each iteration, so the scan stops at the first in-place
            // overwrite. The other branch lets the scan go on, so several pending notices can be
            // resolved by one incoming notice.
            if (isExist) {
                return;
            }
        }

        // Same duplicate rule as eutNotificationReceived; a session that was just created or
        // re-shown skips it.
        if (!newSession) {
            long sequenceQuery = MessageDAO.getMessageSequence(contentResolver, session.getSessionId(),message.getMessageId());
            if (sequenceQuery > 0) {
                if (sequenceQuery == message.getSequence()) {
                    return;
                } else {
                    message.setMessageId(CinHelper.getHexUUID());
                }
            }
        }

        // Unlike the other save paths, the local sequence here is one past the session's current
        // maximum. For example, a session whose highest row is 4200 gives 4201, so notices sort
        // after everything already stored, whatever their server sequence.
        message.setLocalSequence(MessageDAO.getMaxLocalSequence(contentResolver, session.getSessionId())+1);

        MessageDAO.insert(contentResolver, message, session.getSessionId());
        int notifyType = newSession ? 1048582 : 1048576;
        Bundle bundle = MessageWorker.getMsgBundle(message.getMessageId(), session.getSessionId());
        bundle.putInt("KEY", KEY);
        CoreService.sendToMain("message_received", notifyType, bundle);
        CoreContext.getInstance().mNewsAlertManager.notify(message, session.getSessionType());

    }

    /**
     * Resolves userId to a phone number with an SDKIDToNumber request and then delivers the
     * notification held in entity. The notification is sent on both outcomes. On failure it goes
     * out unchanged; on success the number mapping is broadcast first and the session may be
     * renamed.
     */
    private static void fetchNumberAndNotifyMessageArrive(final long userId, final NotifyEntity entity) {
        // The headers carry the id-to-number event, the active user's id and the id to resolve, so
        // an active user must be set.
        CinRequest req = new CinRequest((byte) 82);
        req.addHeader(new CinHeader((byte) 13, SDKIDToNumber.ID_TO_NUMBER_EVENT));
        req.addHeader(new CinHeader((byte) 1, CoreContext.getInstance().mActiveUser.userId));
        req.addHeader(new CinHeader((byte) 18, userId));
        SDKIDToNumber idToNumber = new SDKIDToNumber();
        idToNumber.init(CoreContext.getInstance().mCinClient, null);
        idToNumber.request(req, new SDKIDToNumber.SDKIDToNumberResponse() {

            @Override
            public void on_response_failed(List<String> number, List<Long> id, String errorStr) {
                Trace.T(errorStr);
                // Failure still delivers the held notification and alert, so a message whose
                // sender stays unknown is still announced.
                CoreService.sendToMain("message_received", entity.notifyType, entity.bundle);
                CoreContext.getInstance().mNewsAlertManager.notify(entity.message, entity.sessionType);
            }

            @Override
            public void on_response_num_to_ids(String[] number, long[] id) {
                Trace.T("size: " + number.length);
                for (int i = 0; i < number.length; i++) {
                    Trace.T(number[i] + " --> " + id[i]);
                }
                Bundle bundle = new Bundle();
                bundle.putLongArray("user_id", id);
                bundle.putStringArray("MOBILE_PHONE", number);
                CoreService.sendToMain("NOTIFY_NUMBER_TO_ID", 1048579, bundle);
                
                // The session is found by the id that MessageWorker.getMsgBundle put into the
                // bundle. It is renamed only when its peer is the resolved user, which is the
                // one-to-one case; in a group the peer is the group and the sender is resolved
                // instead.
                RCSSession session = SessionDAO.getSessionBySessionId(null, entity.bundle.getString("session_id"));
                if (session.getPeerId() == userId) {
                    // Only the first returned number becomes the session name.
                    session.setName(number[0]);
                    SessionDAO.update(null, session);
                }
                
                Trace.T("send message"+session.getName());
                CoreService.sendToMain("message_received", entity.notifyType, entity.bundle);
                CoreContext.getInstance().mNewsAlertManager.notify(entity.message, entity.sessionType);
            }
        });

    }
    
    /**
     * Handles a public-account message whose account is not in PublicDAO. It requests the user's
     * followed public accounts and saves the message as session type 3 only if the sender is among
     * them; otherwise, or when the request fails, the message is logged and dropped. The save
     * happens in the worker callback, after this method has returned.
     */
    public static void requestPublicListAndSave(final MessageBase message) {
        if (CoreContext.getInstance().mActiveUser == null) {
            Trace.T("error drop msg " + message.getSequence());
            return;
        }
        Trace.T("fetch focus pulic " + message.getFrom() + " " + message.getSequence());
        PublicWorker worker = new PublicWorker() {
            @Override
            public void onPublicGetFocusFailed(String errStr) {
                super.onPublicGetFocusFailed(errStr);
                Trace.T("error requestPublicListAndSave drop msg " + message.getMessageId());
            }

            @Override
            public void onPublicGetFocusOk(ArrayList<PublicEntity> pubs) {
                super.onPublicGetFocusOk(pubs);
                boolean isFocus = false;
                for (PublicEntity pub : pubs) {
                    long id = pub.getPublicId();
                    Trace.T(id);
                    if (id == message.getFrom()) {
                        isFocus = true;
                        break;
                    }
                }
                if (isFocus) {
                    Trace.T("requestPublicListAndSave find " + message.getFrom() + " " + message.getSequence());
                    // Re-enters saveAndNotifyImpl with session type 3, which checks PublicDAO
                    // again before saving.
                    saveAndNotify(3, message);
                } else {
                    Trace.T("error requestPublicListAndSave drop msg not focus " + message.getFrom() + " " + message.getSequence());
                }
            }
        };
        worker.setCinClient(CoreContext.getInstance().mCinClient);
        worker.sendMessage(PublicBroker.requestPublicGetFocus(CoreContext.getInstance().mActiveUser.userId));
    }

    /**
     * Boolean-group variant of the save path, called here by userDefinedFileReceived. It checks
     * group state only through GroupDAO, resolves unknown senders only by phone number, creates
     * sessions of type 2 or 0, and ends with a chat-list refresh broadcast, which
     * saveAndNotifyImpl does not send.
     */
    public static void saveAndNotify(boolean isGroup, MessageBase message) {
        ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();

        long peerId;
        if (isGroup) {
            peerId = message.getTo();
        } else {
            // For one-to-one chats the peer is the sender of incoming messages and the recipient
            // of outgoing ones; buildMessage arranges this for synced messages as well.
            peerId = (message.getDirection() == 1) ? message.getFrom() : message.getTo();
        }

        int groupState = -1;
        boolean needFetchNumber = false;
        if (isGroup) {
            groupState = GroupDAO.getGroupState(contentResolver, peerId);
            // A group state of -1 or 3 drops the message without any notice.
            if (groupState == -1 || groupState == 3) {
                return;
            }
            // A sender without a stored contact name leads to a number lookup before the
            // notification is sent.
            TUser user = RCSContactDataDAO.getContactByUserId(contentResolver, message.getFrom());
            if (user == null || TextUtils.isEmpty(user.getName())) {
                needFetchNumber = true;
            }
        } else if (message.getType() != 12 && IDNumberPairCore.inst().get_number_by_id(peerId) == null) {
            Trace.T("user null");
            needFetchNumber = true;
        }

        // Outgoing messages, whether own group posts or synced ones, are stored with status 1 and
        // already marked as read.
        if (message.getDirection() == 0) {
            message.setMsgStatus(1);
            message.setRead(true);
        }

        RCSSession session = null;
        boolean newSession = false;
        synchronized ("SessionDAO") {
            session = SessionDAO.getSession(contentResolver, peerId);
            if (session == null) {
                // Session type 2 for groups and 0 otherwise; saveAndNotifyImpl chooses among more
                // session types.
                session = SessionFactory.createSession(peerId, isGroup ? 2 : 0);
                if (message.getType() == 12) {
                    session.setMobileNumber(((MessageText) message).getMobileNum());
                }
                session.setShow(true);
                SessionDAO.insert(contentResolver, session);
                ProviderExecSQL.execSQL(CoreContext.getInstance().getContext().getContentResolver(),
                        String.format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId()));
                newSession = true;
            } else if (!session.isShow()) {
                Trace.T("show session " + session.getSessionId());
                session.setShow(true);
                SessionDAO.showSession(contentResolver, session.getSessionId(), Long.toString(session.getPeerId()));
                newSession = true;
            }
        }

        if (!newSession) {
            long sequenceQuery = MessageDAO.getMessageSequence(contentResolver, session.getSessionId(),
                    message.getMessageId());
            if (sequenceQuery > 0) {
                if (sequenceQuery == message.getSequence()) {
                    return;
                } else {
                    message.setMessageId(CinHelper.getHexUUID());
                }
            }
        }

        // Same local ordering as eutNotificationReceived: the server sequence times 100.
        message.setLocalSequence(message.getSequence() * 100);

        // Thumb status 2 and, for type 3, file status 2 are set before the insert, so the stored
        // row already carries them when the downloads below are queued.
        if (message.hasThumb()) {
            message.setThumbStatus(2);
        }
        if (message.getType() == 3) {
            message.setFileStatus(2);
        }

        MessageDAO.insert(contentResolver, message, session.getSessionId());
        // Types 10 and 58 hold several images and use the multi-image queue. Other messages with a
        // thumbnail queue a single download with argument 1, and type 3 also queues its file with
        // argument 2. Both casts rely on the factory having built the matching subclass for these
        // types.
        if (message.getType() == 10 || message.getType() == 58) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendMessageMultiImageToDownload(
                    session.getSessionId(), (MessageImages) message, 1, 0);
        } else if (message.hasThumb()) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageToDownload(session.getSessionId(), (MessageMultiple) message, 1);
        }

        if (message.getType() == 3) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageToDownload(session.getSessionId(), (MessageMultiple) message, 2);
        }

        // Type 6 is an emoticon. Unless EmoticonDAO already knows its file id, it is registered as
        // a single emoticon (package -1, status 1) under the single-emoticon directory and queued
        // for download. Width and height are read from the latitude and longitude fields, where
        // emoticonReceived stored them.
        if (message.getType() == 6) {
            MessageMultiple messageMultiple = (MessageMultiple) message;
            String path = messageMultiple.getFileId();
            int fileSize = messageMultiple.getFileSize();
            if (EmoticonDAO.getEmoticon(contentResolver, path) == null) {
                EmoticonBean emoticonBean = new EmoticonBean();
                emoticonBean.setFileId(path);
                emoticonBean.setPackageId(-1);
                emoticonBean.setFileSize(fileSize);
                emoticonBean.setPath(DirectoryBuilder.DIR_EMOTICON_SINGLE + path);
                emoticonBean.setStatus(1);
                emoticonBean.setPackageToken(message.getContent());
                emoticonBean.setWidth((int) messageMultiple.getLatitude());
                emoticonBean.setHeight((int) messageMultiple.getLongitude());
                EmoticonDAO.insert(contentResolver, emoticonBean);
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendEmoticonToDownload(5, -1, path, fileSize, emoticonBean.getPath());
            }
        }

        int notifyType = newSession ? 1048582 : 1048576;
        Bundle bundle = MessageWorker.getMsgBundle(message.getMessageId(), session.getSessionId());

        // The bundle's status flag is set only for a group whose state is 2.
        if (isGroup && groupState == 2) {
            bundle.putBoolean("status", true);
        }

        if (needFetchNumber) {
            // 联系人信息未知: 先取号码, 再通知
            NotifyEntity entity = new NotifyEntity();
            entity.notifyKey = "message_received";
            entity.notifyType = notifyType;
            entity.bundle = bundle;
            entity.message = message;
            entity.sessionType = session.getSessionType();
            // For groups the sender is resolved; for one-to-one chats the peer is resolved.
            fetchNumberAndNotifyMessageArrive(isGroup ? message.getFrom() : peerId, entity);
        } else {
            Trace.T(" send message ");
            CoreService.sendToMain("message_received", notifyType, bundle);
            CoreContext.getInstance().mNewsAlertManager.notify(message, session.getSessionType());
        }
        // The list-refresh broadcast is sent on every path that reaches the insert, including the
        // one that defers the message notification to the number lookup.
        CoreService.sendToMain("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581, null);
    }

    /**
     * Main save path behind saveAndNotify(int, ...). It returns true only when a message for a
     * group with no group or organization record is handed to the delay manager; every other path,
     * a successful save included, returns false. Session type 1 means a group or organization, 2
     * one-to-one and 3 a public account, and any other value skips the membership and contact
     * checks. A message that passes the checks is stored, its media is queued and the main process
     * is notified, either at once or after a name or card lookup.
     */
    public static boolean saveAndNotifyImpl(final int sessionType, final MessageBase message) {
        Trace.T("mira saveAndNotify "+ message.getMessageId());
        RCSSession session = null;
        boolean newSession = false;
        boolean needFetchNumber = false;

        ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();

        // sessionType 1: 群会话
        long peerId = 0;
        int entConIsSet = -1;
        int groupState = -1;
        if (sessionType == 1)
            peerId = message.getTo();
        else
            peerId = (message.getDirection() == 1) ? message.getFrom() : message.getTo();

        if (sessionType == 1) {
            // Group traffic is refused when the profile enables neither groups nor organizations.
            if (!SDKProfile.inst().isGroupEnabled() && !SDKProfile.inst().isOrganizeEnabled()) {
                Trace.T("error drop unsupport group");
                return false;
            }
            groupState = GroupDAO.getGroupState(contentResolver, peerId);
            entConIsSet = OrganizeDAO.getOrganizeState(contentResolver, peerId);
            // When both DAOs return -1, neither a group nor an organization record exists yet, and
            // the message is parked in the delay manager. If that manager is absent, the code
            // falls through and saves the message anyway.
            if (groupState == -1 && entConIsSet == -1) {
                Trace.T("group not init " + peerId);
                if (CoreContext.getInstance().mDelayMessageManager != null) {
                    CoreContext.getInstance().mDelayMessageManager.addMessage(sessionType, message);
                    return true;
                }
            } else if (groupState == 3 || entConIsSet == 3) {
                return false;
            }
            // A group sender needs a display name; without one it is resolved before the
            // notification goes out.
            TContact contact = RCSContactDataDAO.getSingleDataByUserId(contentResolver,message.getFrom());
            if (contact == null || TextUtils.isEmpty(contact.getDisplayName())) {
                needFetchNumber = true;
            }
        } else if (sessionType == 2 && message.getType() != 12) {
            // Type 12 skips these checks. With the full contact directory, an unknown peer is
            // resolved, a blacklisted one drops the message and a nameless one is resolved. In
            // mobile-number-only mode only the id-to-number cache is consulted.
            if (!SDKProfile.inst().isMobileNumberOnly()) {
                TContact contact = RCSContactDataDAO.getSingleDataByUserId(contentResolver, peerId);
                if (contact == null) {
                    needFetchNumber = true;
                } else if (contact.isBlack()) {
                    return false;
                } else if (TextUtils.isEmpty(contact.getDisplayName())) {
                    needFetchNumber = true;
                }
            } else {
                if (IDNumberPairCore.inst().get_number_by_id(peerId) == null) {
                    Trace.T("user null");
                    needFetchNumber = true;
                }
            }
        } else if (sessionType == 3) {
            // An unknown public account starts the followed-list fetch, which saves the message
            // later if the account is followed; this call returns without saving.
            if (PublicDAO.getOne(null, peerId) == null) {
                Trace.T("public id not exist, try fetch...");
                CinClientMessageEventImpl.requestPublicListAndSave(message);
                return false;
            }
        }

        if (message.getDirection() == 0) {
            message.setMsgStatus(1);
            message.setRead(true);
        }
        synchronized ("SessionDAO") {
            session = SessionUtil.findSession(contentResolver, peerId);
            if (session == null) {
                Trace.T("session is null");
                // New session types: 8 when an organization exists for the target id, 2 for other
                // groups, 6 for public accounts, 7 for session type 4 and 0 otherwise. The message
                // sequence is passed to the factory along with the type.
                if (sessionType == 1) {
                    if (OrganizeDAO.getOrganize(contentResolver, message.getTo()) != null) {
                        session = SessionFactory.createSession(peerId, null, 8, message.getSequence());
                    } else {
                        session = SessionFactory.createSession(peerId, null, 2, message.getSequence());
                    }
                } else if (sessionType == 3)
                    session = SessionFactory.createSession(peerId, null, 6, message.getSequence());
                else if (sessionType == 4)
                    session = SessionFactory.createSession(peerId, null, 7, message.getSequence());
                else
                    session = SessionFactory.createSession(peerId, null, 0, message.getSequence());
                if (message.getType() == 12) {
                    session.setMobileNumber(((MessageText) message).getMobileNum());
                }
                session.setShow(true);
                SessionDAO.insert(contentResolver, session);
                ProviderExecSQL.execSQL(CoreContext.getInstance().getContext().getContentResolver(),
                        String.format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId()));
                newSession = true;
            } else {
                // For an existing session, a positive sequence moves a group that now has an
                // organization record to type 8, and the sequence is passed to setMaxVersion and
                // written back. A sequence of 0 leaves the session row unchanged.
                if(message.getSequence()>0){
                    if(sessionType == 1 && OrganizeDAO.getOrganize(contentResolver, message.getTo())!=null){
                        session.setSessionType(8);
                        SessionDAO.update(null, session);
                    }
                    session.setMaxVersion(message.getSequence());
                    SessionDAO.update(contentResolver, session);
                }
                if (!session.isShow()) {
                    Trace.T("show session " + session.getSessionId());
                    session.setShow(true);
                    SessionDAO.showSession(contentResolver,session.getSessionId(), Long.toString(session.getPeerId()));
                    newSession = true;
                }
            }
        }
        Trace.T(newSession +"newSession");

        // Same duplicate rule as the other save paths, returning false for a replay.
        if (!newSession) {
            long sequenceQuery = MessageDAO.getMessageSequence(contentResolver, session.getSessionId(),
                    message.getMessageId());
            if (sequenceQuery > 0) {
                if (sequenceQuery == message.getSequence()) {
                    return false;
                } else {
                    message.setMessageId(CinHelper.getHexUUID());
                }
            }
        }
        
        // Local order is the server sequence times 100, for example 52 becomes 5200.
        message.setLocalSequence(message.getSequence() * 100);
        
        if (message.hasThumb()) {
            message.setThumbStatus(2);
        }
        if (message.getType() == 3) {
            message.setFileStatus(2);
        }

        MessageDAO.insert(contentResolver, message, session.getSessionId());
        if (message.getType() == 10 ||message.getType() == 58) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendMessageMultiImageToDownload(
                    session.getSessionId(), (MessageImages) message, 1, 0);
        }
        // Type 56 with share type 2 and a non-empty image id queues the link preview image.
        // outLinkReceived sets that id; publicOutLinkReceived sets none.
        if (message.getType() == 56 && ((MessageMultiple) message).getShareType() == 2 && ((MessageMultiple) message).getImageId()!= null && !((MessageMultiple) message).getImageId().equals("")) {
            MessageMultiple mm = (MessageMultiple)message;
            message.setThumbStatus(2);
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
            .appendMessageOutLinkToDownload(session.getSessionId(), mm, 1);
        } else if (message.getType() == 15) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageForwardToDownLoad(session.getSessionId(), (MessageForward) message, 1);
        } else if (message.getType() == 14) {
            // Only the first entry's image is fetched, and get(0) needs a non-empty list. A
            // non-empty URL is downloaded right here on the calling thread, with 20-second connect
            // and read timeouts, into the entry's image path. A non-200 answer, any exception or
            // an empty URL hands the message to the transfer worker instead.
            MessageImageText messageImageText = (MessageImageText) message;
            ImageTextEntity e = messageImageText.getList().get(0);
            if (e.getImageUrl() != null && !TextUtils.isEmpty(e.getImageUrl())) {
                try {
                    URL url = new URL(e.getImageUrl());
                    // HTTPS and plain HTTP run the same steps; the protocol only decides which
                    // connection class is cast and closed.
                    if (url.getProtocol().equalsIgnoreCase("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                        https.setRequestMethod("GET");
                        https.setConnectTimeout(20 * 1000);
                        https.setReadTimeout(20 * 1000);
                        https.connect();
                        int responseCode = https.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            File imageFile = new File(e.getImagePath());
                            InputStream inputStream = https.getInputStream();
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            FileOutputStream fos = null;
                            // The streams are closed and the connection is dropped in finally. A
                            // failed read still releases them before the exception reaches the
                            // outer catch, which then queues the worker download.
                            try {
                                fos = new FileOutputStream(imageFile);
                                // Copies in 1024-byte chunks until read returns -1 at end of
                                // stream.
                                while ((length = inputStream.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                }
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                inputStream.close();
                                https.disconnect();
                            }
                        } else {
                            CoreContext
                                    .getInstance()
                                    .mCoreDispatcher
                                    .getDataTransWorker()
                                    .appendMessageImageTextToDownload(session.getSessionId(),
                                            (MessageImageText) message, 1, 0);
                        }
                    } else {
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(20 * 1000);
                        conn.setReadTimeout(20 * 1000);
                        conn.connect();
                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            File imageFile = new File(e.getImagePath());
                            InputStream inputStream = conn.getInputStream();
                            byte[] buffer = new byte[1024];
                            int length = 0;
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(imageFile);
                                while ((length = inputStream.read(buffer)) != -1) {
                                    fos.write(buffer, 0, length);
                                }
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                inputStream.close();
                                conn.disconnect();
                            }
                        } else {
                            CoreContext
                                    .getInstance()
                                    .mCoreDispatcher
                                    .getDataTransWorker()
                                    .appendMessageImageTextToDownload(session.getSessionId(),
                                            (MessageImageText) message, 1, 0);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    CoreContext
                            .getInstance()
                            .mCoreDispatcher
                            .getDataTransWorker()
                            .appendMessageImageTextToDownload(session.getSessionId(),
                                    (MessageImageText) message, 1, 0);
                }
            } else {
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendMessageImageTextToDownload(session.getSessionId(),
                                (MessageImageText) message, 1, 0);
            }
        } 
        else if(message.getType()!=16)
        {
        	// Every type except 14, 15, 16 and the qualifying type 56 queues a single thumbnail
        	// download when it has a thumbnail. This chain is separate from the 10/58 check above,
        	// so types 10 and 58 reach this test too.
        	if(message.hasThumb())
        	{
        			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageToDownload(session.getSessionId(), (MessageMultiple) message, 1);
        	}        	
        }

        // Type 3 also queues its main file, with argument 2, after the thumbnail step.
        if (message.getType() == 3) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageToDownload(session.getSessionId(), (MessageMultiple) message, 2);
        }

        // Same emoticon registration as in saveAndNotify(boolean, ...): a type 6 file id that
        // EmoticonDAO does not know yet is inserted with package -1 and queued for download.
        if (message.getType() == 6) {
            MessageMultiple messageMultiple = (MessageMultiple) message;
            String path = messageMultiple.getFileId();
            int fileSize = messageMultiple.getFileSize();
            if (EmoticonDAO.getEmoticon(contentResolver, path) == null) {
                EmoticonBean emoticonBean = new EmoticonBean();
                emoticonBean.setFileId(path);
                emoticonBean.setPackageId(-1);
                emoticonBean.setFileSize(fileSize);
                emoticonBean.setPath(DirectoryBuilder.DIR_EMOTICON_SINGLE + path);
                emoticonBean.setStatus(1);
                emoticonBean.setPackageToken(message.getContent());
                emoticonBean.setWidth((int) messageMultiple.getLatitude());
                emoticonBean.setHeight((int) messageMultiple.getLongitude());
                EmoticonDAO.insert(contentResolver, emoticonBean);
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendEmoticonToDownload(5,
                                -1, path, fileSize, emoticonBean.getPath());
            }
        }
        
        int notifyType = newSession ? 1048582 : 1048576;
        Bundle bundle = MessageWorker.getMsgBundle(message.getMessageId(), session.getSessionId());

        // The status flag is set for a group or organization whose state is 2.
        if (sessionType == 1 && (groupState == 2 || entConIsSet == 2))
            bundle.putBoolean("status", true);

        if (needFetchNumber) {
            // 联系人信息未知: 先取号码或名片, 再通知
            NotifyEntity entity = new NotifyEntity();
            entity.notifyKey = "message_received";
            entity.notifyType = notifyType;
            entity.bundle = bundle;
            entity.message = message;
            entity.sessionType = session.getSessionType();
            // In mobile-number-only mode the sender (for groups) or the peer is resolved to a
            // number. Otherwise a card request for that id is sent, and the card worker gets the
            // entity along with it.
            if (SDKProfile.inst().isMobileNumberOnly()) {
                peerId = (sessionType == 1) ? message.getFrom() : peerId;
                fetchNumberAndNotifyMessageArrive(peerId, entity);
            } else {
                peerId = (sessionType == 1) ? message.getFrom() : peerId;
                CoreContext.getInstance().mCoreDispatcher.getCardWorker()
                        .sendMessageWithNotify(CardBroker.takeCard(peerId, 0), entity);
            }

        } else {
            CoreService.sendToMain("message_received", notifyType, bundle);
            CoreContext.getInstance().mNewsAlertManager.notify(message, session.getSessionType());
        }
        // Returns false even after a successful save; only the delay-manager hand-off returns
        // true.
        return false;
    }
    
    /**
     * Public entry point for the int session type; the boolean result of saveAndNotifyImpl is
     * discarded.
     */
    public static void saveAndNotify(int sessionType, final MessageBase message) {
        saveAndNotifyImpl(sessionType, message);
    }

    /**
     * Passes the peer's last-read server sequence to MessageDAO.updateReadMessageStatus for that
     * session, then broadcasts the change keyed by the peer id. The broadcast goes out even when
     * no local session exists.
     */
    @Override
    public void onUnReadMessageStatusChangeMessage(long objectId, long lastReadVersion) {
        Trace.T("mira peerid:" + objectId + ",serverseq: " + lastReadVersion);
        ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
        RCSSession session = SessionDAO.getSession(contentResolver, objectId);
        if (session != null) {
            Trace.T("mira update messagestatus "+objectId);
            MessageDAO.updateReadMessageStatus(
                    CoreContext.getInstance().getContext().getContentResolver(), session.getSessionId(),
                    lastReadVersion);
        }
        Bundle bundle = new Bundle();
		bundle.putLong("KEY", objectId);
		CoreService.sendToMain("NOTIFY_READ_MESSAGE_STATUS_CHANGE", 1048577, bundle);
    }

	/**
	 * Marks the message with this sequence as arrived, but only in sessions of type 0, the plain
	 * one-to-one type created by the save paths; replies for other session types are ignored.
	 */
	@Override
	public void replyReceived(long objectId, long sequence) {
		RCSSession session = SessionDAO.getSession(CoreContext.getInstance().getContext().getContentResolver(),
				objectId);
		if (session != null && session.getSessionType() == 0) {
			MessageWorker.messageArrived(session.getSessionId(), sequence);
		}
	}

	/**
	 * Plain text, type 0. The int overload applies the group direction rule only when sessionType
	 * is 1.
	 */
	@Override
	public void textMessageReceived(int sessionType, long from, long to, byte[] messageId, long status, long remoteSeq,
			long sendTime, String content, String channelId) {
		MessageBase message = (MessageText) buildMessage(sessionType, 0, from, to, messageId, status, remoteSeq,
				sendTime,channelId);
		message.setContent(content);
		this.saveAndNotify(sessionType, message);

	}
	
	/**
	 * Type 55 text that also stores whether the current user is mentioned and the list of
	 * mentioned ids.
	 */
	@Override
	public void textMessageReceivedWithAt(int sessionType, long from, long to, byte[] messageId, long status, long remoteSeq,
			long sendTime, String content, boolean isAtMe, String atUserIds, String channelId) {
		MessageBase message = (MessageText) buildMessage(sessionType, 55, from, to, messageId, status, remoteSeq,
				sendTime,channelId);
		message.setContent(content);
		message.setAtMe(isAtMe);
		message.setAtUserIds(atUserIds);
		this.saveAndNotify(sessionType, message);

	}
	
	/**
	 * Same fields as the type 55 handler, stored under type code 65.
	 */
	@Override
	public void textMessageReceivedWithAtAll(int sessionType, long from, long to, byte[] messageId, long status, long remoteSeq,
			long sendTime, String content, boolean isAtMe, String atUserIds, String channelId) {
		MessageBase message = (MessageText) buildMessage(sessionType, 65, from, to, messageId, status, remoteSeq,
				sendTime,channelId);
		message.setContent(content);
		message.setAtMe(isAtMe);
		message.setAtUserIds(atUserIds);
		this.saveAndNotify(sessionType, message);

	}

	/**
	 * Type 6 emoticon. The package token is stored as content, and the image width and height go
	 * into the latitude and longitude fields; the save path reads them back when it registers the
	 * emoticon.
	 */
	@Override
	public void emoticonReceived(int sessionType, long from, long to, byte[] messageId, long status, long remoteSeq,
			long sendTime, String packageToken, String fileId, int fileSize, int width, int height, String thumbId,
			int thumbFileSize, String channelId) {
		MessageMultiple message = (MessageMultiple) buildMessage(sessionType, 6, from, to,
				messageId, status, remoteSeq, sendTime,channelId);
		message.setContent(packageToken);
		message.setFileSize(fileSize);
		message.setFileId(fileId);
		message.setLatitude(width);
		message.setLongitude(height);

		message.setThumbId(thumbId);
		message.setThumbFileSize(thumbFileSize);

		this.saveAndNotify(sessionType, message);

	}

	/**
	 * Stores the meeting notice as type 51, with content packed by MeetingNotificationPacker, then
	 * sends a separate conference broadcast. That broadcast is sent even when
	 * eutNotificationReceived returned early for a replay.
	 */
	@Override
	public void eutMeetingNotificationReceived(long from, long to, byte[] messageId, long status, long sequence,
			long datetime, long conferencePhoneNumber, long conferenceId, String topic) {
		eutNotificationReceived(from, to, messageId, status, sequence, datetime, 51,
				MeetingNotificationPacker.encMeetingNotification(conferencePhoneNumber, conferenceId, topic));

		// Bundle keys are reused: index carries the conference phone number, KEY the conference id
		// and MOBILE_PHONE the topic.
		Bundle bundle = new Bundle();
		bundle.putLong("from", from);
		bundle.putLong("to", to);
		bundle.putLong("index", conferencePhoneNumber);
		bundle.putLong("KEY", conferenceId);
		bundle.putString("MOBILE_PHONE", topic);
		CoreService.sendToMain("NOTIFY_MESSAGE_CONFERENCE", 1048581, bundle);

	}

	/**
	 * System notices are stored as type 50 with their content unchanged, and no separate broadcast
	 * follows.
	 */
	@Override
	public void eutSystemNotificationReceived(long from, long to, byte[] messageId, long status, long sequence,
			long datetime, String content) {
		eutNotificationReceived(from, to, messageId, status, sequence, datetime,
				50, content);
	}

	/**
	 * Enterprise change notices go to a new EnterprizeWorker created for each call.
	 */
	@Override
	public void entNotifyReceived(byte type, List entIds) {
		new EnterprizeWorker().onRecvChangedEnterprizeNotify(type, entIds);
	}

	/**
	 * Typing events are only broadcast, keyed by the typing user's id; nothing is stored.
	 */
	@Override
	public void typingReceived(long objectId) {
		Bundle bundle = new Bundle();
		bundle.putLong("user_id", objectId);
		CoreService.sendToMain("NOTIFY_TYPING", 1048581, bundle);
	}

	/**
	 * Type 3 voice clip. The cookie is stored through setRate and the duration through
	 * setTotalTime. The save path gives type 3 file status 2 and queues its file download.
	 */
	@Override
	public void voiceReceived(int sessionType, long from, long to, byte[] messageId, long status, long remoteSeq,
			long sendTime, String voiceToken, int voiceSize, int cookie, int timeLength, String channelId) {
		MessageMultiple p = (MessageMultiple) buildMessage(sessionType, 3, from, to,
				messageId, status, remoteSeq, sendTime,channelId);
		p.setFileId(voiceToken);
		p.setFileSize(voiceSize);
		p.setDefaultFilePath(true);
		p.setTotalTime(timeLength);
		p.setRate(cookie);
		this.saveAndNotify(sessionType, p);
	}

	/**
	 * Free SMS is always built and saved as message type 12 in session type 2. The contact lookup
	 * is skipped, and a newly created session reads its mobile number from the message.
	 */
	@Override
	public void freeSMSMessageReceived(long from, long to, String subject, byte[] messageId, long status,
			long remoteSeq, long sendTime, String content, String channelId) {

		MessageBase message = (MessageText) buildMessage(2, 12, from, to, messageId, status,
				remoteSeq, sendTime,channelId);
		message.setContent(content);
		this.saveAndNotify(2, message);
	}

	/**
	 * Passes a received data chunk to the transfer worker, keyed by its download task id.
	 */
	@Override
	public void dataDownloadReceived(String downloadTaskId, byte[] data) {
		CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().receiveData(downloadTaskId, data);
	}

	/**
	 * Every organize handler calls the boolean overload with organizeId as from and fromId as to.
	 * This access notice gets accept state 0 and notify type 2 and is saved with KEY 18, and then
	 * NOTIFY_ALLOW_NOTIFY is sent with code 1048579 and the organization id.
	 */
	@Override
	public void organizeAcessNotify(long organizeId, long fromId, byte[] messageId, long status, long sequence,
			long sendTime, int cmdId, String content) {
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId, fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmAcceptState(0);
		message.setmNotifyType(2);

		this.saveAndNotifyOrganize(message, 18);

		Bundle b = new Bundle();
		b.putLong("organize_id", organizeId);
		CoreService.sendToMain("NOTIFY_ALLOW_NOTIFY", 1048579, b);
	}

	/**
	 * Notice stored with accept state 2 and KEY 19. The notify type is left at whatever the
	 * factory set, and any pending notice for the organization takes state 2.
	 */
	@Override
	public void organizeNotifyLeave(long organizeId, long fromId, byte[] messageId, long status, long sequence,
			long sendTime, int cmdId, String content) {
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId, fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmAcceptState(2);

		this.saveAndNotifyOrganize(message, 19);
	}

	/**
	 * Notice stored with accept state 3 and KEY 39; any pending notice for the same organization
	 * takes state 3.
	 */
	@Override
	public void organizeNotifyDiss(long organizeId, long fromId, byte[] messageId, long status, long sequence,
			long sendTime, int cmdId, String content) {
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId, fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmAcceptState(3);

		this.saveAndNotifyOrganize(message, 39);
	}

	/**
	 * Pending notice (accept state -1, notify type 0) carrying the inviter's id and name and the
	 * organization name. A later notice for the same organization resolves it in
	 * saveAndNotifyOrganize.
	 */
	@Override
	public void organizeNotifyReceived(long organizeId, long fromId, byte[] messageId, long status, long sequence,
			long sendTime, int cmdId, String content, long createId, String createName, String organizeName) {
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId, fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmInviteId(createId);
		message.setmInviteName(createName);
		message.setmOrganizeName(organizeName);
		message.setmAcceptState(-1);
		message.setmNotifyType(0);
		Trace.T("notify invite  ,inviteid " + createId + "messageid   " + messageId.toString());

		this.saveAndNotifyOrganize(message, 16);
	}

	/**
	 * Pending notice (accept state -1, notify type 1) whose applicant id and name go into the
	 * invite fields, saved with KEY 35.
	 */
	@Override
	public void organizeApplyNotifyReceived(long organizeId, long fromId, byte[] messageId, long status, long sequence,
			long sendTime, int cmdId, long applyId, String content, String applyName, String organizeName) {
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId, fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmInviteId(applyId);
		message.setmInviteName(applyName);
		message.setmOrganizeName(organizeName);

		message.setmAcceptState(-1);
		message.setmNotifyType(1);

		this.saveAndNotifyOrganize(message, 35);
	}

	/**
	 * Notice with accept state 1 and notify type 2; refuseName is stored as the organization name.
	 * After it is saved, NOTIFY_ALLOW_NOTIFY is sent with code 1048580 instead of 1048579.
	 */
	@Override
	public void organizeRefuseNotifyReceived(long organizeId, long fromId, byte[] messageId, long status, long sequence,
			long sendTime, int cmdId, String refuseName, String content) {
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId, fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmAcceptState(1);
		message.setmOrganizeName(refuseName);
		message.setmNotifyType(2);

		this.saveAndNotifyOrganize(message, 40);

		Bundle b = new Bundle();
		b.putLong("organize_id", organizeId);
		CoreService.sendToMain("NOTIFY_ALLOW_NOTIFY", 1048580, b);
	}

	/**
	 * Notice with accept state 4, with rejectRefuseName stored as the organization name, saved
	 * with KEY 33; its notify type is not set here.
	 */
	@Override
	public void organizeRejectNotifyReceived(long organizeId ,long fromId , byte[] messageId,long status , long sequence ,
			long sendTime ,int cmdId ,String rejectRefuseName, String content)
	{
		MessageOrganizeNotify message = (MessageOrganizeNotify) buildMessage(false, cmdId, organizeId,fromId, messageId,
				status, sequence, sendTime);
		message.setContent(content);
		message.setmAcceptState(4);
		message.setmOrganizeName(rejectRefuseName);

		this.saveAndNotifyOrganize(message, 33);
	}

	/**
	 * Live messages are only broadcast with their content; nothing is stored.
	 */
	@Override
	public void liveMessageReceived(String content)
	{
		Bundle b = new Bundle();
		b.putString("content", content);
		CoreService.sendToMain("NOTIFY_LIVEMESSAGE", 1048581, b);
	}

	// Accepts every host name
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Boolean overload that also records the channel id; the direction and from/to rules match the
	 * overload without it.
	 */
	private static MessageBase buildMessage(boolean isGroup, int messageType, long from, long to, byte[] messageId,
			long status, long sequence, long datetime, String channelId) {
		MessageBase message = MessageFactory.createMessage(messageType, CinHelper.bytes2Hex(messageId));

		if (isGroup) {
			// 判断是否为自己发出的消息, 标记direction 为OUTGOING
			if (from == CoreContext.getInstance().mActiveUser.userId) {
				// 自己发出的消息
				message.setDirection(0);
			} else {
				// PUSH接收到的好友消息
				message.setDirection(1);
			}
			message.setTo(to);
			message.setFrom(from);

		} else {
			MessageStatus messageStatus = new MessageStatus(status);

			if (messageStatus.isSync) {
				// 同步过来的自己发出的消息, 标记direction 为OUTGOING
				message.setDirection(0);
				message.setTo(from);
				message.setFrom(to);
			} else {
				// PUSH接收到的好友消息
				message.setDirection(1);
				message.setTo(to);
				message.setFrom(from);
			}
		}

		message.setDatetime(datetime);
		message.setMessageId(CinHelper.bytes2Hex(messageId));
		message.setSequence(sequence);
		message.setChannelId(channelId);
		return message;
	}

	/**
	 * Int-session overload without a channel id. The group direction rule applies only when
	 * sessionType is 1; EMailPublicReceived uses it.
	 */
	public static MessageBase buildMessage(int sessionType, int messageType, long from, long to, byte[] messageId,
			long status, long sequence, long datetime) {
		MessageBase message = MessageFactory.createMessage(messageType, CinHelper.bytes2Hex(messageId));

		if (sessionType == 1) {
			// 判断是否为自己发出的消息, 标记direction 为OUTGOING
			if (from == CoreContext.getInstance().mActiveUser.userId) {
				// 自己发出的消息
				message.setDirection(0);
			} else {
				// PUSH接收到的好友消息
				message.setDirection(1);
			}
			message.setTo(to);
			message.setFrom(from);

		} else {
			MessageStatus messageStatus = new MessageStatus(status);

			if (messageStatus.isSync) {
				// 同步过来的自己发出的消息, 标记direction 为OUTGOING
				message.setDirection(0);
				message.setTo(from);
				message.setFrom(to);
			} else {
				// PUSH接收到的好友消息
				message.setDirection(1);
				message.setTo(to);
				message.setFrom(from);
			}
		}

		message.setDatetime(datetime);
		message.setMessageId(CinHelper.bytes2Hex(messageId));
		message.setSequence(sequence);

		return message;
	}

	/**
	 * Overload used by most receive callbacks: the same rules as the one above, plus the channel
	 * id.
	 */
	public static MessageBase buildMessage(int sessionType, int messageType, long from, long to, byte[] messageId,
			long status, long sequence, long datetime, String channelId) {
		MessageBase message = MessageFactory.createMessage(messageType, CinHelper.bytes2Hex(messageId));

		if (sessionType == 1) {
			// 判断是否为自己发出的消息, 标记direction 为OUTGOING
			if (from == CoreContext.getInstance().mActiveUser.userId) {
				// 自己发出的消息
				message.setDirection(0);
			} else {
				// PUSH接收到的好友消息
				message.setDirection(1);
			}
			message.setTo(to);
			message.setFrom(from);

		} else {
			MessageStatus messageStatus = new MessageStatus(status);

			if (messageStatus.isSync) {
				// 同步过来的自己发出的消息, 标记direction 为OUTGOING
				message.setDirection(0);
				message.setTo(from);
				message.setFrom(to);
			} else {
				// PUSH接收到的好友消息
				message.setDirection(1);
				message.setTo(to);
				message.setFrom(from);
			}
		}

		message.setDatetime(datetime);
		message.setMessageId(CinHelper.bytes2Hex(messageId));
		message.setSequence(sequence);
		message.setChannelId(channelId);
		return message;
	}

    /**
     * Type 56 shared link. The image id drives the thumbnail path and, with share type 2, the
     * preview download in saveAndNotifyImpl. The description is stored both as content and as
     * share content.
     */
    @Override
    public void outLinkReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
            long sendTime, byte type, String title, long size, String url, String source, String des, String imageId,
            String sharefrom, String channelId) {
    	
        MessageMultiple p = (MessageMultiple) buildMessage(sessionType, 56, from, to,
                messageId, status, sequence, sendTime,channelId);

        p.setShareType(type);
        p.setTitle(title);
        p.setFileType(source);
        p.setUrl(url);
        p.setSize(size);

        p.setThumbPath(MessageMultiple.getDefaultThumbPath(String.valueOf(imageId)));

        p.setContent(des);
        p.setShareContent(des);
        p.setShareFrom(sharefrom);

        p.setImageId(imageId);
        // The link size is cast to int for the thumbnail size, so values above Integer.MAX_VALUE
        // wrap around.
        p.setThumbFileSize((int) size);

        this.saveAndNotify(sessionType, p);
    }

	/**
	 * Public-account variant of type 56. It sets no image id or thumbnail path, so only the text
	 * and link fields reach the save path.
	 */
	@Override
	public void publicOutLinkReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
			long sendTime, byte type, String title, long size, String url, String source, String shareContent,
			String channelId) {
		  MessageMultiple p = (MessageMultiple) buildMessage(sessionType, 56, from, to,
	                messageId, status, sequence, sendTime,channelId);

	        p.setShareType(type);
	        p.setTitle(title);
	        p.setFileType(source);
	        p.setUrl(url);
	        p.setShareContent(shareContent);
	        p.setSize(size);
           
	        this.saveAndNotify(sessionType, p);

	}

	/**
	 * Type 2 single image. The thumbnail and file come from the ClientImageInfo, and the
	 * original-size fields are set only when an origin id is present.
	 */
	@Override
	public void imageReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
			long sendTime, ClientImageInfo pic, String channelId) {
		MessageMultiple message = (MessageMultiple) buildMessage(sessionType, 2, from, to,
				messageId, status, sequence, sendTime,channelId);
        
		message.setThumbFileSize(pic.getThumbSize());
		message.setThumbId(pic.getThumbId());
		message.setDefaultThumbPath();

		// 存储文件信息
		message.setFileId(pic.getFileId());
		message.setFileSize(pic.getFileSize());
		message.setFileName(pic.getFileName());
		message.setDefaultFilePath(true);

		if (pic.getOriginId() != null) {
			message.setOriginId(pic.getOriginId());
			message.setOriginSize(pic.getOriginSize());
			message.setDefaultOriginPath();
		}
		this.saveAndNotify(sessionType, message);
	}

	/**
	 * Type 16 custom message stored as text; the save path leaves type 16 out of the thumbnail
	 * download.
	 */
	@Override
	public void userDefinedMessageReceived(int sessionType, long from, long to, byte[] messageId,
			long status, long sequence, long sendTime, String content, String channelId) {

		MessageBase text = (MessageText) buildMessage(sessionType, 16, from, to,
				messageId, status, sequence, sendTime,channelId);
		text.setContent(content);
		this.saveAndNotify(sessionType, text);
	}

	/**
	 * Type 4 file; only the file id, size, name and default path are set before saving.
	 */
	@Override
	public void fileReceived(int sessionType, long from, long to, byte[] messageId, long status, long remoteSeq,
			long sendTime, String fileToken, int fileSize, String fileName, String channelId) {

		MessageMultiple message = (MessageMultiple) buildMessage(sessionType, 4, from, to,
				messageId, status, remoteSeq, sendTime,channelId);
		message.setFileId(fileToken);
		message.setFileSize(fileSize);
		message.setFileName(fileName);
		message.setDefaultFilePath(true);

		this.saveAndNotify(sessionType, message);
	}

	/**
	 * Type 10 multi-image message, with the same per-picture path setup as richtextReceived but
	 * with type code 10 passed to getDefaultFilePath.
	 */
	@Override
	public void multiImgReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
			long sendTime, List<ClientImageInfo> pics, String channelId) {
		MessageImages message = (MessageImages) buildMessage(sessionType, 10, from, to,
				messageId, status, sequence, sendTime,channelId);
		for (ClientImageInfo p : pics) {
			p.setThumbPath(MessageMultiple.getDefaultThumbPath(p.getThumbId()));
			p.setFilePath(MessageMultiple.getDefaultFilePath(true, 10, p.getFileId(), p.getFileName()));
			if (p.isOrigin()) {
				p.setOriginPath(MessageMultiple.getDefaultOriginPath(p.getOriginId()));
			}
		}
		message.setImgInfos(pics);
		this.saveAndNotify(sessionType, message);

	}

	/**
	 * Type 9 location. The coordinates are longs, the map preview is given by token and size, and
	 * the place name becomes the content.
	 */
	@Override
	public void locationMessageReceived(int sessionType, long from, long to, byte[] messageId, long status,
			long sequence, long sendTime, long latitude, long longitude, String token, int size, String placeName, String channelId) {
		MessageMultiple message = (MessageMultiple) buildMessage(sessionType, 9, from, to,
				messageId, status, sequence, sendTime, channelId);
		message.setThumbFileSize(size);
		message.setThumbId(token);
		message.setDefaultThumbPath();
		message.setContent(placeName);
		message.setLatitude(latitude);
		message.setLongitude(longitude);
		this.saveAndNotify(sessionType, message);
	}

	/**
	 * Type 8 contact card held in a text message. The name is also used as content, the post goes
	 * to department and the company name to uri.
	 */
	@Override
	public void cardMessageReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
			long sendTime, long userId, String name, String phoneNumber, String post, String hearimageId,
			String companyName, String channelId) {
		MessageText text = (MessageText) buildMessage(sessionType, 8, from, to, messageId,
				status, sequence, sendTime,channelId);
		text.setName(name);
		text.setMobileNum(phoneNumber);
		text.setUserId(userId);
		text.setContent(name);
		text.setDepartment(post);
		text.setHeadId(hearimageId);
		text.setUri(companyName);
		this.saveAndNotify(sessionType, text);
	}

	/**
	 * Type 13 plain-text public item with title, date, description, link and public message id.
	 */
	@Override
	public void PlainTextReceived(int sessionType, long from, long to, byte[] messageId, long status, long sequence,
			long sendTime, String title, long date, String description, String url, String publicId, String channelId) {

		MessagePlainText message = (MessagePlainText) buildMessage(sessionType, 13, from, to,
				messageId, status, sequence, sendTime,channelId);

		message.setTitle(title);
		message.setDate(date);
		message.setDescription(description);
		message.setUrl(url);
		message.setPublicMessageId(publicId);
		this.saveAndNotify(sessionType, message);
	}   

	/**
	 * Type 20 public mail built with the status fixed at 0, which MessageStatus reads for the
	 * direction when sessionType is not 1. The id, time and sequence that buildMessage sets are
	 * set again with the same values, and the attachment flag goes through setFujian.
	 */
	@Override
	public void EMailPublicReceived(int sessionType, long from, long to, String name, String title, byte[] messageId,
			long sequence, long sendTime, String url, boolean fujian, String des, String toppic,
			String mail_content, Map<String, String> content_m) {
		MessagePublicEmail email = (MessagePublicEmail) buildMessage(sessionType, 20, from,
				to, messageId, 0, sequence, sendTime);
		email.setName(name);
		email.setTitle(title);
		email.setUrl(url);
		email.setMessageId(CinHelper.bytes2Hex(messageId));
		email.setFujian(fujian);
		email.setDatetime(sendTime);
		email.setDescription(des);
		email.setDetailsContent(toppic);
		email.setSequence(sequence);
		email.setMail_content(mail_content);
		email.setContent_m(content_m);
		Trace.T("name " + name + "ti  " + title + "  id   " + CinHelper.bytes2Hex(messageId) + "  sequence " + sequence
				+ "  time " + sendTime + "  url " + url + " fujian  " + fujian + " des  " + des + "  con " + content_m);
		this.saveAndNotify(sessionType, email);
	}

}
