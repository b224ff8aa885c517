/*
 * Encodes and decodes the nested message bodies of a social feed. parseSocialBody reads the first
 * byte of header 10 in each outer body to choose the topic, comment or praise parser. The topic
 * parser calls the SocialBodyParseListener once per topic, the comment parser once per comment
 * body, and the praise parser once per praise message. The get*Body builders go the other way:
 * each wraps a MessageBroker payload in a method-98 message tagged with a content type in header
 * 10, then serializes it into a CinBody. topicParser reads that same layout back when it unpacks a
 * topic's content bodies.
 */
package com.dalnetix.cinclient.brokers.social;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.model.chat.RCSLocation;

import java.util.ArrayList;
import java.util.List;

public class SocialBodyUtil
{
	/**
	 * Values of the first byte of header 10 on each outer body, used by parseSocialBody to pick a
	 * parser.
	 */
	public static final byte TYPE_TOPIC = 1;// 朋友圈
	public static final byte TYPE_COMMENT = 2;// 评论
	public static final byte TYPE_PRAISE = 3;// 赞

	/**
	 * Values of header 10 inside a topic's content bodies; the get*Body builders write them and
	 * topicParser dispatches on them.
	 */
	public static final byte CONTENT_TYPE_IMAGE = 0;// 图片
	public static final byte CONTENT_TYPE_AUDIO = 1;// 音频
	public static final byte CONTENT_TYPE_VIDEO = 3;// 视频
	public static final byte CONTENT_TYPE_LOCATION = 7;// 位置
	public static final byte CONTENT_TYPE_TEXT = 8;// 文本
	public static final byte CONTENT_TYPE_IMAGE_TEXT = 13;// 图文

	/**
	 * 解析朋友圈内容体
	 * 
	 * @param bodys
	 * @param listener
	 */
	public static void parseSocialBody(ArrayList<CinBody> bodys, SocialBodyParseListener listener)
	{
		// Each body is parsed on its own, and a type other than the three TYPE_ values is skipped
		// without a callback.
		for (CinBody body : bodys)
		{
			CinMessage msg = CinHelper.parseMsgFromBody(body);
			byte type = msg.getHeader((byte) 10).getValue()[0];
			switch (type)
			{
			case TYPE_TOPIC:// 朋友圈
				topicParser(listener, msg);
				break;
			case TYPE_COMMENT:// 评论
				commentParser(listener, msg);
				break;
			case TYPE_PRAISE:// 赞
				praiseParser(listener, msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析朋友圈主贴
	 * 
	 * @param listener
	 * @param msg
	 */
	public static void topicParser(SocialBodyParseListener listener, CinMessage msg)
	{
		// Any header that is absent leaves these at 0 or null, and the listener receives those
		// defaults unchanged.
		long sourceContactId = 0, receiveContactId = 0;
		long createTime = 0, ownerId = 0;
		String infoText = null;
		List<ClientImageInfo> images = new ArrayList<ClientImageInfo>();
		List<Long> commentIds = new ArrayList<Long>();
		RCSLocation location = null;
		ClientImageInfo voice = null;
		ClientImageInfo video = null;
	    ImageTextEntity imageTextEntity = null;
		// A repeated scalar header overwrites the earlier value, while every header 22 is appended
		// to commentIds in header order.
		for (CinHeader header : msg.getHeaders())
		{
			switch (header.getType())
			{
			case 18:// 发送源
				sourceContactId = header.getInt64();
				break;
			case 1:
				receiveContactId = header.getInt64();
				break;
			case 22:
				long ca = header.getInt64();
				commentIds.add(ca);
				break;
			case 6:// 发布时间
				createTime = header.getInt64();
				break;
			case 21:// 发布者
				ownerId = header.getInt64();
				break;
			}
		}
		//获取具体回复内容
		for (CinBody body : msg.getBodys())
		{
			CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
			// Content bodies without header 10 are skipped rather than failing the whole topic.
			if (bodyMsg.getHeader((byte) 10) == null)
				continue;
			byte contentType = bodyMsg.getHeader((byte) 10).getValue()[0];
			// Images accumulate into a list, but for text, voice, video, image-text and location
			// the last matching body wins.
			if (contentType == CONTENT_TYPE_TEXT)
			{
				infoText = bodyMsg.getBody().getString();
			}
			else if (contentType == CONTENT_TYPE_IMAGE)
			{
				// Each image is parsed in its own try, so one image missing a required header is
				// dropped while the others are kept. The type defaults to "image.jpg" when header
				// 3 is absent.
				try
				{
					CinMessage imageMsg = CinHelper.parseMsgFromBody(bodyMsg.getBody());
					String key = imageMsg.getHeader((byte) 1).getString();
					int size = (int) imageMsg.getHeader((byte) 2).getInt64();
					String type = "image.jpg";
					if (imageMsg.getHeader((byte) 3) != null)
						type = imageMsg.getHeader((byte) 3).getString();
					String md5 = imageMsg.getHeader((byte) 4).getString();
					int thumbSize = (int) imageMsg.getHeader((byte) 5).getInt64();
					images.add(new ClientImageInfo(key, size, type, md5, thumbSize));
				}
				catch (Exception e)
				{
				}
			}
			else if (contentType == CONTENT_TYPE_AUDIO)
			{
				// Voice reuses ClientImageInfo with no md5 and a thumb size of 0; a missing header
				// 1 or 2 leaves voice null.
				try
				{
					CinMessage voiceMsg = CinHelper.parseMsgFromBody(bodyMsg.getBody());
					String key = voiceMsg.getHeader((byte) 1).getString();
					int size = (int) voiceMsg.getHeader((byte) 2).getInt64();
					String type = "voice.amr";
					if (voiceMsg.getHeader((byte) 3) != null)
						type = voiceMsg.getHeader((byte) 3).getString();
					voice = new ClientImageInfo(key, size, type, null, 0);
				}
				catch (Exception e)
				{
				}
			}
			else if (contentType == CONTENT_TYPE_VIDEO)
			{
				// Header 1 gives the key and header 2 the size; any exception here leaves video
				// null.
				try
				{
					CinMessage videoMsg = CinHelper.parseMsgFromBody(bodyMsg.getBody());
					String key = videoMsg.getHeader((byte) 1).getString();
					int size = (int) videoMsg.getHeader((byte) 2).getInt64();
					String type = "video.MP4";
					if (videoMsg.getHeader((byte) 3) != null)
						type = videoMsg.getHeader((byte) 3).getString();
					
					String imageKey = videoMsg.getHeader((byte) 3).getString();
					int imageSize = (int) videoMsg.getHeader((byte) 4).getInt64();
					video = new ClientImageInfo(key, size, type, imageKey, imageSize);
				}
				catch (Exception e)
				{
				}
			}
			else if (contentType == CONTENT_TYPE_IMAGE_TEXT)
			{	
				//获取图文Key 标题描述以及大小
				try
				{
					// Header 1 becomes the title, header 2 the image id and header 3 the size. A
					// missing header 16 gets a fresh hex UUID from CinHelper, and a missing header
					// 7 gives imagetextType 0.
					CinMessage imageMsg = CinHelper.parseMsgFromBody(bodyMsg.getBody());
					String key = imageMsg.getHeader((byte) 1).getString();
					String type = imageMsg.getHeader((byte) 2).getString();
					long size = imageMsg.getHeader((byte) 3).getInt64(); 
					String messageId = imageMsg.containsHeader((byte) 16) ? imageMsg.getHeader((byte) 16).getString()
							: CinHelper.getHexUUID();
					long imagetextType = 0;
					if(imageMsg.containsHeader((byte) 7))
						imagetextType = imageMsg.getHeader((byte) 7).getInt64();
					String description = null;
					String url = null;
					// A nested body with header 1 and a payload supplies the description;
					// otherwise header 2 with a payload supplies the url. Later matches overwrite
					// earlier ones.
					for(int i = 0; i < imageMsg.getBodys().size(); i++){
						CinMessage imgMsg = CinHelper.parseMsgFromBody(imageMsg.getBodys().get(i));
						if(imgMsg.getHeader((byte) 1) != null && imgMsg.getBody() != null){
							description = imgMsg.getBody().getString();
						}
					    else if(imgMsg.getHeader((byte) 2) != null && imgMsg.getBody() != null){
					    	url = imgMsg.getBody().getString();
					    }
					}
					imageTextEntity = new ImageTextEntity();
					imageTextEntity .setTitle(key);
					imageTextEntity .setImageId(type);
					imageTextEntity .setImageSize(size);
					imageTextEntity .setUrl(url);
					imageTextEntity .setDescription(description);
					imageTextEntity .setMessageId(messageId);
					imageTextEntity .setImagetextType(imagetextType);
				}
				catch (Exception e)
				{
				}
			}
			else if (contentType == CONTENT_TYPE_LOCATION)
			{
				// Unlike the other content types, location is not wrapped in a try, and location
				// becomes non-null even when no header is found.
				CinMessage locMsg = CinHelper.parseMsgFromBody(bodyMsg.getBody());
				location = new RCSLocation();
				if (locMsg != null)
				{
					if (locMsg.getHeader((byte) 5) != null)
						location.address = locMsg.getHeader((byte) 5).getString();
					if (locMsg.getHeader((byte) 1) != null)
						location.latitude = (double) locMsg.getHeader((byte) 1).getInt64() / 1000000;
					if (locMsg.getHeader((byte) 2) != null)
						location.longitude = (double) locMsg.getHeader((byte) 2).getInt64() / 1000000;
				}
			}
		}

		// Called exactly once per topic, even if no header or content body matched.
		listener.topicParsed(sourceContactId, receiveContactId, commentIds, createTime, infoText, images, location, ownerId,
				video, voice, imageTextEntity);
	}
	/**
	 * 解析朋友圈分评论
	 * 
	 * @param listener
	 * @param msg
	 */
	private static void commentParser(SocialBodyParseListener listener, CinMessage msg)
	{
		// Each body of the comment message is one comment and produces one commentParsed call.
		for (CinBody body : msg.getBodys())
		{
			// Reset inside the loop so values from one comment never carry into the next.
			long commentId = 0, commentSourceId = 0, commentToComentId = 0, createTime = 0;
			String content = null;
			CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
			for (CinHeader header : bodyMsg.getHeaders())
			{
				switch (header.getType())
				{
				case 1:
					commentSourceId = header.getInt64();
					break;
				case 2:
					commentToComentId = header.getInt64();
					// An explicit 0 in header 2 is reported as -1, while an absent header 2 stays
					// 0, so the listener can tell the two cases apart.
					if (commentToComentId == 0)
						commentToComentId = -1;
					break;
				case 22:
					commentId = header.getInt64();
					break;
				case 6:
					createTime = header.getInt64();
					break;
				}
			}
			// Every comment body must carry its own inner body; the text is taken from it.
			content = bodyMsg.getBody().getString();
			listener.commentParsed(commentId, commentSourceId, commentToComentId, createTime, content);
		}
	}

	/**
	 * 解析朋友圈赞
	 * 
	 * @param listener
	 * @param msg
	 */
	private static void praiseParser(SocialBodyParseListener listener, CinMessage msg)
	{
		// The total comes from the outer header 22 and is not derived from the number of bodies,
		// so praiseCount and praises.size() can differ.
		int praiseCount = (int) msg.getHeader((byte) 22).getInt64();
		List<SocialPraiseEntity> praises = new ArrayList<SocialPraiseEntity>();
		for (CinBody body : msg.getBodys())
		{
			CinMessage praiseMsg = CinHelper.parseMsgFromBody(body);
			SocialPraiseEntity praise = new SocialPraiseEntity();
			// Every praise body must carry headers 22, 1 and 6; a missing one throws out of the
			// method before praiseParsed is called.
			praise.praiseId = praiseMsg.getHeader((byte) 22).getInt64();
			praise.userId = praiseMsg.getHeader((byte) 1).getInt64();
			praise.dateTime = praiseMsg.getHeader((byte) 6).getInt64();
			praises.add(praise);
		}
		listener.praiseParsed(praiseCount, praises);
	}

	/**
	 * 创建文本内容体
	 * @param content
	 * @return
	 */
	public static CinBody getTextBody(String content)
	{
		// The outer method-98 message carries the content type in header 10 and the payload as
		// body. It is serialized again so the result can be nested as one body of another message.
		CinMessage msg = new CinMessage((byte) 98);
		msg.addHeader(new CinHeader((byte) 10, CONTENT_TYPE_TEXT));
		msg.addBody(new CinBody(content));
		return new CinBody(msg.toBytes());
	}

	/**
	 * 创建语音内容体
	 * @param key
	 * @param size
	 * @return
	 */
	public static CinBody getVoiceBody(String key, int size)
	{
		// Same wrapping as getTextBody, with the voice payload built by
		// MessageBroker.getVoiceBody.
		CinMessage msg = new CinMessage((byte) 98);
		msg.addHeader(new CinHeader((byte) 10, CONTENT_TYPE_AUDIO));
		msg.addBody(MessageBroker.getVoiceBody(key, size));
		return new CinBody(msg.toBytes());
	}

	/**
	 * 创建视频内容体
	 * @param key
	 * @param size
	 * @param imageKey
	 * @param thumbSize
	 * @return
	 */
	public static CinBody getVideoBody(String key, int size, String imageKey, int thumbSize)
	{
		CinMessage msg = new CinMessage((byte) 98);
		msg.addHeader(new CinHeader((byte) 10, CONTENT_TYPE_VIDEO));
		// topicParser reads this payload's header 1 as key, header 2 as size and header 4 as thumb
		// size.
		msg.addBody(MessageBroker.getSocialVideoBody(key, size, imageKey, thumbSize));
		return new CinBody(msg.toBytes());
	}

	/**
	 * 创建图片内容体
	 * @param key
	 * @param size
	 * @param type
	 * @param md5
	 * @param thumbSize
	 * @return
	 */
	public static CinBody getImageBody(String key, int size, String type, String md5, int thumbSize)
	{
		CinMessage msg = new CinMessage((byte) 98);
		msg.addHeader(new CinHeader((byte) 10, CONTENT_TYPE_IMAGE));
		// The last two MessageBroker.getImageBody arguments are fixed at null and 0 for feed
		// images.
		msg.addBody(MessageBroker.getImageBody(key, size, type, md5, thumbSize, null, 0));
		return new CinBody(msg.toBytes());
	}

	/**
	 * 创建位置内容体
	 * @param location
	 * @return
	 */
	public static CinBody getLocationBody(RCSLocation location)
	{
		CinMessage msg = new CinMessage((byte) 98);
		msg.addHeader(new CinHeader((byte) 10, CONTENT_TYPE_LOCATION));
		// Coordinates are scaled by 1e6 and truncated toward zero by longValue, so 121.4737
		// becomes 121473700. Longitude is passed before latitude.
		msg.addBody(MessageBroker.getLocationBody(new Double(location.longitude * 1e6).longValue(), new Double(
		        location.latitude * 1e6).longValue(), null, 0, location.address));
		return new CinBody(msg.toBytes());
	}
	
	
	/**
	 * 创建图文内容体
	 * 
	 * @param title
	 * @param imageId
	 * @param imageType
	 * @param imageSize
	 * @param description
	 * @param imagetextType
	 * @param url
	 * @param messageId
	 * @param messageKey
	 * @return
	 */
	public static CinBody getImageText(String title ,String imageId,
	        String  imageType,long imageSize,String description,long imagetextType ,String url,long messageId,String messageKey)
	{
		CinMessage msg = new CinMessage((byte) 98);
		msg.addHeader(new CinHeader((byte) 10, CONTENT_TYPE_IMAGE_TEXT));
		// All fields are forwarded unchanged; topicParser maps the resulting headers and nested
		// bodies back onto ImageTextEntity.
		msg.addBody(MessageBroker.getImageTextBody(title, imageId, imageType, imageSize, description, imagetextType,url, messageId,messageKey));
		return new CinBody(msg.toBytes());
	}
	/**
	 * 朋友圈内容解析接口
	 *
	 */
	public interface SocialBodyParseListener
	{
		/**
		 * 朋友圈主贴解析结果 
		 * 
		 * @param commentSourceId //谁发的
		 * @param commentToComentId//评论给谁
		 * @param commentIds
		 * @param createTime//创建时间
		 * @param infoText//信息文字
		 * @param images//图片
		 * @param location//地址
		 * @param ownerId//所有者
		 * @param video//视频
		 * @param voice//音频
		 * @param imageTextEntity//图文
		 */
		public void topicParsed(long commentSourceId, long commentToComentId,
				List<Long> commentIds, long createTime, String infoText, List<ClientImageInfo> images, 
				RCSLocation location, long ownerId, ClientImageInfo video, ClientImageInfo voice, ImageTextEntity imageTextEntity);
		/**
		 * 朋友圈主贴的分评解析结果 
		 * 
		 * @param commentId//分评ID
		 * @param commentSourceId//分评人
		 * @param commentToComentId//分评给谁
		 * @param createTime//分评时间
		 * @param content//分评内容
		 */
		public void commentParsed(long commentId, long commentSourceId, long commentToComentId,
				long createTime, String content);

		/**
		 * 朋友圈主贴的赞解析结果 
		 *
		 * @param praiseCount//赞总数
		 * @param praises//赞用户列表
		 */
		public void praiseParsed(int praiseCount, List<SocialPraiseEntity> praises);
	}
}
