package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.sync.TContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Message base class
 *
 */
public abstract class MessageBase implements Serializable{ 
	/**
	 * 1024 * 900 = 921,600 bytes.
	 */
	public static final int COMPRESSION_IMAGE_SIZE = 1024*900;
	
	/**
	 * 8192 bytes, which is 8 KiB.
	 */
	public static final int DEFAULT_PACKAGE_SIZE = 8192;
	
	public static final int MESSAGE_TYPE_COUNT = 13;

	public static final int SEQUENCE_PROPORTION = 100;
	
	/**
	 * Message send direction
	 * 
	 */
	public static final int DIRECTION_SEND = 0;

	/**
	 * Message receive direction
	 * 
	 */
	public static final int DIRECTION_RECEIVE = 1;

	/**
	 * Message sync local
	 * 
	 */
	public static final int DIRECTION_SYNC = 2;

	/**
	 * File Status Error
	 */
	public static final int FILE_STATUS_UNKNOWN = 0;
	/**
	 * File Download Failed 
	 */
	public static final int FILE_STATUS_DOWNLOAD_FAILED = 1;
	/**
	 * File is downloading
	 */
	public static final int FILE_STATUS_DOWNLOADING = 2;
	/**
	 * File Download OK 
	 */
	public static final int FILE_STATUS_DOWNLOADOK = 3;
	/**
	 * File not exist in the server
	 */
	public static final int FILE_STATUS_SERVER_NOT_EXIST = 4;
	
	/**
	 * Same separator as TOS_SPLIT.
	 */
	public static final String DELIMITER = ";";
	public static final int STATUS_UNKNOWN = 0;
	/**
	 * Message status: sent
	 * 
	 */
	public static final int STATUS_SENT = 1;

	/**
	 * Message status: arrived
	 * 
	 */
	public static final int STATUS_ARRIVED = 2;

	/**
	 * Message status: failed
	 * 
	 */
	public static final int STATUS_FAILED = 3;
	
	/**
	 * Message status: draft
	 * 
	 */
	public static final int STATUS_DRAFT = 4;
	
	/**
	 * Message status: being sending
	 * 
	 */
	public static final int STATUS_SENDING = 5;
	
	/**
	 * Message status: undo
	 * 
	 */
	public static final int STATUS_UNDO = 6;

	public static final int STATUS_IGNORE = 404;
	
	public static final int TYPE_AUDIO_CALL = 21;

	/**
	 * Billing notification type
	 * 
	 */
	public static final int TYPE_BILL_NOTIFY = 57;

	/**
	 * Card message type
	 * 
	 */
	public static final int TYPE_CARD = 8;

	/**
	 * Emoticon message type
	 * 
	 */
	public static final int TYPE_EMOTICON = 6;

	/**
	 * Meeting notification type
	 * 
	 */
	public static final int TYPE_EUT_NOTIFICATION_MEETING = 51;

	/**
	 * System notification type
	 * 
	 */
	public static final int TYPE_EUT_NOTIFICATION_SYSTEM = 50;

	/**
	 * File message type
	 * 
	 */
	public static final int TYPE_FILE = 4;
	
	/**
	 * Free SMS message type
	 * 
	 */
	public static final int TYPE_FREE_SMS = 12;
	/**
	 * Graffiti message type
	 * 
	 */
	public static final int TYPE_GRAFFITI=7;

	/**
	 * Image message type
	 * 
	 */
	public static final int TYPE_IMAGE = 2;

	/**
	 * Location message type
	 * 
	 */
	public static final int TYPE_LOCATION = 9;

	/**
	 * Multimedia message type
	 * 
	 */
	public static final int TYPE_MULTI_IMAGE = 10;

	/**
	 * Basic notification type
	 * 
	 */
	public static final int TYPE_NOTIFY = 1;
	
	/**
	 * Organization notification type
	 * 
	 */
	public static final int TYPE_ORGANIZE_NOTIFY = 64;

	/**
	 * Hyperlink message type
	 * 
	 */
	public static final int TYPE_OUTLINK = 56;

	/**
	 * Public email notification type
	 * 
	 */
	public static final int TYPE_PUBLIC_EMAIL_NOTIFY = 20;

	/**
	 * Public platform plaintext message type
	 * 
	 */
	public static final int TYPE_PUBLIC_PLATFORM_PLAINTEXT = 13;

	/**
	 * Public platform forward message
	 * 
	 */
	public static final int TYPE_PUBLIC_PLATFORM_FORWARD = 15;

	/**
	 * Public platform image-text message type
	 * 
	 */
	public static final int TYPE_PUBLIC_PLATFORM_IMAGE_TEXT = 14;
	
	/**
	 * Richtext message type
	 * 
	 */
	public static final int TYPE_RICHTEXT = 58;
	
	/**
	 * Text type of text message
	 * 
	 */
	public static final int TYPE_TEXT = 0;

	/**
	 * These byte codes share the int type space in mType. In decimal they are 0x37 = 55, 0x41 =
	 * 65, 0x10 = 16 and 0x11 = 17, none of which collide with the int TYPE_ codes declared here.
	 * Check a new code against all of them.
	 */
	public static final byte TYPE_TEXT_AT = 0x37;
	public static final byte TYPE_TEXT_AT_ALL = 0x41;			//@all
	/**
	 * Input box in the chat message type
	 * 
	 */
	public static final int TYPE_TYPING_TEXT = 11;
	
	/**
	 * User defined file message type
	 */
	public static final byte TYPE_USER_DEFINED_FILE = 0x11;
	
	/**
	 * User defined text message type
	 */
	public static final byte TYPE_USER_DEFINED_TEXT = 0x10;
	
	/**
	 * Video message type
	 * 
	 */
	public static final int TYPE_VIDEO = 5;
	
	public static final int TYPE_VIDEO_CALL = 22;
	
	/**
	 * Voice message type
	 * 
	 */
	public static final int TYPE_VOICE = 3;
	
	
	public static final String TOS_SPLIT = ";";

	protected String mId = null;

	/**
	 * A new message defaults to an outgoing text message with unknown status.
	 */
	protected int mDirection = DIRECTION_SEND;

	protected int mType = TYPE_TEXT;

	protected long mFrom = 0;

	protected long mTo = 0;

	protected long mDateTime = 0;
	
	protected long mLocalDatetime = 0;

	protected long mSequence = 0;
	
	protected long mLocalSequence = 0;

	protected int mMsgStatus = STATUS_UNKNOWN;
	
	protected String mContent = null;
	
    protected ArrayList<String> mMobiles;
    protected ArrayList<Long> mUserIds;
    protected ArrayList<String> mUserNums;
    
	protected boolean isRead = false;
	
	protected boolean isDelete = false;

	/**
	 * Thumb status
	 * 
	 * @see FILE_STATUS_UNKNOWN
	 * @see FILE_STATUS_DOWNLOAD_FAILED
	 * @see FILE_STATUS_DOWNLOADING
	 * @see FILE_STATUS_DOWNLOADOK
	 * @see FILE_STATUS_SERVER_NOT_EXIST
	 */
	protected int mThumbStatus = FILE_STATUS_UNKNOWN;
	
	/**
	 * File status
	 * 
	 * @see FILE_STATUS_UNKNOWN
	 * @see FILE_STATUS_DOWNLOAD_FAILED
	 * @see FILE_STATUS_DOWNLOADING
	 * @see FILE_STATUS_DOWNLOADOK
	 * @see FILE_STATUS_SERVER_NOT_EXIST
	 */
	protected int mFileStatus = FILE_STATUS_UNKNOWN;
	
	protected boolean isShowTime = false;
	
	protected boolean isGroupMessage = false;
	
	protected boolean isListen = false;
	
	protected boolean isResend = false;		//是否重发
	
	protected boolean isAtMe = false;		//是否@此登录用户
	
	protected String atUserIds;
	
	protected int isRobot = 0;
	
	protected String channelId;

	/**
	 * Get the content
	 * 
	 * @return Message content, trimmed for text messages
	 */
	public String getContent() {
		
		// Trimming applies only to TYPE_TEXT. Other types return the stored string as is, and null
		// stays null. setContent stores the value untrimmed.
		if (mType == TYPE_TEXT && mContent != null) {
			return mContent.trim();
		}
		
		return mContent;
	}

	/**
	 * Get message creation time
	 * 
	 * @return Message creation time
	 */
	public long getDateTime() {
		return mDateTime;
	}

	/**
	 * Get message direction
	 * 
	 * @return Message direction
	 * @see DIRECTION_RECEIVE
	 * @see DIRECTION_SEND
	 */
	public int getDirection() {
		return mDirection;
	}

	/**
	 * Get file status
	 * 
	 * @return File status
	 */
	public int getFileStatus() {
		return mFileStatus;
	}
	
	/**
	 * Get the message sender ID
	 * 
	 * @return sender ID
	 */
	public long getFrom() {
		return mFrom;
	}
	
	/**
	 * Used by getFromName as the last fallback when no contact matches mFrom.
	 */
	public abstract String getFromID();
	
	/**
	 * Get the sender's display name
	 * 
	 * @return Display name of the sender, or the sender ID if no contact is found
	 */
	public String getFromName() {
		// Lookups run cheapest first: the logged-in user, then the current session's peer, then a
		// full contact search. Each early return skips the full search.
		TContact contact = RCSAppContext.getInstance().getSelfContact();
		if (contact != null && mFrom == contact.getUserId())
			return contact.getDisplayName();

		RCSSession session = RCSAppContext.getInstance().getSessionManager()
				.getCurrentSession();
		if (session != null && session.getPeerId() == mFrom)
			return session.getPeerName();
		
		Trace.F("full search");
		contact = RCSAppContext.getInstance().getContactManager()
				.getContactByUserId(mFrom);
		
		if (contact != null) {
			return contact.getDisplayName();
		}

		return getFromID();
	}
	
	public int getIsRobot() {
		return isRobot;
	}
	
	/**
	 * Get message local creation time
	 * 
	 * @return Message local creation time
	 */
	public long getLocalDatetime(){
		return mLocalDatetime;
	}
	
	public long getLocalSequence(){
		return mLocalSequence;
	}

	public abstract byte[] getMultimedia();

	/**
	 * Get the message ID
	 * 
	 * @return Message ID
	 */
	public String getMessageId() {
		return mId;
	}

	/**
	 * Get mobile lists
	 * 
	 * @return Recipient mobile numbers
	 */
	public ArrayList<String> getMobiles() {
		return mMobiles;
	}

	/**
	 * Get the message status
	 * 
	 * @return Message status
	 * @see STATUS_ARRIVED
	 * @see STATUS_DRAFT
	 * @see STATUS_FAILED
	 * @see STATUS_SENT
	 * @see STATUS_UNKNOWN
	 */
	public int getMsgStatus() {
		return mMsgStatus;
	}
	
    public long getSequence() {
        return mSequence;
    }

    /**
     * Get Thumb status
     * 
     * @return Thumb status
     */
    public int getThumbStatus(){
    	return mThumbStatus;
    }
	/**
	 * Get the message recipients ID
	 * 
	 * @return Recipients ID
	 */
	public long getTo() {
		return mTo;
	}
    
    public String getAtUserIds() {
		return atUserIds;
	}
    
	public String getChannelId() {
		return channelId;
	}
	
	/**
	 * Get the ByteArray of the Tos
	 * @return Byte[] of the Tos
	 */
	public byte[] getTosByteArray(){
		// Header codes 11, 22 and 23 (mobile, user id, user number) must match setTosCinMessage.
		// Headers are written in this order: mobiles, then ids, then numbers.
		CinMessage cm = new CinMessage((byte) 2);
		
		if(mMobiles != null)
			for(String num : mMobiles) {
				cm.addHeader(new CinHeader((byte) 11, num));
			}
	    
	    if(mUserIds != null)
			for(long id : mUserIds) {
				cm.addHeader(new CinHeader((byte) 22, id));
			}
	    
	    if(mUserNums != null)
			for(String num : mUserNums) {
	    		cm.addHeader(new CinHeader((byte) 23, num));
	    	}
		
		// Returns null rather than an empty array when all three lists are null or empty.
		// setTosByteArray(null) turns that back into three empty lists, so the round trip holds.
		if(cm.getHeaders().size() == 0)
			return null;
		else
			return cm.toBytes();
	}
	
	/**
	 * Get the type of the message
	 * 
	 * @return Type of the message
	 */
	public int getType() {
		return mType;
	}

    public ArrayList<Long> getUserIds() {
        return mUserIds;
    }
    
    public ArrayList<String> getUserNums() {
        return mUserNums;
    }
    
	/**
     * 判断该消息是否需要下载 做缩略图用
     * 
     * @return true 需要 false 不要
     */
    public boolean hasThumb() {
    	//位置消息只会有缩略图而不会有原图
    	return mType == TYPE_LOCATION || mType == TYPE_IMAGE ||mType == TYPE_VIDEO;
    	
    }
    
	/**
	 * 是否@某人
	 * @return
	 */
	public boolean isAtMe() {
		return isAtMe;
	}

	public boolean isDelete() {
		return isDelete;
	}
	
	public boolean isGroupMessage() {
		return isGroupMessage;
	}


	/**
	 * Check message is listened
	 * 
	 * @return True if message type is voice and has listened
	 */
	public boolean isListen() {
		return isListen;
	}
	/**
	 * Check message is read
	 * 
	 * @return True if message is read
	 */
	public boolean isRead() {
		return isRead;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	/**
     * Whether download file
     * 
     * @return True if need download file
     */
    public boolean needHandleFile() {
		// TYPE_USER_DEFINED_FILE (17) is compared against the int mType like the other codes.
		// TYPE_MULTI_IMAGE is not in this set.
		return mType == TYPE_IMAGE || mType == TYPE_LOCATION
				|| mType == TYPE_VOICE || mType == TYPE_VIDEO
				|| mType == TYPE_FILE||mType==TYPE_USER_DEFINED_FILE;
    }
	public void setAtMe(boolean isAtMe) {
		this.isAtMe = isAtMe;
	}

    public void setAtUserIds(String atUserIds) {
		this.atUserIds = atUserIds;
	}
    
    public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Set the content
	 * 
	 * @param content
	 *            Message content
	 */
	public void setContent(String content) {
		mContent = content;
	}

	/**
	 * Set message creation time
	 * 
	 * @param datetime
	 *            Message creation time
	 */
	public void setDatetime(long datetime) {
		mDateTime = datetime;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	/**
	 * Set message direction
	 * 
	 * @param direction
	 *            Message direction
	 * @see DIRECTION_RECEIVE
	 * @see DIRECTION_SEND
	 */
	public void setDirection(int direction) {
		mDirection = direction;
	}
	/**
	 * Set File status
	 * @param status
	 * @see FILE_STATUS_UNKNOWN
	 * @see FILE_STATUS_DOWNLOADOK
	 * @see FILE_STATUS_DOWNLOADING
	 * @see FILE_STATUS_DOWNLOAD_FAILED
	 * @see FILE_STATUS_SERVER_NOT_EXIST
	 */
	public void setFileStatus(int status) {
		this.mFileStatus = status;
	}
	/**
	 * Set the message sender ID
	 * 
	 * @param from
	 *            Sender ID
	 */
	public void setFrom(long from) {
		mFrom = from;
	}
	
	public void setGroupMessage(boolean isGroupMessage) {
		this.isGroupMessage = isGroupMessage;
	}
	
	public void setIsRobot(int isRobot) {
		this.isRobot = isRobot;
	}
	
	public void setListen(boolean isListen) {
		this.isListen = isListen;
	}
	/**
	 * Set the message local creation time
	 * 
	 * @param localDateTime
	 *            Message creation time
	 */
	public void setLocalDatetime(long localDateTime) {
		mLocalDatetime = localDateTime;
	}
	
	/**
	 * Sets only mLocalSequence. The parameter name shadows the field mSequence, which this method
	 * does not change.
	 */
	public void setLocalSequence(long mSequence) {
		this.mLocalSequence = mSequence;
		Trace.T("local seq:"+mSequence);
	}
	public abstract void setMultimedia(byte[] multimedia);

	/**
	 * Set the message ID
	 * 
	 * @param id
	 *            Message ID
	 */
	public void setMessageId(String id) {
		mId = id;
	}

	/**
	 * Set recipients mobile number
	 * 
	 * @param mobiles
	 */
	public void setMobiles(ArrayList<String> mobiles) {
		mMobiles = mobiles;
	}
	/**
	 * Set message status
	 * 
	 * @param status
	 *            Message status
	 * @see STATUS_ARRIVED
	 * @see STATUS_DRAFT
	 * @see STATUS_FAILED
	 * @see STATUS_SENT
	 * @see STATUS_UNKNOWN
	 */
	public void setMsgStatus(int status) {
		mMsgStatus = status;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setResend(boolean isResend) {
		this.isResend = isResend;
	}
	
    public void setSequence(long sequence) {
        mSequence = sequence;
    }

	public void setShowTime(boolean showTime) {
		this.isShowTime = showTime;
	}

	/**
	 * Set Thumb status
	 * @param status
	 * @see FILE_STATUS_UNKNOWN
	 * @see FILE_STATUS_DOWNLOADOK
	 * @see FILE_STATUS_DOWNLOADING
	 * @see FILE_STATUS_DOWNLOAD_FAILED
	 * @see FILE_STATUS_SERVER_NOT_EXIST
	 */
	public void setThumbStatus(int status){
		this.mThumbStatus = status;
	}
	
	/**
	 * Set the recipient ID
	 * 
	 * @param to
	 *            Receiver ID
	 */
	public void setTo(long to) {
		mTo = to;
	}

	/**
	 * Set the value for Tos
	 * @param value
	 * @see  getTosByteArray
	 */
	public void setTosByteArray(byte[] value){
		// All three lists are replaced before parsing, so any previous recipients are dropped even
		// when value is null.
		mMobiles = new ArrayList<String>();
		mUserIds = new ArrayList<Long>();
		mUserNums = new ArrayList<String>();
		if (value!=null){
			CinMessage message = CinMessageReader.parse(value);
			setTosCinMessage(message);
		}
	}
	
	/**
	 * Appends to the existing lists, which must all be non-null before this is called. Header
	 * types other than 11, 22 and 23 are ignored, and duplicates are kept.
	 */
	public void setTosCinMessage(CinMessage cm){
    	List<CinHeader> headerList = cm.getHeaders();
    	for(CinHeader header : headerList) {
    		if(header.getType() == 11) {
    			mMobiles.add(header.getString());
    		} else if (header.getType() == 22) {
				mUserIds.add(header.getInt64());
    		} else if (header.getType() == 23) {
				mUserNums.add(header.getString());
    		}
    	}
    }
	
	/**
	 * Set message type
	 * 
	 * @param type
	 *            The type of the message
	 */
	public void setType(int type) {
		mType = type;
	}

    public void setUserIds(ArrayList<Long> userIds) {
        this.mUserIds = userIds;
    }
    
    public void setUserNums(ArrayList<String> userNums) {
        this.mUserNums = userNums;
    }

}
