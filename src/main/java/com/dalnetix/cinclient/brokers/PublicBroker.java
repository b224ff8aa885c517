/*
 * Builds method-30 requests for public-account operations and turns their outcomes into calls on a
 * PublicBrokerListener. Each static builder tags its request with an event code and numbered
 * headers. When the transaction ends, onResponseOk or onRespNotOk reads that event back with
 * getEvent and switches on it, ignoring any transaction whose request method is not 30. Success
 * cases mostly rebuild their context (public id, key, paging values) from the request's own
 * headers and parse entities from the response bodies, either through BuildPublic and BuildPublics
 * or through inline loops. The inherited _listener is cast to PublicBrokerListener on every
 * callback, so the broker must hold a listener of that type. The latest-image-text success path
 * also queues thumbnail downloads through the core dispatcher's data transfer worker.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.MessageParseUtil;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.InstitutionEntity;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.cinclient.entity.PublicMenuEntity;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.model.chat.MessageImageText;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 公共账号处理
 */
public class PublicBroker extends BaseBroker
{
    /**
     * Keyword search event. Its success path is shared with EVENT_PUBLIC_SEARCH_ACCURATE and reads
     * the key, the paging values and a nested body list.
     */
    public static final byte EVENT_PUBLIC_SEARCH = 4;

    /**
     * Paged listing event. Unlike the other list events, its response carries one institution
     * record per top-level body, which BuildPublics parses.
     */
    public static final byte EVENT_PUBLIC_GET_ALL = 1;

    /** 获得关注的公共账号 */
    public static final byte EVENT_PUBLIC_GET_FOCUS = 2;

    /** 获得公共账号的菜单 */
    public static final byte EVENT_PUBLIC_GET_MENU = 3;

    /**
     * Exact-search event, sent through the requestPublicSearch overload that takes an event code.
     * On success it is handled exactly like EVENT_PUBLIC_SEARCH.
     */
    public static final byte EVENT_PUBLIC_SEARCH_ACCURATE = 18;

    /** 关注或取消关注公共账号 */
    public static final byte EVENT_PUBLIC_SET_FOCUS = 5;

    /** 设置是否接收某个号码号码的消息 */
    public static final byte EVENT_PUBLIC_SET_RECEIVE = 6;

    /** 发送公共账号菜单消息 */
    public static final byte EVENT_PUBLIC_MENU_MSG = 7;

    /** 公共账号PPMessage卡片 */
    public static final byte EVENT_PUBLIC_CARD_INFO = 8;

    /**
     * Recommended-accounts event. The response header 22 gives the start value for the next page.
     */
    public static final byte EVENT_PUBLIC_GET_RECOMMENDED_ACCOUNT = 16;

    /**
     * Event that fetches a public account's latest image-text items; on success their missing
     * thumbnails are queued for download.
     */
    public static final byte EVENT_PUBLIC_GET_LAST_IMAGE_TEXT = 17;

    /** 举报公共账号 */
    public static final byte EVENT_PUBLIC_REPORT = 33;

    /**
     * Recovers the target from the original request (public id in header 2, or a key) so each
     * failure callback can name what failed. For most events, getErrMsg supplies the reason.
     */
    @Override
    public void onRespNotOk(byte version, CinTransaction transaction)
    {
        int event = getEvent(transaction);
        
        // Only method-30 transactions are dispatched, which is the method every builder in this
        // class uses; other transactions fall through with no callback.
        if(transaction.request().getMethod() == 30){
            switch (event)
            {
                case EVENT_PUBLIC_SEARCH:
                {
                    // Header 19 holds the search key that requestPublicSearch set.
                    String key = transaction.request().getHeader((byte) 19).getString();
                    ((PublicBrokerListener)_listener).onPublicSearchFailed(key, getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_GET_ALL:
                {
                    ((PublicBrokerListener)_listener).onPublicGetAllFailed(getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_GET_FOCUS:
                {
                    ((PublicBrokerListener)_listener).onPublicGetFocusFailed(getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_GET_MENU:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    ((PublicBrokerListener)_listener).onPublicGetMenuFailed(publicId, getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_SET_FOCUS:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    ((PublicBrokerListener)_listener).onPublicSetFocusFailed(publicId, getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_SET_RECEIVE:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    ((PublicBrokerListener)_listener).onPublicSetReceiveFailed(publicId, getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_MENU_MSG:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    // For a menu-message request, header 18 is the menu key string, not a count as
                    // it is in the list requests.
                    String key = transaction.request().getHeader((byte) 18).getString();
                    ((PublicBrokerListener)_listener).onSendPublicMenuMsgFailed(publicId, key, getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_CARD_INFO:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    ((PublicBrokerListener)_listener).onPublicCardInfoFailed(publicId, getErrMsg(transaction));
                    break;
                }
                case EVENT_PUBLIC_GET_RECOMMENDED_ACCOUNT:
                {
                    // The reason comes from response header 19 rather than getErrMsg. It stays
                    // null when the transaction has no response or the header is absent.
                    String errmsg = null; 
                    if(transaction.response() != null
                            && transaction.response().getHeader((byte) 19) != null){
                        errmsg = transaction.response().getHeader((byte) 19).getString();
                    }
                    
                    ((PublicBrokerListener)_listener).onPublicGetRecommendListFailed(errmsg);
                    break;
                }
                case EVENT_PUBLIC_GET_LAST_IMAGE_TEXT:
                {
                    String errmsg = null;
                    
                    if(transaction.response() != null
                            && transaction.response().getHeader((byte) 19) != null){
                        errmsg = transaction.response().getHeader((byte) 19).getString();
                    }
                    
                    ((PublicBrokerListener)_listener).onPublicGetLastImageTextFailed(errmsg);
                    break;
                }
                case EVENT_PUBLIC_REPORT:
                {
                    // A report failure carries only the public id; no error text is passed to the
                    // listener.
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    ((PublicBrokerListener)_listener).onPublicReportFailed(publicId);
                    break;
                }
            };
        }
    }

    /**
     * Parses a successful method-30 response according to the event stored in the request and
     * calls the matching listener method. Several cases re-read paging and key values from the
     * request, so those headers must have been set by the matching builder.
     */
    @Override
    public void onResponseOk(CinTransaction transaction, CinResponse response)
    {
        int event = getEvent(transaction);
        
        if(transaction.request().getMethod() == 30){
            switch (event)
            {
                case EVENT_PUBLIC_SEARCH:
                case EVENT_PUBLIC_SEARCH_ACCURATE:
                {
                    // Start defaults to 0 when the server omits header 22, which is the same
                    // header number the request uses for its own start.
                    long start = 0;

                    if (response.getHeader((byte) 22) != null)
                    {
                        start = response.getHeader((byte) 22).getInt64();
                    }

                    ArrayList<PublicEntity> list = BuildPublic(response);

                    // The values named userId and limit here are read from request headers 22 and
                    // 18, which requestPublicSearch fills with start and count. They are passed
                    // together with the key and the start value from the response.
                    long userId = transaction.request().getHeader((byte) 22).getInt64();
                    long limit = transaction.request().getHeader((byte) 18).getInt64();
                    String key = transaction.request().getHeader((byte) 19).getString();
                    ((PublicBrokerListener) _listener).onPublicSearchOk(key, userId, limit, start, list);
                    break;
                }
                case EVENT_PUBLIC_GET_ALL:
                {
                    long start = 0;

                    if (response.getHeader((byte) 22) != null)
                    {
                        start = response.getHeader((byte) 22).getInt64();
                    }
                    // GET_ALL bodies are flat institution records, so this case uses BuildPublics
                    // instead of BuildPublic.
                    ArrayList<PublicEntity> list = BuildPublics(response);

                    // Reads the same request headers as the search case. Both requestPublicGetAll
                    // overloads set headers 22 and 18.
                    long userId = transaction.request().getHeader((byte) 22).getInt64();
                    long limit = transaction.request().getHeader((byte) 18).getInt64();
                    ((PublicBrokerListener) _listener).onPublicGetAllOk(userId, limit, start, list);
                    break;
                }
                case EVENT_PUBLIC_GET_FOCUS:
                {
                    ArrayList<PublicEntity> list = BuildPublic(response);

                    ((PublicBrokerListener) _listener).onPublicGetFocusOk(list);
                    break;
                }
                case EVENT_PUBLIC_GET_MENU:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();

                    // When the response has no body, the list stays empty and image stays null.
                    ArrayList<PublicMenuEntity> list = new ArrayList<PublicMenuEntity>();
                    byte[] image = null;
                    if (response.getBody() != null)
                    {
                        // The raw body bytes are passed on as the image argument. The same body is
                        // also parsed as a message whose own bodies each hold one menu entry.
                        image = response.getBody().getValue();
                        CinMessage msg = CinHelper.parseMsgFromBody(response.getBody());
                        for (CinBody body : msg.getBodys())
                        {
                            // Reassigning msg does not disturb the loop, because its iterator was
                            // taken from the outer message's body list before the first pass.
                            msg = CinHelper.parseMsgFromBody(body);
                            PublicMenuEntity entity = new PublicMenuEntity();
                            entity.parseFromMsg(msg);
                            list.add(entity);
                        }
                    }
                    ((PublicBrokerListener) _listener).onPublicGetMenuOk(publicId, list, image);
                    break;
                }
                case EVENT_PUBLIC_SET_FOCUS:
                {
                    // Here the public id comes from response header 2, whereas the other cases
                    // read it from the request.
                    long publicId = response.getHeader((byte) 2).getInt64();
                    // requestPublicSetFocus writes 1 for follow and 0 for unfollow, so a value of
                    // 1 maps back to true.
                    boolean isFocus = transaction.request().getHeader((byte) 10).getInt64() == 1;
                    // Header 9 is a count that defaults to 0 when absent. It is narrowed to int
                    // for the listener, so a value beyond the int range wraps.
                    long count = 0;
                    if (response.getHeader((byte) 9) != null)
                    {
                        count = response.getHeader((byte) 9).getInt64();
                    }
                    ((PublicBrokerListener) _listener).onPublicSetFocusOk(publicId, isFocus, (int) count);
                    break;
                }
                case EVENT_PUBLIC_SET_RECEIVE:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    // The encoding is inverted: requestPublicSetReceive writes 0 for receive and 1
                    // for block, so a header 19 of 0 gives isReceive true.
                    boolean isReceive = transaction.request().getHeader((byte) 19).getInt64() == 0;

                    ((PublicBrokerListener) _listener).onPublicSetReceiveOk(publicId, isReceive);
                    break;
                }
                case EVENT_PUBLIC_MENU_MSG:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    String key = transaction.request().getHeader((byte) 18).getString();

                    ((PublicBrokerListener) _listener).onSendPublicMenuMsgOk(publicId,key);
                    break;
                }
                case EVENT_PUBLIC_CARD_INFO:
                {
                    // Header 9 in the card message selects InstitutionEntity over a plain
                    // PublicEntity. A null message gets the plain entity.
                    CinMessage msg = CinHelper.parseMsgFromBody(response.getBody());
                    PublicEntity entity = null;
                    if (msg != null && msg.containsHeader((byte) 9))
                    {
                        entity = new InstitutionEntity();
                    }
                    else
                    {
                        entity = new PublicEntity();
                    }

                    // The entity is filled only when the response has a body; otherwise the
                    // listener receives an unfilled entity of the chosen type.
                    if (response.getBody() != null)
                    {
                        entity.parseFromMsg(msg);
                    }

                    ((PublicBrokerListener) _listener).onPublicCardInfoOk(entity);
                    break;
                }
                case EVENT_PUBLIC_GET_RECOMMENDED_ACCOUNT:
                {
                    // Start defaults to 0. Header 22 is narrowed to int because the listener takes
                    // an int next-start value.
                    int start = 0;
                    if(response.containsHeader((byte) 22)){
                        start = (int) response.getHeader((byte) 22).getInt64();
                    }
                    
                    ArrayList<PublicEntity> recommendAccountList = BuildPublic(response);
                    ((PublicBrokerListener) _listener).onPublicGetRecommendListOK(start, recommendAccountList);
                    break;
                }
                case EVENT_PUBLIC_GET_LAST_IMAGE_TEXT:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    
                    // Each top-level body is one image-text item. Every field is reset on each
                    // pass, so a header missing from one item never carries over the previous
                    // item's value.
                    ArrayList<ImageTextEntity> etcEntities = new ArrayList<ImageTextEntity>();
                    String title;
                    String imageId;
                    String messageId;
                    String url;
                    String description;
                    long model;
                    long orderId;
                    long imagetextType;
                    long date;
                    long imageSize;
                    
                    for(CinBody body : response.getBodys()){
                        CinMessage etcMessage =  CinHelper.parseMsgFromBody(body);
                        
                        title = null;
                        if (etcMessage.containsHeader((byte) 1))
                        {
                            title = etcMessage.getHeader((byte) 1).getString();
                        }

                        imageId = null;
                        if (etcMessage.containsHeader((byte) 2))
                        {
                            imageId = etcMessage.getHeader((byte) 2).getString();
                        }

                        imageSize = 0;
                        if (etcMessage.containsHeader((byte) 3))
                        {
                            imageSize = etcMessage.getHeader((byte) 3).getInt64();
                        }

                        date = 0;
                        if (etcMessage.containsHeader((byte) 4))
                        {
                            date = etcMessage.getHeader((byte) 4).getInt64();
                        }

                        orderId = 0;
                        if (etcMessage.containsHeader((byte) 6))
                        {
                            orderId = etcMessage.getHeader((byte) 6).getInt64();
                        }

                        model = 0;
                        if (etcMessage.containsHeader((byte) 7))
                        {
                            model = etcMessage.getHeader((byte) 7).getInt64();
                        }

                        imagetextType = 0;
                        if (etcMessage.containsHeader((byte) 8))
                        {
                            imagetextType = etcMessage.getHeader((byte) 8).getInt64();
                        }

                        messageId = null;
                        if (etcMessage.containsHeader((byte) 16))
                        {
                            messageId = etcMessage.getHeader((byte) 16).getString();
                        }
                        
                        // Header 16 is preferred for the message id; header 11 is used only when
                        // 16 is absent.
                        if(messageId == null && etcMessage.containsHeader((byte) 11)){
                        	messageId = etcMessage.getHeader((byte) 11).getString();
                        }

                        description = null;
                        url = null;
                        // Nested bodies hold text parts. A part with header 1 sets the
                        // description, and a later such part overwrites it. A part with header 2
                        // sets the url only while it is still null, so the first one wins. A part
                        // carrying both headers counts as a description only. For example, parts
                        // [url A, url B, desc X, desc Y] give url A and description Y.
                        ArrayList<CinBody> bodys = etcMessage.getBodys();
                        if (bodys != null && bodys.size() > 0)
                        {
                            CinMessage bodyMsg;
                            for (CinBody newbody : bodys)
                            {
                                bodyMsg = CinHelper.parseMsgFromBody(newbody);
                                if (bodyMsg.containsHeader((byte) 1))
                                {
                                    description = bodyMsg.getBody().getString();
                                }
                                else if (bodyMsg.containsHeader((byte) 2) && url == null)
                                {
                                    url = bodyMsg.getBody().getString();
                                }
                            }
                        }

                        ImageTextEntity information = new ImageTextEntity();
                        information.setTitle(title);
                        information.setImageId(imageId);
                        information.setImageSize(imageSize);
                        information.setDate(date);
                        information.setDescription(description);
                        information.setOrderId(orderId);
                        information.setModel(model);
                        information.setImagetextType(imagetextType);
                        information.setMessageId(messageId);
                        information.setUrl(url);
                        // The image path stays null unless an image id exists, in which case it
                        // becomes the default thumbnail path for that id.
                        information.setImagePath(null);
                        if (imageId != null)
                        {
                            information.setImagePath(MessageImageText.getDefaultThumbPath(imageId));
                        }
                        etcEntities.add(information);
                    }
                    
                    // Sorting happens before the callback and before downloads are queued, so the
                    // index i handed to the download worker is the item's position in the sorted
                    // list.
                    Collections.sort(etcEntities, MessageParseUtil.imageTextComparator);
                    ((PublicBrokerListener) _listener).onPublicGetLastImageTextOK(etcEntities);
                    
                    if (etcEntities.size() > 0) {
                        // A single MessageImageText is created lazily for the first item without a
                        // ready thumbnail and reused for every later download. Its message id is
                        // the public id as a string. Nothing is queued when every thumbnail is
                        // ready.
                        MessageImageText imageText = null;
                        for (int i = 0; i < etcEntities.size(); i++) {
                            if (!etcEntities.get(i).isThumbReady()) {
                                if(imageText == null){
                                    imageText = new MessageImageText();
                                    imageText.setMessageId(String.valueOf(publicId));
                                    imageText.setList(etcEntities);
                                }
                                // The last argument is the item's index in the sorted list, which
                                // tells the worker which entry of the shared list to fetch.
                                CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                        .appendMessageImageTextToDownload(String.valueOf(publicId), imageText, 1, i);
                            }
                        }
                    }
                    break;
                }
                case EVENT_PUBLIC_REPORT:
                {
                    long publicId = transaction.request().getHeader((byte) 2).getInt64();
                    ((PublicBrokerListener)_listener).onPublicReportOK(publicId);
                    break;
                }
            }
        }
    }

    /**
     * Parses the single response body as a message whose own bodies each describe one public
     * account, and returns an empty list when the response has no body. Reassigning msgBody inside
     * the loop leaves the iteration over the outer message's bodies intact.
     */
    private ArrayList<PublicEntity> BuildPublic(CinMessage response)
    {
        ArrayList<PublicEntity> list = new ArrayList<PublicEntity>();

        if (response.getBody() != null)
        {
            CinMessage msgBody = CinHelper.parseMsgFromBody(response.getBody());
            for (CinBody body : msgBody.getBodys())
            {
                msgBody = CinHelper.parseMsgFromBody(body);
                PublicEntity entity = new PublicEntity();
                entity.parseFromMsg(msgBody);
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Parses each top-level response body directly as an InstitutionEntity, a PublicEntity
     * subtype, keeping body order. Returns an empty list when there are no bodies.
     */
    private ArrayList<PublicEntity> BuildPublics(CinMessage response)
    {
        ArrayList<PublicEntity> list = new ArrayList<PublicEntity>();

        if (response.getBodys() != null && response.getBodys().size() > 0)
        {
            for (CinBody body : response.getBodys())
            {
                InstitutionEntity entity = new InstitutionEntity();
                CinMessage etcMsg = CinHelper.parseMsgFromBody(body);
                entity.parseFromMsg(etcMsg);
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Callbacks for every public-account event, one success and one failure method per event kind.
     * The broker casts its listener to this type, so the registered listener must implement it.
     */
    public interface PublicBrokerListener extends BaseBrokerListener
    {
        void onPublicSearchOk(String key, long start, long count, long total, ArrayList<PublicEntity> list);

        void onPublicSearchFailed(String key, String resaon);

        void onPublicGetAllOk(long start, long count, long total, ArrayList<PublicEntity> list);

        void onPublicGetAllFailed(String resaon);

        void onPublicGetFocusOk(ArrayList<PublicEntity> list);

        void onPublicGetFocusFailed(String resaon);

        void onPublicGetMenuOk(long publicId, ArrayList<PublicMenuEntity> ok, byte[] menuImageId);

        void onPublicGetMenuFailed(long publicId, String reason);

        void onPublicSetFocusOk(long publicId, boolean isFocus, int count2);

        void onPublicSetFocusFailed(long publicId, String reason);

        void onPublicSetReceiveOk(long publicId, boolean isReceive);

        void onPublicSetReceiveFailed(long publicId, String reason);

        void onSendPublicMenuMsgOk(long publicId, String key);

        void onSendPublicMenuMsgFailed(long publicId, String key,String reason);

        void onPublicCardInfoOk(PublicEntity entity);

        void onPublicCardInfoFailed(long publicId, String reason);
        
        void onPublicGetRecommendListOK(int nextStart, ArrayList<PublicEntity> recommendList);
        
        void onPublicGetRecommendListFailed(String reason);

        void onPublicGetLastImageTextOK(ArrayList<ImageTextEntity> etcEntities);
        
        void onPublicGetLastImageTextFailed(String result);
        
        void onPublicReportOK(long publicId);
        
        void onPublicReportFailed(long publicId);
    }

    /**
     * Every builder below uses method 30 with an event code that both handlers switch on. Header 1
     * always holds the user id, and header 32, when added, holds the channel id from
     * UserAccountDAO.
     */
    public static CinRequest requestPublicRecommendList(long userId)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_GET_RECOMMENDED_ACCOUNT);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 32, UserAccountDAO.getChannelID());
        return request;
    }

    public static CinRequest requestPublicSearch(long userId, long publicId, long start, long count, String key)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_SEARCH);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        addHeader(request, (byte) 18, count);
        addHeader(request, (byte) 22, start);
        addHeader(request, (byte) 19, key);
        addHeader(request, (byte) 32, UserAccountDAO.getChannelID());
        return request;
    }

    /**
     * Takes the same headers as the overload above but lets the caller choose the event, for
     * example EVENT_PUBLIC_SEARCH_ACCURATE, which the success handler treats like a plain search.
     */
    public static CinRequest requestPublicSearch(long userId, long publicId, long start, long count, String key,
            int event)
    {
        CinRequest request = getRequest((byte) 30, event);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        addHeader(request, (byte) 18, count);
        addHeader(request, (byte) 22, start);
        addHeader(request, (byte) 19, key);
        addHeader(request, (byte) 32, UserAccountDAO.getChannelID());
        return request;
    }

    public static CinRequest requestPublicGetAll(long userId, long publicId, long start, long count)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_GET_ALL);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        addHeader(request, (byte) 18, count);
        addHeader(request, (byte) 22, start);
        addHeader(request, (byte) 32, UserAccountDAO.getChannelID());
        return request;
    }

    /**
     * This variant sends no public id header. The caller's channelId goes in header 7, in addition
     * to the account channel in header 32.
     */
    public static CinRequest requestPublicGetAll(long userId, long start, long count, int channelId)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_GET_ALL);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 18, count);
        addHeader(request, (byte) 22, start);
        addHeader(request, (byte) 7, channelId);
        addHeader(request, (byte) 32, UserAccountDAO.getChannelID());
        return request;
    }

    /**
     * Sends only the user id; the response carries a nested list that BuildPublic parses.
     */
    public static CinRequest requestPublicGetFocus(long userId)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_GET_FOCUS);
        addHeader(request, (byte) 1, userId);
        return request;
    }

    public static CinRequest requestPublicGetMenu(long userId, long publoicId)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_GET_MENU);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publoicId);
        return request;
    }

    public static CinRequest requestPublicSetFocus(long userId, long publicId, boolean isFocus)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_SET_FOCUS);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        // Follow is encoded as 1 and unfollow as 0 in header 10, and onResponseOk decodes it the
        // same way.
        addHeader(request, (byte) 10, isFocus ? 1L : 0L);
        addHeader(request, (byte) 32, UserAccountDAO.getChannelID());
        return request;
    }

    public static CinRequest requestPublicSetReceive(long userId, long publicId, boolean isReceive)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_SET_RECEIVE);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        // Receiving is encoded as 0 and blocking as 1; onResponseOk reverses this mapping.
        addHeader(request, (byte) 19, isReceive ? 0L : 1L);
        return request;
    }

    public static CinRequest requestSendPublicMenuMsg(long userId, long publicId, String key)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_MENU_MSG);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        // Header 18 carries the menu key string, which both handlers read back to name the menu
        // message.
        addHeader(request, (byte) 18, key);
        return request;
    }

    public static CinRequest requestPublicCardInfo(long userId, long publicId)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_CARD_INFO);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        return request;
    }
    
    public static CinRequest requestPublicGetLastImageText(long userId, long publicId)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_GET_LAST_IMAGE_TEXT);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        return request;
    }
    
    public static CinRequest requestPublicReport(long userId, long publicId, int reportType)
    {
        CinRequest request = getRequest((byte) 30, EVENT_PUBLIC_REPORT);
        addHeader(request, (byte) 1, userId);
        addHeader(request, (byte) 2, publicId);
        // The report type goes in header 18 as an int.
        addHeader(request, (byte) 18, reportType);
        return request;
    }

}
