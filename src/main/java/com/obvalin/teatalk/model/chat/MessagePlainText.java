/*
 * Encodes a titled text item with a link as a message payload: title, date and description go in
 * headers, the url goes in the body, and setMultimedia reads them back. getMessageId is overridden
 * to return the separately set publicMessageId instead of the base message id.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;

import java.util.ArrayList;

public class MessagePlainText extends MessageBase {

    private static final long serialVersionUID = 1L;
    private static final byte HEADER_TITLE = 1;
    private static final byte HEADER_DATETIME = 2;
    private static final byte HEADER_DESCRIPTION = 3;
    private String title;
    private String description;
    private String url;
    private long date;

    /**
     * Returned by getMessageId. It stays null until setPublicMessageId is called.
     */
    private String publicMessageId;

	@Override
	public String getFromID() {
		return null;
	}

    public long getDate() {
        return date;
    }

    public String getDescription() {

        return description;
    }

    @Override
    public String getMessageId() {

        return publicMessageId;
    }

    @Override
    public byte[] getMultimedia() {

        // The date is written even when it is 0. The url is the only body.
        CinMessage composit_message = new CinMessage((byte) 31);
        composit_message.addHeader(new CinHeader(HEADER_TITLE, title));
        composit_message.addHeader(new CinHeader(HEADER_DATETIME, date));
        composit_message.addHeader(new CinHeader(HEADER_DESCRIPTION, description));
        composit_message.addBody(new CinBody(url));
        return composit_message.toBytes();
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setMultimedia(byte[] multimedia) {

        // Headers missing from the payload leave their fields as they were, and unknown header
        // types are skipped.
        CinMessage out_message = CinMessageReader.parse(multimedia);
        ArrayList<CinHeader> headers = out_message.getHeaders();
        for (CinHeader header : headers) {
            byte type = header.getType();
            switch (type) {
                case HEADER_TITLE:
                    title = header.getString();
                    break;
                case HEADER_DATETIME:
                    date = header.getInt64();
                    break;
                case HEADER_DESCRIPTION:
                    description = header.getString();
                    break;
                default:
                    break;
            }
        }
        // The url comes from the body rather than from a header, matching getMultimedia.
        url = out_message.getBody().getString();
    }

    public void setPublicMessageId(String publicMessageId) {

        this.publicMessageId = publicMessageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
