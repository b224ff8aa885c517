/*
 * Holds one favorited chat message and its bookkeeping fields, and carries the message across a
 * Parcel as a raw byte blob. On unparceling, parseBlob decodes the blob into a CinMessage, takes
 * the group flag or peer mobile from it, builds a MessageBase for the signed-in account, and drops
 * the blob. getCinMessage and getValueBytes go the other way: they pick a session type and rebuild
 * a CinMessage for a given box id. getSize estimates the payload size from the message type.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.core.MessageUtil;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.MessageText;

public class FavoriteMsgInfo implements Parcelable {
	public static final long UNSYNCED_FAVOR_KEY = Long.MAX_VALUE;
	public String messageId;
	public long key;
	public int status;
	public long dateTime;
	public boolean isGroup;
	public String mobile;
	public byte[] blob;
	public MessageBase message;
	/**
	 * Package-private, so instances come from CREATOR or from code in this package.
	 */
	FavoriteMsgInfo()
    {
        
    }
	
	/**
	 * Returns null when message is null, which is the case when parseBlob ran without an account
	 * or failed.
	 */
	public CinMessage getCinMessage(long boxId) {
		if (null == message) {
			return null;
		} else {
			// session type of the thread the message belongs to
			int type = 0;
			// Group wins over every type check. For example, a non-group message of type 57 gives
			// 5, and a non-group type 0 message with user ids gives 1. Anything else stays 0.
			if (isGroup) {
				type = 2;
			} else if (message.getType() == 14) {
				type = 6;
			} else if (message.getType() == 20) {
				type = 7;
			} else if (message.getType() == 57) {
				type = 5;
			} else if (message.getType() == 50) {
				type = 4;
			} else if (message.getUserIds() != null || message.getMobiles() != null) {
				type = 1;
			}

			return MessageUtil.entityToCinMsg(true, type, boxId, mobile, message, false);
		}
	}
	
	/**
	 * Uses the same chain as getCinMessage but without the 57 and 50 branches, so those types fall
	 * through to 1 or 0. It expects message to be non-null.
	 */
	public int getSessionType(){
		int type = 0;
		
		if( isGroup ){
			type = 2;
		}
		else if( message.getType() == 14 ){
			type = 6;
		}
		else if( message.getType() == 20 ){
			type = 7;
		}
		else if( message.getUserIds() != null || message.getMobiles() != null ){
			type = 1;
		}
		
		return type;
	}
	
	/**
	 * Types 0 and 16 count the content bytes in the platform default charset. The casts below
	 * throw ClassCastException if the entity is not of the expected class.
	 */
	public int getSize() {
        switch (message.getType()) {
            case 0:
                return message.getContent().getBytes().length;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 17: {
                MessageMultiple multiple = (MessageMultiple) message;
                return multiple.getFileSize();
            }
            case 8: {
                MessageText text = (MessageText) message;
                CinBody cardHeader = 
                	MessageBroker.getCardBody(text.getUserId(), text.getName(), text
                        .getMobileNum(), text.getDepartment(), text.getHeadId(),
                        text.getUri());
                return cardHeader.getValue().length;
            }
            case 9: {
                MessageMultiple multiple = (MessageMultiple) message;
                CinBody locationBody = 
                	MessageBroker.getLocationBody(multiple.getLongitude(), 
                	        multiple.getLatitude(),
                		multiple.getThumbId(), multiple.getThumbFileSize(), this.message.getContent());
                // Thumbnail size plus the encoded location body, e.g. a 2000-byte thumbnail and a
                // 150-byte body give 2150.
                return ((MessageMultiple) message).getThumbFileSize()
                        + locationBody.getValue().length;
            }
            case 16:
            {
                return  message.getContent().getBytes().length;
            }
            default:
                return 0;
        }
	}
	
	/**
	 * Needs message to be set, since getCinMessage returns null otherwise.
	 */
	public byte[] getValueBytes(long boxId){
		CinMessage cinMsg = getCinMessage(boxId);
		return cinMsg.toBytes();
	}
	
	public boolean needSyncServer(){
		return status == 2;
	}
	
	/**
	 * Exceptions are only printed. blob is cleared only after a successful parse, so a failed
	 * parse keeps it and a later call is a no-op once it is cleared.
	 */
	void parseBlob(){
		try {
			if (blob == null) {
				return;
			}

			CinMessage msg = CinMessageReader.parse(blob);

			if (msg.isMethod((byte) 17)) {
				isGroup = true;
			} else if (msg.containsHeader((byte) 11)) {
				mobile = msg.getHeader((byte) 11)
						.getString();
			}

			// message is built only when an account is present; otherwise it stays null.
			if (RCSAppContext.getInstance().mAccount != null) {
				message = MessageUtil.cinMsgToEntity(false, RCSAppContext
						.getInstance().mAccount.userId, msg);
			}

			blob = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The read order must mirror writeToParcel field for field.
	 */
	public static final Parcelable.Creator<FavoriteMsgInfo> CREATOR = new Parcelable.Creator<FavoriteMsgInfo>() {
		public FavoriteMsgInfo createFromParcel(Parcel in) {
			FavoriteMsgInfo info = new FavoriteMsgInfo();
			info.messageId = in.readString();
			info.key = in.readLong();
			info.status = in.readInt();
			info.dateTime = in.readLong();
			info.mobile = in.readString();
			info.isGroup = in.readByte() == 1 ? true : false;
			// A length of 0 means no byte array follows, and blob stays null.
			int length = in.readInt();
			if (length > 0) {
				info.blob = new byte[length];
				in.readByteArray(info.blob);
			}

			info.parseBlob();
			return info;
		}

		public FavoriteMsgInfo[] newArray(int size) {
			return new FavoriteMsgInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageId);
		dest.writeLong(key);
		dest.writeInt(status);
		dest.writeLong(dateTime);
		dest.writeString(mobile);
		dest.writeByte((byte) (isGroup ? 1 : 0));
		// A null blob is written as length 0 with no array, which the reader treats as no blob.
		int length = blob == null ? 0 : blob.length;
		dest.writeInt(length);
		if (blob != null && blob.length > 0) {
			dest.writeByteArray(blob);
		}
	}
}
