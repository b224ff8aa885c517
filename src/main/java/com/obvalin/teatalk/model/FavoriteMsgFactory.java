/*
 * Builds FavoriteMsgInfo objects from three sources: a stored message id with raw message bytes,
 * an existing MessageBase entity, or a ClientFavoriteMsgInfo. The two byte-based paths parse the
 * bytes with CinMessageReader. They mark method 17 messages as group favorites, otherwise take
 * mobile from header 11 when it is present, and convert the message to an entity through
 * MessageUtil.cinMsgToEntity.
 */
package com.obvalin.teatalk.model;

import com.dalnetix.cinclient.entity.ClientFavoriteMsgInfo;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.teatalk.core.MessageUtil;
import com.obvalin.teatalkavsdk.SDKProfile;

/**
 * @说明，老收藏和CMP收藏之间转换工具,只做纯数据转换，不涉及界面
 *
 */
public class FavoriteMsgFactory {
	/**
	 * 根据老接口相关数据获取收藏相关对象
	 * @param messageId 方法不能调用messge对象的messageId,必须表示本地持久化messageId
	 * @param key
	 * @param dateTime
	 * @param messageBytes
	 * @param status
	 * @return
	 */
	public static FavoriteMsgInfo getInfo(String messageId, long userId,long key, long dateTime, byte[] messageBytes, int status){
		FavoriteMsgInfo info = new FavoriteMsgInfo();
		info.key = key;
		info.dateTime = dateTime;
		info.messageId = messageId;
		// With null bytes, message, isGroup and mobile stay unset, while messageId, key, dateTime
		// and status are still filled.
		if (messageBytes != null) {
			CinMessage message  =  CinMessageReader.parse(messageBytes);
			if (message.isMethod((byte) 17)) { //17 - SyncGroup
				info.isGroup = true;
			}else{
				if (message.containsHeader((byte) 11)) {
					info.mobile = message.getHeader((byte) 11).getString();
				}
			}
			// Passes false as the first argument to cinMsgToEntity, while the
			// ClientFavoriteMsgInfo overload passes true. The caller's messageId is kept rather
			// than the entity's.
			info.message = MessageUtil.cinMsgToEntity(false, userId, message);
		}
		info.status = status;
		return info;
	}

	/**
	 * 根据实体消息对象获取收藏相关对象
	 * @param isGroup
	 * @param recipient 
	 * @param entity
	 * @param status
	 * @return
	 */
	public static FavoriteMsgInfo getInfo(boolean isGroup,String recipient,MessageBase entity,int status){
		FavoriteMsgInfo info = new FavoriteMsgInfo();
		info.messageId = entity.getMessageId();
		// The favorite is stamped with the current time, not the message's own time.
		info.dateTime = System.currentTimeMillis();
		info.message = entity;
		info.mobile = recipient;
		info.isGroup = isGroup;
		info.status = status;
		// When sync favor is off, key is not assigned here and keeps the value a new
		// FavoriteMsgInfo starts with.
		if (SDKProfile.inst().isSyncFavor()) {
			info.key = Long.MAX_VALUE;//新加入的数据必须有一个key，一般情况下是无用的，
		}
		
		return info;
	}
	
	/**
	 * 根据老收藏对象获取信息对象
	 * @param info
	 * @param userId 个人收藏必须保护自己的userId
	 * @return
	 */
	public static FavoriteMsgInfo getInfo(ClientFavoriteMsgInfo info,long userId,int status){
		FavoriteMsgInfo msgInfo = new FavoriteMsgInfo();
		msgInfo.key = info.key;
		msgInfo.dateTime = info.dateTime;
		byte[] messageBytes = info.messageBytes;
		if (messageBytes != null) {
			CinMessage message  =  CinMessageReader.parse(messageBytes);
			if (message.isMethod((byte) 17)) { //17 - SyncGroup
				msgInfo.isGroup = true;
			}else{
				if (message.containsHeader((byte) 11)) {
					msgInfo.mobile = message.getHeader((byte) 11).getString();
				}
			}
			MessageBase base = MessageUtil.cinMsgToEntity(true, userId, message);
			msgInfo.message = base;
			// messageId comes from the parsed entity, so it stays unset when messageBytes is null.
			msgInfo.messageId = base.getMessageId();
		}
		msgInfo.status = status;
		return msgInfo;
	}

}
