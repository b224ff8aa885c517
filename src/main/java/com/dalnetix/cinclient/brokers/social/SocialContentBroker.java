/*
 * Builds the module 98 requests that publish and delete topics, comments and praises, and routes
 * each reply to a SocialContentListener. Every static builder starts from getRequest with module
 * 98 and one event byte, then adds headers and bodies. When a transaction ends, onResponseOk or
 * onRespNotOk switches on that event byte and calls the matching listener method. Most handlers
 * read topic and item ids back from the original request's headers 2 and 22 rather than from the
 * response, so any change to a builder's headers must be mirrored in both handlers. The inherited
 * _listener is cast to SocialContentListener, so it must implement that interface.
 */
package com.dalnetix.cinclient.brokers.social;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.List;

public class SocialContentBroker extends BaseBroker {
	//module code:98

	//--------------------------Function Define(add header)----------------------------//
	public static final byte EVENT_PUBLISH_TOPIC = 0x01;			/* PublishTopic                   |发布主题*/
	/**
	 * Event bytes 0x01 to 0x06 belong to this broker, 0x07 and 0x08 to SocialListBroker and 0x09
	 * and 0x0A to SocialCoverBroker, all under module 98, so a new event here must not reuse any
	 * of those values.
	 */
	public static final byte EVENT_PUBLISH_COMMENT = 0x02;			/* PublishComment                 |评论（parentcmid>0时为回复）*/
	public static final byte EVENT_PUBLISH_PRAISE = 0x03;			/* PublishPraise                  |赞*/
	public static final byte EVENT_DELETE_TOPIC = 0x04;				/* DeleteTopic                    |删除主题*/
	public static final byte EVENT_DELETE_COMMENT = 0x05;			/* DeleteComment                  |删除评论*/
	public static final byte EVENT_DELETE_PRAISE = 0x06;			/* DeletePraise                   |删除赞*/

    /**
     * Each id in event becomes its own header 22, and a null or empty list adds none. The caller's
     * bodies go in first, so the user-list body for types 2 and 3 is always the last body. For
     * example, type 2 with users [5, 7] sends header 10 = 2, then the caller's bodies, then one
     * nested message holding two header 18 entries.
     */
    public static CinRequest publishTopic(List<Long> event, ArrayList<CinBody> bodys, int type, List<Long> users) {	
        CinRequest request=getRequest((byte) 98,EVENT_PUBLISH_TOPIC);

        if (event != null && event.size() > 0) {
            for (Long e:event) {
                addHeader(request,(byte) 22,e.longValue());
            }
        }
        request.addBodys(bodys);
        // Header 10 is only sent for types 0 to 3; any other type is published without a type
        // header.
        if (type >= 0 && type <= 3) {
            addHeader(request,(byte) 10,type);
        }
        // types 2 and 3 carry the target user ids in an extra message body
        if (type == 2 || type == 3)
        {
            CinMessage msg = new CinMessage((byte) 98);
            // users must be non-null whenever type is 2 or 3, because it is iterated with no
            // guard.
            for (Long uid : users) {
                addHeader(msg,(byte) 18,uid.longValue());
            }
            request.addBody(msg.toBytes());
        }

        return request;
    }
    
	/**
	 * Unlike the overload above, this one always writes header 10 with no range check and writes
	 * it before the header 22 entries. It never adds a user-list body.
	 */
	public static CinRequest publishTopic(int type,List<Long> eid,ArrayList<CinBody> bodys){
		CinRequest request=getRequest((byte) 98,EVENT_PUBLISH_TOPIC);
		addHeader(request,(byte) 10,type);
		if (eid!=null&&eid.size()>0){
			for (Long e:eid){
				addHeader(request,(byte) 22,e.longValue());
			}
		}
		request.addBodys(bodys);
		return request;
	}
	
	/**
	 * Header 2 carries the topic and header 18 the user. Header 22 is sent only when parentcmid is
	 * above 0, so 0 or a negative value makes a top-level comment, and a positive value makes a
	 * reply. The text goes in a single body from SocialBodyUtil.getTextBody.
	 */
	public static CinRequest publishComment(long tpid,long parentcmid,long uid, String content){
		CinRequest request=getRequest((byte) 98,EVENT_PUBLISH_COMMENT);
		addHeader(request,(byte) 2,tpid);
		if (parentcmid>0) addHeader(request,(byte) 22,parentcmid);
		addHeader(request,(byte) 18,uid);
		request.addBody(SocialBodyUtil.getTextBody(content));
		return request;
	}

	/**
	 * Only header 2 is sent; both handlers read it back as the topic id for the listener.
	 */
	public static CinRequest publishPraise(long tpid){
		CinRequest request=getRequest((byte) 98,EVENT_PUBLISH_PRAISE);
		addHeader(request,(byte) 2,tpid);
		return request;
	}

	public static CinRequest deleteTopic(long tpid){
		CinRequest request=getRequest((byte) 98,EVENT_DELETE_TOPIC);
		addHeader(request,(byte) 2,tpid);
		return request;
	}

	/**
	 * Header 22 here holds the comment id; both handlers read it back as id for the listener.
	 */
	public static CinRequest deleteComment(long tpid,long cmid){
		CinRequest request=getRequest((byte) 98,EVENT_DELETE_COMMENT);
		addHeader(request,(byte) 2,tpid);
		addHeader(request,(byte) 22, cmid);
		return request;
	}

	/**
	 * Same layout as deleteComment, with the praise id in header 22.
	 */
	public static CinRequest deletePraise(long tpid,long pid){
		CinRequest request=getRequest((byte) 98,EVENT_DELETE_PRAISE);
		addHeader(request,(byte) 2,tpid);
		addHeader(request,(byte) 22, pid);
		return request;
	}

	//--------------------------Function Impl----------------------------//
	@Override
	public void onRespNotOk(byte errorcode, CinTransaction transaction) {
		// tpid and id stay 0 unless the branch for the event reads them; an event outside these
		// six cases falls through the switch with no callback. errorcode is not passed on to the
		// listener.
		long tpid=0;
		long id=0;
		switch (getEvent(transaction))
		{
            case EVENT_PUBLISH_TOPIC:
                ((SocialContentListener)_listener).onPublishTopicFailed(transaction);
                break;
            case EVENT_PUBLISH_COMMENT:
                tpid=getLong(transaction.request(),(byte) 2);
                ((SocialContentListener)_listener).onPublishCommentFailed(tpid,transaction);
                break;
            case EVENT_PUBLISH_PRAISE:
                tpid=getLong(transaction.request(),(byte) 2);
                ((SocialContentListener)_listener).onPublicPraiseFailed(tpid,transaction);
                break;
            case EVENT_DELETE_TOPIC:
                tpid=getLong(transaction.request(),(byte) 2);
                ((SocialContentListener)_listener).onDeleteTopicFailed(tpid,transaction);
                break;
            case EVENT_DELETE_COMMENT:
                tpid=getLong(transaction.request(),(byte) 2);
                id=getLong(transaction.request(),(byte) 22);
                ((SocialContentListener)_listener).onDeleteCommentFailed(tpid,id,transaction);
                break;
            case EVENT_DELETE_PRAISE:
                tpid=getLong(transaction.request(),(byte) 2);
                id=getLong(transaction.request(),(byte) 22);
                ((SocialContentListener)_listener).onDeletePraiseFailed(tpid,id,transaction);
                break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse response) {
		// For a new topic, comment or praise, the new item's id comes from response header 18, the
		// time from header 6 and the version from header 21. The topic id of comments and praises
		// comes from the request's header 2.
		long tpid=0;
		long time=0;
		long id=0;
		long version=0;
		switch (getEvent(transaction))
		{
            case EVENT_PUBLISH_TOPIC:
                tpid=getLong(response,(byte) 18);
                time=getLong(response,(byte) 6);
                version=getLong(response,(byte) 21);
                ((SocialContentListener)_listener).onPublishOk(tpid,time,version,transaction.getStateObject());
                break;
            case EVENT_PUBLISH_COMMENT:
                tpid=getLong(transaction.request(),(byte) 2);
                id=getLong(response,(byte) 18);
                time=getLong(response,(byte) 6);
				version=getLong(response,(byte) 21);
                ((SocialContentListener)_listener).onCommentOk(tpid,id,time,version,transaction);
                break;
            case EVENT_PUBLISH_PRAISE:
                id=getLong(response,(byte) 18);
                time=getLong(response,(byte) 6);
				tpid=getLong(transaction.request(),(byte) 2);
				version=getLong(response,(byte) 21);
                ((SocialContentListener)_listener).onPraiseOk(id,tpid,time,version,transaction);
                break;
            case EVENT_DELETE_TOPIC:
                tpid=getLong(transaction.request(),(byte) 2);
                ((SocialContentListener)_listener).onDeleteTopicOk(tpid);
                break;
            case EVENT_DELETE_COMMENT:
                // Both ids come from the request; only the new topic version (header 21) comes
                // from the response.
                tpid=getLong(transaction.request(),(byte) 2);
                id=getLong(transaction.request(),(byte) 22);
				version=getLong(response,(byte) 21);
                ((SocialContentListener)_listener).onDeleteCommentOk(tpid,id,version);
                break;
            case EVENT_DELETE_PRAISE:
                tpid=getLong(transaction.request(),(byte) 2);
                id=getLong(transaction.request(),(byte) 22);
				version=getLong(response,(byte) 21);
                ((SocialContentListener)_listener).onDeletePraiseOk(tpid,id,version);
                break;
		}
	}

	//--------------------------Response Callback Interface----------------------------//
	public interface SocialContentListener extends BaseBrokerListener {
		/**
		 * topicversion is response header 21 in every callback that has it. tpid is request header
		 * 2, except in onPublishOk, where it is response header 18.
		 */
		void onPublishOk(long tpid,long time,long topicversion,Object state);
		void onCommentOk(long tpid,long cmid,long time,long topicversion,CinTransaction transaction);
		void onPraiseOk(long pid,long tpid,long time,long topicversion,CinTransaction transaction);
		void onDeleteTopicOk(long tpid);
		void onDeleteCommentOk(long tpid,long pcmid,long topicversion);
		void onDeletePraiseOk(long tpid,long pid,long topicversion);

		/**
		 * Each failure callback gets the same ids the matching success path reads from the
		 * request, plus the transaction for inspection or retry.
		 */
		void onPublishTopicFailed(CinTransaction transaction);
		void onPublishCommentFailed(long tpid,CinTransaction transaction);
		void onPublicPraiseFailed(long tpid,CinTransaction transaction);
		void onDeleteTopicFailed(long tpid,CinTransaction transaction);
		void onDeleteCommentFailed(long tpid,long cmid,CinTransaction transaction);
		void onDeletePraiseFailed(long tpid,long pid,CinTransaction transaction);
	}
}
