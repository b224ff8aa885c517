package com.dalnetix.cinclient;

import com.dalnetix.cinclient.entity.ContactDataItem;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.dalnetix.util.SimpleDateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactParseUtil {
	/**
	 * name header, type 1
	 */
	private static final byte HEADER_NAME = 1;

	/**
	 * nick name header, type 2
	 */
	private static final byte HEADER_NICK_NAME = 2;

	/**
	 * birthday,type3
	 */
	private static final byte HEADER_BIRTHDAY = 3;

	/**
	 * is favorite,type 4
	 */
	private static final byte HEADER_IS_FAVOR = 4;

	/**
	 * cin message body header type 1 body type,:names= 1;phones=2;
	 * rphones=3;add_rphones=4;note=5
	 */
	public static final byte BODY_HEADER_KIND = 1;

	/**
	 * 将ContactDataItem的联系人节点解析成byte[]
	 * 
	 * @param kind
	 * 
	 * @param list
	 * @return
	 */
	public static byte[] appendBodys(int kind, List<ContactDataItem> list) {
		// Null or empty input gives null, not an empty message.
		if (list == null || list.size() == 0)
			return null;
		CinMessage message = new CinMessage((byte) 1);
		// The kind header tells parse() which list the bodies belong to. Each item becomes one
		// body, in list order.
		message.addHeader(new CinHeader(BODY_HEADER_KIND, kind));
		for (ContactDataItem c : list) {
			message.addBody(c.toMessage().toBytes());
		}

		return message.toBytes();
	}

	public static final String MD5 = "MD5";

	/**
	 * get note bytes array
	 * 
	 * @param note
	 * @return
	 */
	public static byte[] appendNote(String note) {
		CinMessage message = new CinMessage((byte) 26);
		// Kind 5 is the value parse() reads back as the note.
		message.addHeader(new CinHeader(BODY_HEADER_KIND, 5L));

		// A null or empty note still produces one empty body, so parse() always finds a body for
		// kind 5.
		if (!CinHelper.isEmpty(note))
			message.addBody(new CinBody(note));
		else
			message.addBody(new CinBody(""));
		return message.toBytes();
	}

	/**
	 * get CinMessage
	 * 
	 * @param title
	 *            group name
	 * @param nickName
	 * @param md5
	 * @param is_favorite
	 *            whether obtain the contact relation
	 * @return
	 */
	public static CinMessage getMessage(String title, String nickName,
			String md5, boolean is_favorite) {
		CinMessage message = new CinMessage((byte) 1);
		if (!CinHelper.isEmpty(title))
			message.addHeader(new CinHeader(HEADER_NAME, title));
		if (!CinHelper.isEmpty(nickName))
			message.addHeader(new CinHeader(HEADER_NICK_NAME, nickName));
		CinHelper.isEmpty(md5);
		if (is_favorite)
			message.addHeader(new CinHeader(HEADER_IS_FAVOR, 1L));
		return message;
	}

	/**
	 * parse data from message,and save to ContactItem
	 * 
	 * @param cms
	 * @param listener
	 *            onParseHeaderOk()-->onParseBodyOk()
	 */
	public static void parse(CinMessage cms, ContactParseListener listener) {
		List<ContactDataItem> names = new ArrayList<ContactDataItem>();
		List<ContactDataItem> phones = new ArrayList<ContactDataItem>();
		List<ContactDataItem> rphones = new ArrayList<ContactDataItem>();
		List<ContactDataItem> add_rphones = new ArrayList<ContactDataItem>();

		/**
		 * 1.header 解析
		 */
		String name = "",nick_name="",birthday="";
		boolean favarite = false;
		// A repeated header type overwrites the earlier value, so the last one wins.
		for (CinHeader header : cms.getHeaders()) {
			switch (header.getType()) {
			case HEADER_NAME:
				name = header.getString();
				break;
			case HEADER_NICK_NAME:
				nick_name = header.getString();
				break;
			case HEADER_BIRTHDAY:
				try {
					// If conversion fails, birthday stays "".
					birthday = SimpleDateUtil.convert2String(header.getInt64(), SimpleDateUtil.DATE_FORMAT);
				} catch (Exception e) {
				}
				break;
			case HEADER_IS_FAVOR:
				// Only a value of exactly 1 counts as favourite.
				favarite = header.getInt64() == 1 ? true : false;
				break;

			default:
				break;
			}
		}
		// The header callback always runs before the body callback. Both run even with no headers
		// or bodies, receiving "", false and empty lists.
		listener.onParseHeaderOk(name, nick_name,birthday, favarite);

		String note = "";
		for (CinBody body : cms.getBodys()) {
			CinMessage nestedMessage = CinMessageReader.parse(body.getValue());
			// Bodies without a kind header are skipped.
			if (!nestedMessage.containsHeader(BODY_HEADER_KIND))
				continue;
			int type = (int) nestedMessage.getHeader(BODY_HEADER_KIND)
					.getInt64();
			// A repeated kind replaces the earlier list. Unknown kinds are ignored.
			switch (type) {
			case 1:
				names = parseBodyToList(nestedMessage);
				break;
			case 2:
				phones = parseBodyToList(nestedMessage);
				break;
			case 3:
				rphones = parseBodyToList(nestedMessage);
				break;
			case 4:
				add_rphones = parseBodyToList(nestedMessage);
				break;
			// 备注
			case 5:
				note = nestedMessage.getBody().getString();
			}
		}

		listener.onParseBodyOk(names, phones, rphones, add_rphones, note);
	}

	/**
	 * parse body to List<ContactDataItem>[names , phones , rphones
	 * ,add_rphones]
	 * 
	 * @param nestedMessage
	 * @return
	 */
	public static List<ContactDataItem> parseBodyToList(CinMessage nestedMessage) {
		List<ContactDataItem> list = new ArrayList<ContactDataItem>();

		CinBody nestedBody;
		CinMessage nestedMessage2;
		// The update clause adds one item after each body is parsed, so the list keeps body order
		// with one item per body.
		for (Iterator<CinBody> iterator = nestedMessage.getBodys().iterator(); iterator
				.hasNext(); list
				.add(new ContactDataItem(nestedMessage2))) {
			nestedBody = iterator.next();
			nestedMessage2 = CinMessageReader.parse(nestedBody.getValue());
		}

		return list;
	}

	/**
	 * parse contact body items listener,<br>
	 * contact= name, nickName, birthday, is_favorite
	 * 
	 * @see ContactParseUtil#parse(CinMessage, ContactParseListener)
	 * 
	 */
	public static interface ContactParseListener {
		/**
		 * parse name,nickname,birthday header
		 * 
		 * @param name
		 * @param nick_name
		 * @param birthday
		 * @param is_favor
		 */
		public void onParseHeaderOk(String name, String nick_name, String birthday,
				boolean is_favor);

		/**
		 * after parse，return the value of <b>ContactDataItem<b><br>
		 * 
		 * @param names
		 *            , original contact name
		 * @param phones
		 *            , original contact number
		 * @param rphones
		 *            , regular contact ,number
		 * @param add_rphones
		 *            , partial regular contact
		 * @param note
		 */
		public void onParseBodyOk(List<ContactDataItem> names,
				List<ContactDataItem> phones, List<ContactDataItem> rphones,
				List<ContactDataItem> add_rphones, String note);
	}
}
