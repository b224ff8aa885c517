/*
 * Group record with name, limits, version, creator, pin flag and introduction, passed between
 * components as a Parcelable. It resolves its creator through RCSAppContext the same way Organize
 * does, and isInited tells whether any server data has been filled in. The constants at the top
 * give the values for group message handling.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.sync.TContact;

public class RCSGroup implements Parcelable {
	//1:代表支持群组消息的提醒和震动,
	//2:代表支持群组消息的震动,
	//3:代表不支持群组消息 
	public static final int GROUP_MSG_RECEIVE_AND_ALARM=1;//群组消息的提醒和震动
	public static final int GROUP_MSG_RECEIVE_SCLIENCE=2;//群组消息的震动
	public static final int GROUP_MSG_NOT_RECEIVE=3;//不支持群组消息 
	
    public long groupId;
    public String groupName;
    public int groupMaxCount;
    public long version;
    public long creatorId;
    public int msgType = -1;
    public boolean isTop;
    public String intro;

    public boolean isInited() {
        // False for a fresh instance, where all three are still 0. Setting any one, e.g. version
        // 3, makes it true.
        return creatorId != 0 || version > 0 || groupMaxCount != 0;
    }

    public void parseFromGetInfo(CinMessage cinMsg) {
        
    }

    /**
     * Returns null for a non-positive id and also when the contact manager has no such contact.
     */
    public TContact getCreator() {
        if(creatorId <= 0){
            Trace.F("invalid creatorId id "+creatorId+" for group " + groupId);
            return null;
        }
        if( isSelfCreator() ){
            return RCSAppContext.getInstance().getSelfContact();
        }
        
        return RCSAppContext.getInstance().getContactManager().getContactByUserId(creatorId);
    }
    public String getCreatorName() {
        if(creatorId <= 0){
            Trace.F("invalid creatorId id "+creatorId+" for group " + groupId);
            return "";
        }
        if( isSelfCreator() ){
            return RCSAppContext.getInstance().getSelfContact().getDisplayName();
        }
        
		TContact contact = RCSAppContext.getInstance().getContactManager().getContactByUserId(creatorId);
		
		if (contact != null) {
			return contact.getDisplayName();
		}
		return "";
	}
    /**
     * Compares against the account's user id, so it needs mAccount to be set.
     */
    public boolean isSelfCreator(){
        return creatorId == RCSAppContext.getInstance().mAccount.userId;
    }
    /**
     * groupId and isTop are left as they are, so the target keeps its identity and pin state.
     */
    public void replace(RCSGroup src){
    	groupName = src.groupName;
    	groupMaxCount = src.groupMaxCount;
		version = src.version;
		creatorId = src.creatorId;
		msgType = src.msgType;
		intro = src.intro;
    }
    
    /**
     * Reads back in the order writeToParcel writes; isTop is one byte where 1 means true.
     */
    public static final Parcelable.Creator<RCSGroup> CREATOR = new Parcelable.Creator<RCSGroup>() {
        public RCSGroup createFromParcel(Parcel in) {
        	RCSGroup g = new RCSGroup();
            g.groupId = in.readLong();
            g.groupName = in.readString();
            g.groupMaxCount = in.readInt();
            g.version = in.readLong();
            g.creatorId = in.readLong();
            g.msgType =  in.readInt();
            g.isTop = in.readByte() == 1;
            
            g.intro = in.readString();
            return g;
        }

        public RCSGroup[] newArray(int size) {
            return new RCSGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(groupId);
        parcel.writeString(groupName);
        parcel.writeInt(groupMaxCount);
        parcel.writeLong(version);
        parcel.writeLong(creatorId);
        parcel.writeInt(msgType);
        parcel.writeByte((byte) (isTop ? 1 :0));
        parcel.writeString(intro);
    }
}
