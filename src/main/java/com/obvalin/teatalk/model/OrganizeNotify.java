/*
 * Notification record about a group, carrying ids, version, sender and approver user ids, names, a
 * type code and a read flag. replace overwrites every field from another instance, toString lists
 * them all, and the Parcelable pair serializes them.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrganizeNotify implements Parcelable {
	public long notify_id;
	public long groupId;
	public String groupName;
    public long version;
    public long fromUserId;
    public long approveUserId;
    public String fromUserName;
    public int type;
    /**
     * Held as an int, not a boolean, and carried through the parcel as an int.
     */
    public int isRead;
    
    /**
     * Copies all nine fields, notify_id included, so the target becomes a full copy of other.
     */
    public void replace(OrganizeNotify other){
    	notify_id= other.notify_id;
		groupId=other.groupId;
		version=other.version;
		fromUserId=other.fromUserId;
		type=other.type;
		isRead=other.isRead;
		groupName=other.groupName;
		fromUserName=other.fromUserName;
		approveUserId=other.approveUserId;
    }
    
    @Override
    public String toString() {
        return "OrganizeNotify [notify_id=" + notify_id + ", groupId="
                + groupId + ", groupName=" + groupName + ", version=" + version
                + ", fromUserId=" + fromUserId + ", approveUserId="
                + approveUserId + ", fromUserName=" + fromUserName + ", type="
                + type + ", isRead=" + isRead + "]";
    }

    /**
     * Order is the longs, then type and isRead, then both strings, then approveUserId last.
     * Reading in another order would shift every later field.
     */
    public static final Parcelable.Creator<OrganizeNotify> CREATOR = new Parcelable.Creator<OrganizeNotify>() {
        public OrganizeNotify createFromParcel(Parcel in) {
            OrganizeNotify notification = new OrganizeNotify();
            notification.notify_id = in.readLong();
            notification.groupId = in.readLong();
            notification.version = in.readLong();
            notification.fromUserId = in.readLong();
            notification.type = in.readInt();
            notification.isRead = in.readInt();
            notification.groupName = in.readString();
            notification.fromUserName = in.readString();
            notification.approveUserId = in.readLong();
            
            return notification;
        }
        public OrganizeNotify[] newArray(int size) {
            return new OrganizeNotify[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(notify_id);
        dest.writeLong(groupId);
        dest.writeLong(version);
        dest.writeLong(fromUserId);
        dest.writeInt(type);
        dest.writeInt(isRead);
        dest.writeString(groupName);
        dest.writeString(fromUserName);
        dest.writeLong(approveUserId);
    }
}
