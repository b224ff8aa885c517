/*
 * Holds one friend notification with a TYPE_* kind, a STATUS_* handling state, a time and a read
 * flag. Only some of its fields are sent through a Parcel.
 */
package com.obvalin.teatalk.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.teatalk.model.sync.TContact;

/**
 * 新的朋友,推荐,申请,邀请状态的类
 */
public class SocialContactNotify implements Parcelable {
    /**
     * MobileNo, rcsContact and rcsAvatarId are never written to the parcel, so they are null on a
     * copy built by createFromParcel.
     */
    public String MobileNo;
    public String messageId;
    public long fromId;
    /**
     * Compared against the TYPE_* constants below, while status uses the STATUS_* ones.
     */
    public int type;
    public int status;
    public long dateTime;
    public TContact rcsContact;
    public String rcsName;
    public boolean isRead;

    /** RCS Friend Cover ID**/
    public String rcsAvatarId;

    /***** 推荐 *******/
    public static final int TYPE_RECOMMEND = 0;

    /**
     * 申请
     **/
    public static final int TYPE_APPLY_FRIEND = 1;

    /**
     * 同意
     **/
    public static final int TYPE_AGREE_FRIEND = 2;

    /**
     * 未处理
     **/
    public static final int STATUS_UNDEAL = 0;

    /**
     * 同意
     **/
    public static final int STATUS_AGREE = 1;

    /**
     * 忽略
     **/
    public static final int STATUS_IGNORE = 2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven fields in the same order createFromParcel reads them. Changing only one
        // side would shift every later value.
        dest.writeString(messageId);
        dest.writeLong(fromId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeLong(dateTime);
        dest.writeString(rcsName);
        // The boolean goes in as a single byte, 1 or 0, and the reader treats only 1 as true.
        dest.writeByte((byte)(isRead ? 1 : 0));
    }

    public static final Creator<SocialContactNotify> CREATOR = new Creator<SocialContactNotify>() {

        @Override
        public SocialContactNotify[] newArray(int size) {
            return new SocialContactNotify[size];
        }

        @Override
        public SocialContactNotify createFromParcel(Parcel source) {
            SocialContactNotify entity = new SocialContactNotify();
            entity.messageId = source.readString();
            entity.fromId = source.readLong();
            entity.type = source.readInt();
            entity.status = source.readInt();
            entity.dateTime = source.readLong();
            entity.rcsName = source.readString();
            entity.isRead = source.readByte() == 1;
            return entity;
        }
    };

}
