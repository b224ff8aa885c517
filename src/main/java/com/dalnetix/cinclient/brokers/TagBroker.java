/*
 * Builds tag requests (list, create, delete, rename and per-member operations) with method 1 and
 * events 65 to 69, plus a method-10 notice for other clients. Outcomes go to a TagBrokerListener.
 * The response handlers act only on method-1 transactions and switch on the event. Results are
 * mostly rebuilt from the request that was sent; the response supplies only the tag list, the new
 * tag id and extra operation bodies. onNotAvailable forwards only for create and rename, and
 * unknown events reach default and are dropped.
 */
package com.dalnetix.cinclient.brokers;

import android.text.TextUtils;
import android.util.Log;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.TagOperate;

import java.util.ArrayList;
import java.util.List;

public class TagBroker extends BaseBroker
{

	/**
	 * This event is used with method 10. All three handlers act only on method 1, so the notice's
	 * outcome never reaches the listener.
	 */
	public static final int	EVENT_NOTIFY_OTHER_CLIENT	= 0x10;

	public interface TagBrokerListener extends BaseBrokerListener
	{

		/**
		 * 获取标签列表成功
		 */
		void onGetTagListOk(List<RCSTag> rcsTags);

		/**
		 * 获取标签列表失败
		 */

		void onGetTagListFailed(List<RCSTag> rcsTags);

		/**
		 * 创建标签成功
		 */

		void onCreateTagOK(long tagId, String tagName, List<Long> MembersIds);

		/**
		 * 删除标签
		 */
		void onDeleteTagOK(long tagId);

		/**
		 * 删除标签失败
		 */
		void onDeleteTagFailed(String msg, CinTransaction trans);

		/**
		 * 操作标签失败
		 */
		void onOperateTagFailed(String msg, CinTransaction trans);

		void onModifyTagNameOK(long tagId, String tagName);

		void onMedifyTagNameFailed(String msg, CinTransaction trans);

		void onCreateTagFailed(String msg, CinTransaction trans);

		/**
		 * 按好友操作标签
		 */

		void onOperateTagOK(List<TagOperate> addTags, List<TagOperate> delTags);

		void onNotAvailable(CinTransaction trans);

	}

	/**
	 * 操作标签
	 */
	public static CinBody buildOperationBody(long tagId, long memberId,
			Byte operation, String tagName)
	{
		CinMessage body = new CinMessage((byte) 1);
		// Header 1 is written only for a positive tag id, and header 4 only for a non-null,
		// non-empty name. A zero or negative id, or an empty name, leaves that header out.
		if (tagId > 0)
		{
			body.addHeader(new CinHeader((byte) 1, tagId));
		}
		body.addHeader(new CinHeader((byte) 2, memberId));
		// operation is unboxed here, so it must not be null.
		body.addHeader(new CinHeader((byte) 3, operation.byteValue()));
		if (!TextUtils.isEmpty(tagName))
		{
			body.addHeader(new CinHeader((byte) 4, tagName));
		}

		return new CinBody(body.toBytes());
	}

	/**
	 * 获取标签列表
	 */
	public static CinRequest getTagList(long from)
	{
		CinRequest req = BaseBroker
				.getRequest((byte) 1, 65L);

		// Header 1 carries the caller's id here and in every other factory of this class.
		addHeader(req, (byte) 1, from);
		return req;

	}

	/**
	 * 创建标签
	 * 
	 * @param tagName
	 * @param from
	 */
	public static CinRequest createTag(String tagName, long from,
			ArrayList<Long> ids)
	{
		CinRequest req = BaseBroker.getRequest((byte) 1,
				66L);

		addHeader(req, (byte) 23, tagName);
		// Each member id becomes its own header 18. onCreateTagOK later rebuilds the member list
		// from these same request headers, in the same order.
		for (Long id : ids)
		{
			addHeader(req, (byte) 18, id.longValue());
		}
		addHeader(req, (byte) 1, from);

		return req;
	}

	/**
	 * 删除标签
	 * 
	 * @param tagId
	 * @param from
	 */
	public static CinRequest deleteTag(long tagId, long from)
	{
		CinRequest req = BaseBroker.getRequest((byte) 1,
				67L);

		addHeader(req, (byte) 18, tagId);
		addHeader(req, (byte) 1, from);

		return req;
	}

	/**
	 * 修改标签的名字
	 * 
	 * @param tagName
	 * @param tagId
	 * @param from
	 */
	public static CinRequest modifyTagName(String tagName, long tagId, long from)
	{
		CinRequest req = BaseBroker.getRequest((byte) 1,
				68L);

		addHeader(req, (byte) 23, tagName);
		addHeader(req, (byte) 18, tagId);
		addHeader(req, (byte) 1, from);

		return req;
	}

	/**
	 * 操作标签
	 * 
	 * @param from
	 * @param buddys
	 */
	public static CinRequest operateTagUser(long from,
			List<TagOperate> buddys)
	{
		CinRequest req = BaseBroker.getRequest((byte) 1,
				69L);
		addHeader(req, (byte) 1, from);
		// One body is added per TagOperate, in list order. onResponseOk re-reads these bodies from
		// the request to split them into added and removed entries.
		for (TagOperate buddy : buddys)
		{
			long to = buddy.getUserId();
			// getOperate is narrowed to a byte, so only values from -128 to 127 pass through
			// unchanged.
			byte op = (byte) buddy.getOperate();
			String tagName = buddy.getTagName();
			CinBody body = buildOperationBody(buddy.getTagId(), to, op, tagName);
			req.addBody(body);
		}
		return req;
	}
	
	/**
	 * 通知其他客户端标签变化
	 * @param to
	 * @param from
	 * @param tagId
	 * @param operate
	 * @return
	 */
	public static CinRequest notifyOtherClient(long to, long from, long tagId,
			int operate)
	{
		CinRequest req = BaseBroker.getRequest((byte) 10, EVENT_NOTIFY_OTHER_CLIENT);
		addHeader(req, (byte) 2, to);
		addHeader(req, (byte) 1, from);
		addHeader(req, (byte) 18, tagId);
		addHeader(req, (byte) 19, operate);

		return req;
	}

	@Override
	public void onNotAvailable(CinTransaction trans)
	{
		TagBrokerListener listener = (TagBrokerListener) _listener;
		int event = getEvent(trans);
		// 仅创建标签和修改标签名时通知
		if (trans.request().getMethod() == 1 && (event == 66 || event == 68))
		{
			listener.onNotAvailable(trans);
		}
	}

	@Override
	public void onRespNotOk(byte status, CinTransaction trans)
	{
		TagBrokerListener listener = (TagBrokerListener) _listener;
		int event = getEvent(trans);
		byte method = trans.request().getMethod();
		String errMsg = getErrMsg(trans);
		Log.d("debug", (errMsg == null) ? "null" : errMsg);
		// For methods other than 1 the error text is only logged, and no listener call is made.
		if (method == 1)
			switch (event)
			{
				// A failure to fetch the list is logged and reported through onGetTagListFailed
				// with an empty list.
				case 65: // 获取标签列表
					String listErrMsg = getErrMsg(trans);
					Log.d("debug", (listErrMsg == null) ? "null" : listErrMsg);
					listener.onGetTagListFailed(new ArrayList<RCSTag>());
					break;
				case 67: // 删除标签
					listener.onDeleteTagFailed(errMsg, trans);
					break;
				case 69: // 操作标签
					listener.onOperateTagFailed(errMsg, trans);
					break;
				case 66: // 创建标签
					listener.onCreateTagFailed(errMsg, trans);
					break;
				case 68: // 修改标签名
					listener.onMedifyTagNameFailed(errMsg, trans);
					break;
				default:
					break;
			}
	}

	@Override
	public void onResponseOk(CinTransaction trans, CinResponse resp)
	{
		TagBrokerListener listener = (TagBrokerListener) _listener;
		int event = getEvent(trans);
		if (trans.request().getMethod() == 1)

			switch (event)
			{
				case 65: // 获取标签列表
					List<RCSTag> rcsTags = new ArrayList<RCSTag>();
					// The body loop runs only when the response has a body; with none, the
					// listener gets an empty list. Each body is parsed into one RCSTag.
					if (resp.getBody() != null)
					{
						for (CinBody rspBody : resp.getBodys())
						{
							RCSTag rcsTag = new RCSTag();
							rcsTag.parseFromMsg(CinHelper
									.parseMsgFromBody(rspBody));
							rcsTags.add(rcsTag);
						}
					}
					listener.onGetTagListOk(rcsTags);
					break;
				case 66: // 创建标签
					// The new tag id comes from response header 22, while the name and members are
					// echoed from the request.
					long tag_id = getLong(resp, (byte) 22);

					String tag_Name = getString(trans.request(), (byte) 23);

					List<Long> members = new ArrayList<Long>();
					List<CinHeader> member_headers = trans.request()
							.getHeaders((byte) 18);
					for (CinHeader header : member_headers)
					{
						long member_id = header.getInt64();
						members.add(member_id);
					}

					listener.onCreateTagOK(tag_id, tag_Name, members);
					break;
				case 69: // 操作标签
					List<TagOperate> addTags = new ArrayList<TagOperate>();
					List<TagOperate> delTags = new ArrayList<TagOperate>();
					CinMessage resMsg;
					List<CinBody> resBodys = trans.request().getBodys();
					// Request bodies give the outcome of the operations this client asked for.
					// Operation 3 entries are skipped here, operation 2 goes to delTags, and any
					// other value goes to addTags.
					for (CinBody resBody : resBodys)
					{
						TagOperate buddy = new TagOperate();
						resMsg = CinHelper.parseMsgFromBody(resBody);
						if ((int) resMsg.getHeader((byte) 3).getInt64() == 3)
						{
							continue;
						}
						buddy.setUserId(resMsg.getHeader((byte) 2)
								.getInt64());
						buddy.setOperate((int) resMsg.getHeader((byte) 3)
								.getInt64());

						buddy.setTagId(resMsg.getHeader((byte) 1).getInt64());
						buddy.setTagName(resMsg.getHeader((byte) 4)
								.getString());
						if (buddy.getOperate() == 2)
						{
							delTags.add(buddy);
						}
						else
						{
							addTags.add(buddy);
						}
					}
					// Response bodies are scanned only for operation 3 entries, which are added to
					// addTags. For example, a request with operations 1 and 3 and a response with
					// one operation-3 body yield addTags holding the request's operation-1 entry
					// and the response's operation-3 entry.
					List<CinBody> ntyBodys = resp.getBodys();
					for (CinBody ntyBody : ntyBodys)
					{
						TagOperate buddy = new TagOperate();
						CinMessage resMsg2 = CinHelper.parseMsgFromBody(ntyBody);
						if ((int) resMsg2.getHeader((byte) 3).getInt64() == 3)
						{
							buddy.setUserId(resMsg2.getHeader((byte) 2)
									.getInt64());
							buddy.setOperate((int) resMsg2.getHeader((byte) 3)
									.getInt64());

							buddy.setTagId(resMsg2.getHeader((byte) 1)
									.getInt64());
							buddy.setTagName(resMsg2.getHeader((byte) 4)
									.getString());
							addTags.add(buddy);
						}
					}
					listener.onOperateTagOK(addTags, delTags);
					break;
				case 67: // 删除标签
					// Delete and rename report the tag id and name taken from request headers 18
					// and 23, because the success response is not read.
					long tagId = getLong(trans.request(), (byte) 18);
					listener.onDeleteTagOK(tagId);
					break;
				case 68: // 修改标签名
					long tagId2 = getLong(trans.request(), (byte) 18);
					String tagName = getString(trans.request(), (byte) 23);
					listener.onModifyTagNameOK(tagId2, tagName);
					break;
				default:
					break;
			}
	}

}
