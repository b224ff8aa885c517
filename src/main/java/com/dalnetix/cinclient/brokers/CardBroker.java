/*
 * Builds CIN requests for contact-card operations and routes the finished transactions to a
 * listener. Static factory methods create a request through getRequest(method, event) and attach
 * numbered headers; updateCard and getAvatarThumb instead pack their fields into a nested
 * CinMessage that is serialized into the request body. When a transaction ends, onResponseOk or
 * onRespNotOk reads the method byte and the event back from the originating request and calls the
 * matching CardBrokerListener method on the _listener field. Events are matched only within their
 * method, so the same event number under a different method reaches a different branch, and
 * _listener must implement CardBrokerListener or each cast fails.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory methods keep no state; only the two response handlers use the instance, and only
 * through _listener.
 */
public class CardBroker extends BaseBroker {

    // rcs header
    public static final byte HEADER_RCS_ID = 0x40;
    /**
     * Header ids for the profile fields that updateCard writes into its nested body message, each
     * written only when the caller supplies a value.
     */
    public static final byte HEADER_RCS_NAME = 0x42;
    public static final byte HEADER_RCS_MOOD = 0x43;
    public static final byte HEADER_RCS_EXPRESSION = 0x44;
    public static final byte HEADER_RCS_GENDER = 0x45;
    public static final byte HEADER_RCS_PORTRAIT_ID = 0x46;
    public static final byte HEADER_USER_TYPE = 0x61;
    public static final byte HEADER_PHONE_NUMBER = 0x41;
    public static final byte HEADER_RCS_EMAIL = 0x55;
    public static final byte HEADER_RCS_MAIL_ADDR = 0x56;
    public static final byte HEADER_RCS_MAIL_CODE = 0x57;
    /**
     * Values for updateCard's rcsGender; 0 (female) is still written because only negative values
     * are skipped there.
     */
    public static final int GENER_FEMALE = 0;
    public static final int GENER_MALE = 1;
    public static final int GENER_UNKNOWN = 2;

    // sysid header
    public static final byte HEADER_EXT_SYSID = 0x50;
    public static final byte HEADER_REALNAME = 0x58;
    public static final byte HEADER_EXT_SYS_EMAIL = 0x59;
    public static final byte HEADER_ACOUNT = 0x60;
    public static final byte HEADER_USER_LEVEL = 0x62;
    public static final byte HEADER_USERNUM = 0x63;
    public static final byte HEADER_REMARK = 0x64;
    public static final byte HEADER_CARD_TYPE = 0x65;
    public static final byte HEADER_CARD_NUM = 0x66;
    public static final byte HEADER_ADDRESS = 0x67;
    public static final byte HEADER_LABEL = 0x68;

    // ext header
    public static final byte HEADER_EXT_01 = 0x69;
    public static final byte HEADER_EXT_02 = 0x70;
    public static final byte HEADER_EXT_03 = 0x71;
    public static final byte HEADER_EXT_04 = 0x72;
    public static final byte HEADER_EXT_05 = 0x73;
    public static final byte HEADER_COMPANY = 0x74;
    public static final byte HEADER_DEPARTMENT_INFO = 0x75;
    public static final byte HEADER_POSITION = 0x76;
    public static final byte HEADER_GEOG_POSINFO = 0x77;
    public static final byte HEADER_MANAGERID_BY_CHATID = 0x78;

    /**
     * The cast is required because 0x80 (128) is above the byte maximum of 127, so the stored
     * value is -128.
     */
    public static final byte HEADER_ONLINE_STATUS = (byte) 0x80;

    // method 1 event
    public static final int EVENT_UPDATE_CARD = 8;
    /**
     * Events sent with method 1; the handlers compare against these only when the request's method
     * byte is 1, alongside the literal events 119 and 120 used by takeBusinessesCard and
     * takeChatCard.
     */
    public static final int EVENT_DOWNLOAD_AVATAR_THUMB = 10;
    public static final int EVENT_UPLOAD_PORTRAIT_INDEX = 9;
    public static final int EVENT_DLETE_AVATAR = 17;
    public static final int EVENT_SEEK_CARD = 150;
    public static final int EVENT_UPDATA_LABEL = 149;

    // method 2 event
    public static final int EVENT_AUTO_MESSAGE = 90;             // 设置自动回复
    public static final int EVENT_GET_AUTO_MESSAGE = 91;         // 获取自动回复

    // inner event
    public static final int INNER_EVENT_UPLOAD_AVATAR = 0x7e;
    public static final int INNER_EVENT_DOWNLOAD_AVATAR = 0x7f;

    // method 0x0f event
    public static final int EVENT_TAKE_CARD = 1;
    /**
     * Events sent with method 15 by takeCard and takeManyCard; they are checked only under case
     * 15, so their small values do not clash with method-1 events.
     */
    public static final int EVENT_TAKE_MANY_CARD = 3;

    /**
     * Each request kind has a success and a failure callback, except upload and delete avatar,
     * which report through a boolean, and the thumbnail download, whose failure produces no
     * callback.
     */
    public interface CardBrokerListener extends BaseBroker.BaseBrokerListener {
        /**
         * The third argument is not a chat id: onResponseOk passes response header 21 read as a
         * long, and the body is the profile body from the original request.
         */
        void onUpdateCardOk(CinTransaction tran, CinBody body, long chatId);

        void onUpdateCardFailed(CinTransaction tran, String error);

        /**
         * key is the fid that uploadAvatar put in request header 21; the callback is skipped when
         * that value is null or empty.
         */
        void onUploadAvatarResult(boolean sucess, CinTransaction tran, String key);

        void onDeleteAvatarResult(boolean sucess, CinTransaction tran);

        void onGetAvatarThumbResult(CinTransaction tran, long chatId, String fid, int index, byte[] data, String tag);

        /**
         * snap is true only when response header 19 equals 1, and dormant is true when the request
         * carried header 7, which takeCard adds only for dormant requests.
         */
        void onGetCardOk(CinTransaction tran, long chatId, long updateTime, boolean snap, byte[] body, boolean dormant);

        void onGetCardFailed(CinTransaction tran, long chatId);

        void onGetManyCardOk(CinTransaction tran, List<CinBody> bodys);

        void onGetManyCardFailed(CinTransaction tran);

        void setAutoMessageOk(CinTransaction tran);

        void setAutoMessageFailed(CinTransaction tran);

        void getAutoMessageOk(CinTransaction tran);

        void getAutoMessageFailed(CinTransaction tran);

        void onSeekCard(CinTransaction tran);

        void onSeekCardFailed(CinTransaction tran);

        void updataLabel(CinTransaction tran);

        void updataLabelFailed(CinTransaction tran);

        void onGetChatIdByBusinessesCard(CinTransaction tran);

        void onGetChatIdByBusinessesCardFailed(CinTransaction tran);

        void onGetBusinessesCard(CinTransaction tran);

        void onGetBusinessesCardFailed(CinTransaction tran);
    }

    /**
     * Unlike setAutoMsg, the chat id goes in header 18 here, and managerId is written twice, in
     * headers 1 and 2; a null managerId throws when it is unboxed.
     */
    public static CinMessage getAutoMsg(Long managerId, String chatId) {
        CinRequest request = getRequest((byte) 2, EVENT_GET_AUTO_MESSAGE);
        addHeader(request, (byte) 18, chatId);
        addHeader(request, (byte) 1, managerId.longValue());
        addHeader(request, (byte) 2, managerId.longValue());
        return request;
    }

    /**
     * Here header 2 holds the chat id and header 18 holds the reply text, with managerId in header
     * 1.
     */
    public static CinMessage setAutoMsg(Long managerId, String chatId, String msg) {
        CinRequest request = getRequest((byte) 2, EVENT_AUTO_MESSAGE);
        addHeader(request, (byte) 2, chatId);
        addHeader(request, (byte) 1, managerId.longValue());
        addHeader(request, (byte) 18, msg);
        return request;
    }

    public static CinRequest updateCard(String rcsName, String rcsMood, int rcsExpression, int rcsGender, String rcsEmail,
                                        String rcsMailAddr, String rcsMailCode,
                                        String sysId, String realname, String sysEmail,
                                        String account, String userType, long userLevel,
                                        String userNum, String remark, String cardType,
                                        String cardNum, String address, String ext01, String ext02,
                                        String ext03, String ext04, String ext05, String company,
                                        String departmentInfo, String position, String geogPosInfo) {
        // The profile fields are not request headers; they go into a separate CinMessage that
        // becomes the request body.
        CinRequest request = getRequest((byte) 1, EVENT_UPDATE_CARD);
        CinMessage body = new CinMessage((byte) 1);
        if (rcsName != null) {
            addHeader(body, HEADER_RCS_NAME, rcsName);
        }
        if (rcsMood != null) {
            addHeader(body, HEADER_RCS_MOOD, rcsMood);
        }
        // Negative numbers mean leave the field out, so a caller passes -1 to omit expression or
        // gender, while 0 is sent.
        if (rcsExpression >= 0) {
            addHeader(body, HEADER_RCS_EXPRESSION, rcsExpression);
        }
        if (rcsGender >= 0) {
            addHeader(body, HEADER_RCS_GENDER, rcsGender);
        }
        if (rcsEmail != null) {
            addHeader(body, HEADER_RCS_EMAIL, rcsEmail);
        }
        if (rcsMailAddr != null) {
            addHeader(body, HEADER_RCS_MAIL_ADDR, rcsMailAddr);
        }
        if (rcsMailCode != null) {
            addHeader(body, HEADER_RCS_MAIL_CODE, rcsMailCode);
        }
        if (sysId != null) {
            addHeader(body, HEADER_EXT_SYSID, sysId);
        }
        if (realname != null) {
            addHeader(body, HEADER_REALNAME, realname);
        }
        if (sysEmail != null) {
            addHeader(body, HEADER_EXT_SYS_EMAIL, sysEmail);
        }
        if (account != null) {
            addHeader(body, HEADER_ACOUNT, account);
        }
        if (userType != null) {
            addHeader(body, HEADER_USER_TYPE, userType);
        }
        // A level of 0 is treated as absent, so this request can never set the level to 0.
        if (userLevel != 0) {
            addHeader(body, HEADER_USER_LEVEL, userLevel);
        }
        if (userNum != null) {
            addHeader(body, HEADER_USERNUM, userNum);
        }
        if (remark != null) {
            addHeader(body, HEADER_REMARK, remark);
        }
        if (cardType != null) {
            addHeader(body, HEADER_CARD_TYPE, cardType);
        }
        if (cardNum != null) {
            addHeader(body, HEADER_CARD_NUM, cardNum);
        }
        if (address != null) {
            addHeader(body, HEADER_ADDRESS, address);
        }
        if (ext01 != null) {
            addHeader(body, HEADER_EXT_01, ext01);
        }
        if (ext02 != null) {
            addHeader(body, HEADER_EXT_02, ext02);
        }
        if (ext03 != null) {
            addHeader(body, HEADER_EXT_03, ext03);
        }
        if (ext04 != null) {
            addHeader(body, HEADER_EXT_04, ext04);
        }
        if (ext05 != null) {
            addHeader(body, HEADER_EXT_05, ext05);
        }
        if (company != null) {
            addHeader(body, HEADER_COMPANY, company);
        }
        if (departmentInfo != null) {
            addHeader(body, HEADER_DEPARTMENT_INFO, departmentInfo);
        }
        if (position != null) {
            addHeader(body, HEADER_POSITION, position);
        }
        if (geogPosInfo != null) {
            addHeader(body, HEADER_GEOG_POSINFO, geogPosInfo);
        }

        // Serialization happens once, after every optional header has been added; onResponseOk
        // later returns this same body to onUpdateCardOk.
        request.addBody(body.toBytes());
        return request;
    }

    /**
     * No headers are added; the event alone identifies the request.
     */
    public static CinRequest deleteAvatar() {
        CinRequest request = getRequest((byte) 1, EVENT_DLETE_AVATAR);
        return request;
    }

    /**
     * The response handlers read fid back from header 21 as the upload key, so a null or empty fid
     * means no upload callback ever fires.
     */
    public static CinRequest uploadAvatar(String fid, int index, byte[] photo) {
        CinRequest request = getRequest((byte) 1, EVENT_UPLOAD_PORTRAIT_INDEX);
        BaseBroker.addHeader(request, (byte) 22, index);
        BaseBroker.addHeader(request, (byte) 21, fid);
        request.addBody(photo);
        return request;
    }

    /**
     * The chat id is sent twice, as request header 2 and inside the body as header 1; the optional
     * tag stays in the body so onGetBuddyPortraitResult can read it back and echo it to the
     * listener.
     */
    public static CinRequest getAvatarThumb(long chatId, String tag) {
        CinRequest request = getRequest((byte) 1, EVENT_DOWNLOAD_AVATAR_THUMB);
        request.addHeader(new CinHeader((byte) 2, chatId));
        CinMessage body = new CinMessage((byte) 1);
        addHeader(body, (byte) 1, chatId);
        if (tag != null) {
            addHeader(body, (byte) 2, tag);
        }
        request.addBody(body.toBytes());
        return request;
    }

    public static CinRequest takeCard(long chatId, long managerId) {
        // Same as the three-argument form with dormant false, so header 7 is never added.
        return takeCard(chatId, managerId, false);
    }

    /**
     * Header 7 with value 1 marks a dormant request; onResponseOk checks only that header 7 is
     * present, not its value.
     */
    public static CinRequest takeCard(long chatId, long managerId, boolean dormant) {
        CinRequest request = getRequest((byte) 15, EVENT_TAKE_CARD);
        // onRespNotOk and onResponseOk both recover the chat id from this header, so it must stay
        // header 2.
        addHeader(request, (byte) 2, chatId);
        addHeader(request, (byte) 21, managerId);
        if (dormant) {
            addHeader(request, (byte) 7, 1L);
        }
        return request;
    }

    public static CinRequest takeManyCard(List<Long> chatIds, long ownerId, long managerId) {
        return takeManyCard(chatIds, ownerId, managerId, false);
    }

    /**
     * The owner goes in header 2 and each chat id becomes its own header 22, so an empty list
     * sends none; a null list or a null element throws while iterating or unboxing.
     */
    public static CinRequest takeManyCard(List<Long> chatIds, long ownerId, long managerId, boolean dormant) {
        CinRequest request = getRequest((byte) 15, EVENT_TAKE_MANY_CARD);
        addHeader(request, (byte) 2, ownerId);
        for (long chatId : chatIds) {
            addHeader(request, (byte) 22, chatId);
        }
        addHeader(request, (byte) 21, managerId);
        if (dormant) {
            addHeader(request, (byte) 7, 1L);
        }
        return request;
    }

    /**
     * Event 120 is answered through onGetBusinessesCard and onGetBusinessesCardFailed.
     */
    public static CinRequest takeChatCard(Long manager_id) {
        CinRequest request = getRequest((byte) 1, 120L);
        addHeader(request, (byte) 2, manager_id.longValue());
        return request;
    }

    /**
     * Each manager id becomes a repeated header 2, in list order; an empty list produces a request
     * with no ids.
     */
    public static CinRequest takeChatCard(List<Long> managerIds) {
        CinRequest request = getRequest((byte) 1, 120L);
        for (int i = 0; i < managerIds.size(); i++) {
            addHeader(request, (byte) 2, managerIds.get(i).longValue());
        }
        return request;
    }

    /**
     * Event 119 is answered through onGetChatIdByBusinessesCard and
     * onGetChatIdByBusinessesCardFailed.
     */
    public static CinRequest takeBusinessesCard(String companyId, String extsysId) {
        CinRequest request = getRequest((byte) 1, 119L);
        addHeader(request, (byte) 2, companyId);
        addHeader(request, (byte) 32, extsysId);
        return request;
    }

    /**
     * The loop writes header 2 and header 32 as pairs, repeating the same an value; for ["a", "b"]
     * the headers are 2:a, 32:an, 2:b, 32:an.
     */
    public static CinRequest takeBusinessesCard(List<String> msisdns, String an) {
        CinRequest request = getRequest((byte) 1, 119L);
        for (int i = 0; i < msisdns.size(); i++) {
            addHeader(request, (byte) 2, msisdns.get(i));
            addHeader(request, (byte) 32, an);
        }
        return request;
    }

    /**
     * chatId fills both header 1 and header 2; the label header is skipped for null and for an
     * empty string.
     */
    public static CinRequest seekCard(long chatId, String cardInfo, String label) {
        CinRequest request = getRequest((byte) 1, EVENT_SEEK_CARD);
        addHeader(request, (byte) 1, chatId);
        addHeader(request, (byte) 2, chatId);
        addHeader(request, (byte) 18, cardInfo);
        if (label != null && !label.isEmpty()) {
            addHeader(request, (byte) 32, label);
        }
        return request;
    }

    /**
     * labelName is optional, but cardInfo is always written as header 18.
     */
    public static CinRequest updataLabel(long ownerId, long chatId, long labelId, String labelName, String cardInfo) {
        CinRequest request = getRequest((byte) 1, EVENT_UPDATA_LABEL);
        addHeader(request, (byte) 1, ownerId);
        addHeader(request, (byte) 2, chatId);
        addHeader(request, (byte) 10, labelId);
        if (labelName != null) {
            addHeader(request, (byte) 23, labelName);
        }
        addHeader(request, (byte) 18, cardInfo);
        return request;
    }

    /**
     * Does nothing when data is null, which is how a failed thumbnail download ends with no
     * callback. Otherwise it re-parses the request body to get the optional tag, then parses the
     * response body as a CinMessage whose headers 1, 2 and 3 hold chat id, fid and index and whose
     * body holds the image bytes.
     */
    private void onGetBuddyPortraitResult(CinTransaction tran, byte[] data) {
        if (data != null) {
            CinRequest req = tran.request();
            // The tag is optional in getAvatarThumb, so a missing header 2 yields a null tag
            // instead of an error.
            CinHeader headerTag = CinMessageReader.parse(req.getBody().getValue()).getHeader((byte) 2);
            String reqTag = headerTag != null ? headerTag.getString() : null;
            CinMessage msg = CinMessageReader.parse(data);
            // These three headers are read without a null check, so a success response must carry
            // all of them.
            long chatId = msg.getHeader((byte) 1).getInt64();
            String fid = msg.getHeader((byte) 2).getString();
            // Narrowing to int keeps only the low 32 bits of the index.
            int index = (int) msg.getHeader((byte) 3).getInt64();
            byte[] body = msg.getBody().getValue();
            ((CardBrokerListener) _listener).onGetAvatarThumbResult(tran, chatId, fid, index, body, reqTag);
        }
    }

    @Override
    public void onRespNotOk(byte code, CinTransaction tran) {
        // The event and method both come from the request that started the transaction, not from
        // the response.
        int event = this.getEvent(tran);
        CinRequest req = tran.request();
        byte method = req.getMethod();
        switch (method) {
            case 1:
                if (event == EVENT_UPDATE_CARD) {
                    ((CardBrokerListener) _listener).onUpdateCardFailed(tran, getErrMsg(tran));
                } else if (event == EVENT_DOWNLOAD_AVATAR_THUMB) {
                    // Passing null makes onGetBuddyPortraitResult return at once, so no listener
                    // method runs.
                    onGetBuddyPortraitResult(tran, null);
                } else if (event == EVENT_UPLOAD_PORTRAIT_INDEX) {
                    // Header 21 is the fid set by uploadAvatar; an empty key breaks out of the
                    // switch without notifying the listener.
                    String key = tran.request().getHeader((byte) 21).getString();
                    if (key == null || key.isEmpty()) {
                        break;
                    }

                    ((CardBrokerListener) _listener).onUploadAvatarResult(false, tran, key);
                } else if (event == EVENT_DLETE_AVATAR) {
                    ((CardBrokerListener) _listener).onDeleteAvatarResult(false, tran);
                } else if (event == EVENT_SEEK_CARD) {
                    ((CardBrokerListener) _listener).onSeekCardFailed(tran);
                } else if (event == EVENT_UPDATA_LABEL) {
                    ((CardBrokerListener) _listener).updataLabelFailed(tran);
                } else if (event == 119) {
                    ((CardBrokerListener) _listener).onGetChatIdByBusinessesCardFailed(tran);
                } else if (event == 120) {
                    ((CardBrokerListener) _listener).onGetBusinessesCardFailed(tran);
                }
                break;
            case 2:
                if (event == EVENT_AUTO_MESSAGE) {
                    ((CardBrokerListener) _listener).setAutoMessageFailed(tran);
                } else if (event == EVENT_GET_AUTO_MESSAGE) {
                    ((CardBrokerListener) _listener).getAutoMessageFailed(tran);
                }
                break;
            case 15:
                if (event == EVENT_TAKE_CARD) {
                    // The chat id is taken from request header 2, where takeCard put it.
                    long chatId = getLong(tran.request(), (byte) 2);
                    ((CardBrokerListener) _listener).onGetCardFailed(tran, chatId);
                } else if (event == EVENT_TAKE_MANY_CARD) {
                    ((CardBrokerListener) _listener).onGetManyCardFailed(tran);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseOk(CinTransaction tran, CinResponse resp) {
        int event = this.getEvent(tran);
        CinRequest req = tran.request();
        byte method = req.getMethod();
        switch (method) {
            case 1:
                if (event == EVENT_UPDATE_CARD) {
                    // Response header 21 is passed on as the listener's third argument, next to
                    // the request's own body.
                    long updateTime = getLong(resp, (byte) 21);
                    CinBody body = tran.request().getBody();
                    ((CardBrokerListener) _listener).onUpdateCardOk(tran, body, updateTime);
                } else if (event == EVENT_UPLOAD_PORTRAIT_INDEX) {
                    String key = tran.request().getHeader((byte) 21).getString();
                    if (key == null || key.isEmpty()) {
                        break;
                    }

                    ((CardBrokerListener) _listener).onUploadAvatarResult(true, tran, key);
                } else if (event == EVENT_DOWNLOAD_AVATAR_THUMB) {
                    // Only this branch reads the body of tran.response() instead of the resp
                    // argument.
                    onGetBuddyPortraitResult(tran, tran.response().getBody().getValue());
                } else if (event == EVENT_DLETE_AVATAR) {
                    ((CardBrokerListener) _listener).onDeleteAvatarResult(true, tran);
                } else if (event == EVENT_SEEK_CARD) {
                    ((CardBrokerListener) _listener).onSeekCard(tran);
                } else if (event == EVENT_UPDATA_LABEL) {
                    ((CardBrokerListener) _listener).updataLabel(tran);
                } else if (event == 119) {
                    ((CardBrokerListener) _listener).onGetChatIdByBusinessesCard(tran);
                } else if (event == 120) {
                    ((CardBrokerListener) _listener).onGetBusinessesCard(tran);
                }
                break;
            case 2:
                if (event == EVENT_AUTO_MESSAGE) {
                    ((CardBrokerListener) _listener).setAutoMessageOk(tran);
                } else if (event == EVENT_GET_AUTO_MESSAGE) {
                    ((CardBrokerListener) _listener).getAutoMessageOk(tran);
                }
                break;
            case 15:
                if (event == EVENT_TAKE_CARD) {
                    long lastUpdateTime = getLong(resp, (byte) 21);
                    long chatId = getLong(tran.request(), (byte) 2);
                    // Only the value 1 in response header 19 sets snap; any other value leaves it
                    // false.
                    boolean snap = 1L == getLong(resp, (byte) 19);
                    // A response without a body passes null to the listener instead of failing.
                    byte[] body = resp.getBody() != null ? resp.getBody().getValue() : null;
                    if (body != null) {
                        Trace.T("takecard value" + body);
                    } else {
                        Trace.T("takecard value is null");
                    }
                    // Presence of header 7 in the request, added by takeCard when dormant is true,
                    // tells the listener this was a dormant fetch.
                    boolean dormand = tran.request().containsHeader((byte) 7);
                    ((CardBrokerListener) _listener).onGetCardOk(tran, chatId, lastUpdateTime, snap, body, dormand);
                } else if (event == EVENT_TAKE_MANY_CARD) {
                    // Starting from an empty list means the listener gets an empty list, never
                    // null, when the response has no bodies.
                    List<CinBody> list = new ArrayList<CinBody>();
                    if (resp.getBodys() != null) {
                        list = resp.getBodys();
                    }
                    ((CardBrokerListener) _listener).onGetManyCardOk(tran, list);
                }
                break;

            default:
                break;
        }
    }
}
