package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDraft extends MessageBase {
	protected byte Type_userId = 1; // 用户id
	protected byte Type_userName = 2; // 用户昵称
	protected byte Type_userNameWithAt = 3; // @符号搭配一个用户名 二者作为一个整体 为之对应多媒体消息体中的桥梁
	protected byte Type_length = 4; // 该用户名@符号+昵称的长度
	protected byte Type_strBefore = 5; // 位于该AT@符号之前的字符串
	protected byte Type_strAfter = 6; // 位于该AT@符号之后的字符串

	protected byte[] multimedia; // 多媒体消息体
	protected List<AtSomebodyModel> mModel;

	protected MessageDraft() {

	}

	@Override
	public byte[] getMultimedia() {
		return multimedia;
	}

	/**
	 * Each body holds one @ mention and is read with the six header types above, which have to
	 * match the values the body was written with. The first call parses multimedia into the list;
	 * later calls, or a list given to setmModel, return it as it is.
	 */
	public List<AtSomebodyModel> getmModel() {
		if (mModel != null) {
			return mModel;
		}
		mModel = new ArrayList<AtSomebodyModel>();
		CinMessage multimediaContent = CinMessageReader.parse(multimedia);
		for (CinBody cinBody : multimediaContent.getBodys()) {
			CinMessage msg = CinHelper.parseMsgFromBody(cinBody);
			AtSomebodyModel model = new AtSomebodyModel(0);
			model.setUserId(msg.getHeader(Type_userId).getInt64());
			model.setUserName(msg.getHeader(Type_userName).getString());
			model.setUserNameWithAt(msg.getHeader(Type_userNameWithAt)
					.getString());
			// The length is stored as int64 and narrowed to int.
			model.setLength((int) msg.getHeader(Type_length).getInt64());
			model.setStr_before(msg.getHeader(Type_strBefore).getString());
			model.setStr_after(msg.getHeader(Type_strAfter).getString());
			mModel.add(model);
		}
		return mModel;
	}

	@Override
	public void setMultimedia(byte[] multimedia) {
		this.multimedia = multimedia;
	}

	public void setmModel(List<AtSomebodyModel> mModel) {
		this.mModel = mModel;
	}

	@Override
	public String getFromID() {
		return null;
	}

}
