/*
 * Encodes and decodes a public-account email notice. The payload has fixed headers for name,
 * title, message id, sequence, date-time, url, the fujian flag, description and detail text. These
 * are followed by nested sub-messages told apart by method: 1 for the mail body, 2 for each
 * content_m entry and 3 for the url. setMultimedia reads the headers first and the bodies second,
 * so a value in a body overrides the same value from a header.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MessagePublicEmail extends MessageBase {

	private static final long serialVersionUID = 1L;
	private static final byte HEADER_TITLE = 1;
	private static final byte HEADER_DATETIME = 2;
	private static final byte HEADER_DESCRIPTION = 3;

	private String description;
	private String title;
	private String url;
	private String detailsContent;
	private String name;
	private String mail_content;
	/**
	 * Key/value pairs, each sent as one method-2 sub-message in insertion order. setMultimedia
	 * adds to this map without clearing it, so a repeated key keeps only its last value.
	 */
	private Map<String, String> content_m = new LinkedHashMap<String, String>();

	private boolean fujian;// 有無附件

	@Override
	public String getFromID() {
		return null;
	}

	public Map<String, String> getContent_m() {
		return content_m;
	}

	public String getDescription() {
		return description;
	}

	public String getDetailsContent() {
		return detailsContent;
	}

	public String getMail_content() {
		return mail_content;
	}

	@Override
	public byte[] getMultimedia() {

		Trace.T(url);
		CinMessage composit_message = new CinMessage((byte) 86);
		composit_message.addHeader(new CinHeader(HEADER_TITLE, name));
		// HEADER_DATETIME (type 2) carries title here, while the date-time goes in type 5.
		composit_message.addHeader(new CinHeader(HEADER_DATETIME, title));
		// The message id is turned into bytes with CinHelper.toByteArray and read back with
		// CinHelper.bytes2Hex, so the decoded id is a hex string.
		composit_message.addHeader(new CinHeader(HEADER_DESCRIPTION,
				CinHelper.toByteArray(getMessageId())));
		composit_message
				.addHeader(new CinHeader((byte) 4, getSequence()));
		composit_message.addHeader(new CinHeader((byte) 5, getDateTime()));

		composit_message.addHeader(new CinHeader((byte) 6, url));

		// Encoded as 1 or 0. On decode, only 1 means true.
		composit_message.addHeader(new CinHeader((byte) 7, fujian ? 1L : 0L));
		composit_message.addHeader(new CinHeader((byte) 8, description));
		composit_message.addHeader(new CinHeader((byte) 9, detailsContent));
		// The mail body sub-message is added only when mail_content is set.
		if (mail_content != null) {
			CinMessage inner_msg = new CinMessage((byte) 1);
			inner_msg.addBody(mail_content.getBytes());
			composit_message.addBody(new CinBody(inner_msg.toBytes()));
		}

		for (String key : content_m.keySet()) {
			CinMessage mail_email = new CinMessage((byte) 2);
			mail_email.addHeader(new CinHeader((byte) 1, key));
			mail_email.addBody(new CinBody(content_m.get(key)));

			composit_message.addBody(new CinBody(mail_email.toBytes()));

		}

		// The url also goes in a method-3 sub-message after the header. It is appended last, so on
		// decode it replaces the header value.
		CinMessage out = new CinMessage((byte) 3);
		out.addBody(new CinBody(url));
		composit_message.addBody(new CinBody(out.toBytes()));
		return composit_message.toBytes();
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasFujian() {
		return fujian;
	}

	public boolean isFujian() {
		return fujian;
	}

	public void setContent_m(Map<String, String> content_m) {
		this.content_m = content_m;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetailsContent(String detailsContent) {
		this.detailsContent = detailsContent;
	}

	public void setFujian(boolean fujian) {
		this.fujian = fujian;
	}

	public void setMail_content(String mail_content) {
		this.mail_content = mail_content;
	}

	@Override
	public void setMultimedia(byte[] multimedia) {

		CinMessage out_message = CinMessageReader.parse(multimedia);
		ArrayList<CinHeader> headers = out_message.getHeaders();
		for (CinHeader header : headers) {
			byte type = header.getType();
			switch (type) {
			case 1:
				name = header.getString();
				break;
			case 2:
				title = header.getString();
				break;
			case 4:
				setSequence( header.getInt64());
				break;
			case 3:
				setMessageId(CinHelper.bytes2Hex(header.getValue()));
				break;
			case 5:
				setDatetime( header.getInt64());
				break;
			case 6:
				url = header.getString();
				Trace.T("1 "+url);
				break;
			case 7:
				this.fujian = header.getInt64() == 1 ? true : false;
				break;
			case 8:
				description = header.getString();
				break;
			case 9:
				this.detailsContent = header.getString();
				break;
			default:
				break;
			}

		}

		ArrayList<CinBody> bodys = out_message.getBodys();

		for (CinBody bod : bodys) {

			CinMessage inner_msg = CinHelper.parseMsgFromBody(bod);

			// Method 2 fills content_m and method 3 sets url. Any other method, including the
			// method-1 mail body, sets mail_content, and with several such bodies the last one
			// wins.
			if (inner_msg.isMethod((byte) 2)) {

				// Each method-2 sub-message needs header 1, which supplies the map key.
				content_m.put(inner_msg.getHeader((byte) 1).getString(),
						inner_msg.getBody().getString());

			} else if (inner_msg.isMethod((byte) 3)) {
				url = inner_msg.getBody().getString();
				Trace.T("2 "+url);
			} else {
				mail_content = inner_msg.getBody().getString();
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
