/*
 * Callback contract for message-level notifications, registered on CinClient through
 * setMessageEvent and handed, along with the other handlers, to each new socket's
 * CinRequestReceiveHandler. Many callbacks begin with the same run of parameters: int sessionType,
 * long fatherId, long sonId, byte[] from, long contentSize, long body, usually followed by a
 * timestamp and type-specific fields. The organize callbacks share a different lead run:
 * destClientId, dc, from, contentSize, body, timestamp, then an int. Five int constants are
 * declared alongside the methods.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CinClient客户端消息事件处理器
 */
public abstract interface CinClientMessageEvent
{
    /**
     * Interface fields are implicitly public static final, and these are compile-time constants,
     * so callers get the values copied in when compiled and must be rebuilt after a change. The
     * values run from 1 to 5 with no repeats and are declared out of numeric order.
     */
    public final static int SESSIONGROUP = 1;
    public final static int SESSIONORGANIZE = 5;
    public final static int SESSIONPUBLIC = 3;
    public final static int SESSIONPUBLICEMAIL = 4;
    public final static int SESSIONSINGLE = 2;

    /**
     * Unlike the common lead run, two strings come between sonId and from, so a positional call
     * must follow this order. headers is a Map, so any Map implementation can be passed.
     */
    void EMailPublicReceived(int sessionType, long fatherId, long sonId, String user, String dip, byte[] from,
                             long contentSize, long body, String subject, boolean mailSize, String to, String cc,
                             String bcc, Map<String, String> headers);

    /**
     * Several neighbouring parameters share a type, such as contentSize, body and timestamp, which
     * are all long, so the compiler cannot catch two swapped arguments.
     */
    void ForwardReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                         long timestamp, String mid, String dt, long cip, String content, long picInfo, String pstr1,
                         long plong, String pstr2, String pstr3, String pstr4);

    /**
     * itlist must be an ArrayList, whereas multiImgReceived and richtextReceived accept any List
     * of their item type.
     */
    void ImageTextReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                           long timestamp, ArrayList<ImageTextEntity> itlist, String user);

    void PlainTextReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                           long ptext, String rtimestamp, long vlen, String transid, String h, String mid, String user);

    void billNotificationsReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                                   String subject);

    void cardMessageReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                             long timestamp, long mf, String name, String phone, String org, String content,
                             String link, String subject);

    void dataDownloadReceived(String n, byte[] mdata);

    void emoticonReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                          long timestamp, String rtt, String furl, int END, int biend, int bxend, String transid,
                          int valid, String ratt);

    /**
     * The List is raw, so its elements come out as Object and must be cast by the implementation.
     * ndic is a signed byte, so values above 127 arrive negative.
     */
    void entNotifyReceived(byte ndic, List ncd);

    /**
     * It starts with fromId and to, not the common session-type lead run, and has no sessionType
     * parameter.
     */
    void eutMeetingNotificationReceived(long fromId, long to, byte[] telItem, long shortId, long contentSize, long body,
                                        long timestamp, long l, String subject);

    void eutSystemNotificationReceived(long fromId, long to, byte[] from, long contentSize, long body, long timestamp,
                                       String subject);

    void fileReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                      long timestamp, String mt, int FileAddress, String t, String subject);

    void freeSMSMessageReceived(long max, long current, String furthermsg, byte[] coinDic, long timestamp, long mu,
                                long mt, String rtd, String title);

    void imageReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                       long timestamp, ClientImageInfo ImageInfo, String subject);

    void liveMessageReceived(String p);

    void locationMessageReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                                 long timestamp, long SeeUrls, long mf, String rtd, int READ, String REPLY, String mid);

    /**
     * imgList is declared as List<ClientImageInfo>, so any List implementation can be passed.
     */
    void multiImgReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                          long timestamp, List<ClientImageInfo> imgList, String text);

    void onUnReadMessageStatusChangeMessage(long newUnReadMsg, long userId);

    /**
     * In the refuse and reject variants below, the trailing int is named oplist rather than
     * handle. createId is a String here but a long in organizeApplyNotifyReceived.
     */
    void organizeAcessNotify(long destClientId, long dc, byte[] from, long contentSize, long body, long timestamp,
                             int handle, String createId);

    void organizeApplyNotifyReceived(long destClientId, long dc, byte[] from, long contentSize, long body,
                                     long timestamp, int handle, long createId, String createName, String createNumber,
                                     String applyReason);

    void organizeNotifyDiss(long destClientId, long dc, byte[] from, long contentSize, long body, long timestamp,
                            int handle, String dstId);

    void organizeNotifyLeave(long destClientId, long dc, byte[] from, long contentSize, long body, long timestamp,
                             int handle, String dstId);

    void organizeNotifyReceived(long destClientId, long dc, byte[] from, long contentSize, long body, long timestamp,
                                int handle, String orgId, long createId, String orgName, String orgDes);

    void organizeRefuseNotifyReceived(long destClientId, long dc, byte[] from, long contentSize, long body,
                                      long timestamp, int oplist, String operatorId, String reason);

    void organizeRejectNotifyReceived(long destClientId, long dc, byte[] from, long contentSize, long body,
                                      long timestamp, int oplist, String operatorId, String reason);

    void outLinkReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                         long timestamp, byte taoURL, String LINK, long linkId, String linkThumbIP, String linkDesc,
                         String linkURL, String linkSource, String body0, String body1);

    /**
     * linkid is a byte here, while outLinkReceived has a long linkId; the two parameters share a
     * name but not a type or range.
     */
    void publicOutLinkReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                               long timestamp, byte linkid, String userid, long type, String url, String sendnum,
                               String location, String content);

    void readReplyReceived(long mf);

    void replyReceived(long eo, long reply);

    void richtextReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                          long timestamp, String pstr, List<ClientImageInfo> plist, boolean file, String url,
                          String size);

    void textMessageReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                             long timestamp, String rend, String timeout);

    /**
     * This callback and the next both take a boolean in ninth place followed by Strings, but with
     * different names and counts. Calls that mix them up only compile if the argument lists happen
     * to match.
     */
    void textMessageReceivedWithAt(int sessionType, long fatherId, long sonId, byte[] from, long contentSize,
                                   long body, long timestamp, String rend, boolean userid, String timeout,
                                   String device_id);

    void textMessageReceivedWithAtAll(int sessionType, long fatherId, long sonId, byte[] from, long contentSize,
                                      long body, long timestamp, String transid, boolean page, String prop1,
                                      String prop2);

    void typingReceived(long f);

    /**
     * Receives the whole CinMessage rather than decoded fields, so the implementation reads its
     * headers and bodies itself.
     */
    void unsupportMessageRecved(long ciId, CinMessage message);

    /**
     * Matches fileReceived parameter for parameter, except that the first parameter is boolean
     * isPC instead of int sessionType.
     */
    void userDefinedFileReceived(boolean isPC, long fatherId, long sonId, byte[] from, long contentSize, long body,
                                 long timestamp, String mt, int FileAddress, String t, String subject);

    void userDefinedMessageReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize,
                                    long body, long timestamp, String detail, String d);

    /**
     * Repeats fileReceived's parameter list and adds int vix and String att at the end.
     */
    void videoReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                       long timestamp, String mt, int FileAddress, String t, String subject, int vix, String att);

    void voiceReceived(int sessionType, long fatherId, long sonId, byte[] from, long contentSize, long body,
                       long timestamp, String rtt, int FileAddress, int END, int type, String status);
}
