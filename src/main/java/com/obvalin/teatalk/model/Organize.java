/*
 * Group record with name, limits, version, creator, admin, portrait, introduction and
 * proclamation, passed between components as a Parcelable. getCreator and getCreatorName resolve
 * creatorId through RCSAppContext. A non-positive id is logged and gives null or an empty string.
 * The signed-in user gives the self contact, and any other id goes to the contact manager. replace
 * refreshes an existing instance from a newer copy.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.sync.TContact;

public class Organize implements Parcelable {
    public long groupId;
    public String groupName;
    public int groupMaxCount;
    public long version;
    public long creatorId;
    /**
     * Starts at -1 until set; the value is copied by replace and carried through the parcel.
     */
    public int msgType = -1;
    public boolean isTop;
    public long admin;
    public String groupPortraitid;
    public String groupIntroduction;
    public String groupProclamation;

    public void parseFromGetInfo(CinMessage cinMsg) {
    }

    /**
     * May return null for an unknown user id as well as for a non-positive one.
     */
    public TContact getCreator() {
        if (creatorId <= 0) {
            Trace.F("invalid creatorId id " + creatorId + " for group " + groupId);
            return null;
        }
        if (isSelfCreator()) {
            return RCSAppContext.getInstance().getSelfContact();
        }
        return RCSAppContext.getInstance().getContactManager().getContactByUserId(
                creatorId);
    }
    /**
     * Falls back to an empty string when the contact manager has no contact for creatorId.
     */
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
     * Compares against the self contact's user id, so it needs the self contact to be available.
     */
    public boolean isSelfCreator(){
        return creatorId == RCSAppContext.getInstance().getSelfContact().getUserId();
    }
    /**
     * groupId and isTop are not copied, so the target keeps its identity and pin state.
     */
    public void replace(Organize src){
        groupName = src.groupName;
        groupMaxCount = src.groupMaxCount;
        version = src.version;
        creatorId = src.creatorId;
        msgType = src.msgType;
        admin = src.admin;
        groupIntroduction = src.groupIntroduction;
        groupPortraitid = src.groupPortraitid;
        groupProclamation = src.groupProclamation;
    }
    
    /**
     * The read order must mirror writeToParcel exactly; isTop travels as one byte where 1 means
     * true.
     */
    public static final Parcelable.Creator<Organize> CREATOR = new Parcelable.Creator<Organize>() {
        public Organize createFromParcel(Parcel in) {
            Organize o = new Organize();
            o.groupId = in.readLong();
            o.groupName = in.readString();
            o.groupMaxCount = in.readInt();
            o.version = in.readLong();
            o.creatorId = in.readLong();
            o.msgType =  in.readInt();
            o.isTop = in.readByte() == 1;
            o.admin = in.readLong();
            o.groupPortraitid= in.readString();
            o.groupIntroduction = in.readString();
            o.groupProclamation=in.readString();
            return o;
        }

        public Organize[] newArray(int size) {
            return new Organize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Any field added here must be read back at the same position in CREATOR.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(groupId);
        parcel.writeString(groupName);
        parcel.writeInt(groupMaxCount);
        parcel.writeLong(version);
        parcel.writeLong(creatorId);
        parcel.writeInt(msgType);
        parcel.writeByte((byte) (isTop ? 1 :0));
        parcel.writeLong(admin);
        parcel.writeString(groupPortraitid);
        parcel.writeString(groupIntroduction);
        parcel.writeString(groupProclamation);
    }
}
