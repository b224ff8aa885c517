/*
 * Encodes and decodes a list of image-text entries as the multimedia payload of a chat message.
 * getMultimedia wraps each ImageTextEntity in its own nested message, built from the headers in
 * addDataInfo plus two nested sub-messages for the url and the description. setMultimedia walks
 * the same structure back into a new list that replaces the field. The header constants are the
 * key table both directions rely on, so a value changed on one side must change on the other.
 * HEADER_TITLE and HEADER_IMAGEID also act as markers that tell the two nested sub-messages apart.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.config.DirectoryBuilder;

import java.util.ArrayList;

public class MessageImageText extends MessageBase {

	private static final byte HEADER_ORDERID = 6;
	private static final byte HEADER_TITLE = 1;
	private static final byte HEADER_IMAGEID = 2;
	private static final byte HEADER_IMAGESIZE = 3;
	private static final byte HEADER_DATE = 4;
	private static final byte HEADER_DESCRIPTION = 5;
    private static final byte HEADER_MODEL = 7;
	private static final byte HEADER_IMAGETEXTTYPE = 8;
	private static final byte HEADER_IMAGE_THUMBPATH = 9;
	private static final byte HEADER_IMAGE_THUMBSTATUS = 10;
	private static final byte HEADER_MESSAGE_ID = 11;
	private static final byte HEADER_RECOMMEND = 32;
	private static final byte HEADER_IMAGE_URL = 33;
	
	private static final long serialVersionUID = 1L;
    /**
     * Entries in payload order. It may be null, which getMultimedia and getTotalCount treat as an
     * empty list.
     */
    ArrayList<ImageTextEntity> list;
	
	@Override
	public String getFromID() {
		return null;
	}

	public ArrayList<ImageTextEntity> getList() {
		return list;
	}

	@Override
	public byte[] getMultimedia() {
		CinMessage msg = new CinMessage((byte) 31);
		// A null list encodes as an outer message with no bodies, and setMultimedia decodes that
		// to an empty list.
		for (ImageTextEntity entity : list == null ? new ArrayList<ImageTextEntity>() : list) {
			CinMessage inner_msg = addDataInfo(entity);
			// 路径信息存body中
			CinMessage url = new CinMessage((byte) 31);
			// The header value 1 is only a marker: setMultimedia checks whether HEADER_IMAGEID is
			// present, not its value, to recognise this sub-message as the url.
			url.addHeader(new CinHeader(HEADER_IMAGEID, (long)1));
			url.addBody(new CinBody(entity.getUrl()));
			inner_msg.addBody(new CinBody(url.toBytes()));
			
			// The description is sent both as a header from addDataInfo and in this marked
			// sub-message. On decode the sub-message is read after the headers, so its value wins.
			CinMessage des = new CinMessage((byte) 31);
			des.addHeader(new CinHeader(HEADER_TITLE, (long)1));
			des.addBody(new CinBody(entity.getDescription()));
			inner_msg.addBody(new CinBody(des.toBytes()));
			
			
			msg.addBody(new CinBody(inner_msg.toBytes()));
		}
		return msg.toBytes();
	}
	
	/**
	 * Example: key "abc" gives DIR_IMAGE + "abc.jpg".
	 */
	public static String getDefaultThumbPath(String key){
		return DirectoryBuilder.DIR_IMAGE+key+".jpg";
	}
	
	public int getTotalCount(){
		return list==null?0:list.size();
	}

	public void setList(ArrayList<ImageTextEntity> list) {
		this.list = list;
	}

	@Override
	public void setMultimedia(byte[] multimedia) {
		// Each top-level body holds one entry. The result replaces list as a whole, so an input
		// with no bodies leaves an empty list, not null.
		CinMessage src = CinMessageReader.parse(multimedia);
		ArrayList<CinBody> bodys = src.getBodys();
		
		ArrayList<ImageTextEntity> parsedList = new ArrayList<ImageTextEntity>();
		
		for (CinBody body : bodys) {
			CinMessage msg = CinHelper.parseMsgFromBody(body);
			ImageTextEntity info = new ImageTextEntity();
			
			for (CinHeader header : msg.getHeaders()) {
				byte type = header.getType();
				switch (type) {
				case HEADER_ORDERID:
					info.setOrderId(header.getInt64());
					break;
				case HEADER_MODEL:
					info.setModel(header.getInt64());
					break;
				case HEADER_IMAGETEXTTYPE:
					info.setImagetextType(header.getInt64());
					break;
				case HEADER_TITLE:
					info.setTitle(header.getString());
					break;
				case HEADER_DATE:
					info.setDate(header.getInt64());
					break;
				case HEADER_DESCRIPTION:
					info.setDescription(header.getString());
					break;
				case HEADER_IMAGEID:
					info.setImageId(header.getString());
					break;
				case HEADER_IMAGESIZE:
					info.setImageSize(header.getInt64());
					break;
				case HEADER_IMAGE_THUMBPATH:
					info.setImagePath(header.getString());
					break;
				case HEADER_IMAGE_THUMBSTATUS:
					info.setThumbStatus(header.getInt64());
					break;
				case HEADER_MESSAGE_ID:
					info.setMessageId(header.getString());
					break;
				case HEADER_RECOMMEND:
					info.setRecommendTime(header.getString());
					break;
				case HEADER_IMAGE_URL:
					info.setImageUrl(header.getString());
					break;
				// Header types outside the table are dropped, so they do not survive a decode
				// followed by a re-encode.
				default:
					break;
				}
			}

			// 内嵌body，解析出描述和链接
			ArrayList<CinBody> bodys_inner = msg.getBodys();
			if (bodys_inner != null && bodys_inner.size() > 0) {
				for (CinBody body_inner : bodys_inner) {
					CinMessage inner_msg = CinHelper
							.parseMsgFromBody(body_inner);

				
					// The title check comes first, so a sub-message carrying both markers is read
					// as the description.
					if (inner_msg.containsHeader(HEADER_TITLE)) {
						info.setDescription(inner_msg.getBody().getString());
					}
					else if (inner_msg.containsHeader(HEADER_IMAGEID))
					{
						info.setUrl(inner_msg.getBody().getString());
					}
				}
			}
			parsedList.add(info);
		}
		list = parsedList;
	}
	
	/**
	 * Adds a header for every field except the url, which travels only in the body sub-message
	 * that getMultimedia appends afterwards. The header order need not match setMultimedia, which
	 * switches on header type.
	 */
	private CinMessage addDataInfo(ImageTextEntity entity) {
		CinMessage msg = new CinMessage((byte) 31);
		msg.addHeader(new CinHeader(HEADER_TITLE, entity.getTitle()));
		msg.addHeader(new CinHeader(HEADER_IMAGEID, entity.getImageId()));
		msg.addHeader(new CinHeader(HEADER_IMAGESIZE, entity.getImageSize()));
		msg.addHeader(new CinHeader(HEADER_DATE, entity.getDate()));
		msg.addHeader(new CinHeader(HEADER_DESCRIPTION, entity
				.getDescription()));
		msg.addHeader(new CinHeader(HEADER_ORDERID, entity.getOrderId()));
		msg.addHeader(new CinHeader(HEADER_MODEL, entity.getModel()));
		msg.addHeader(new CinHeader(HEADER_IMAGETEXTTYPE, entity
				.getImagetextType()));
		
		msg.addHeader(new CinHeader(HEADER_RECOMMEND, entity.getRecommendTime()));
		msg.addHeader(new CinHeader(HEADER_IMAGE_URL, entity.getImageUrl()));
		
		msg.addHeader(new CinHeader(HEADER_IMAGE_THUMBPATH, entity.getImagePath()));
		msg.addHeader(new CinHeader(HEADER_IMAGE_THUMBSTATUS, entity.getThumbStatus()));
		msg.addHeader(new CinHeader(HEADER_MESSAGE_ID, entity.getMessageId()));
		return msg;
	}


}
