/*
 * Holds one contact entry for friend suggestions and invitations: user id, cover id, size, status
 * and path, mobile number, remark name, a contact type code and an invitation status. Only the
 * plain fields go into a Parcel.
 */
package com.obvalin.teatalk.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.teatalk.model.ContactItemViewModel;
import com.obvalin.teatalk.model.sync.TContact;

/**
 * 新的朋友,推荐,申请,邀请状态的类
 */
public class SocialContact implements Parcelable {
    /**
     * Not parcelled, like tContact, so both are null on a copy made by createFromParcel.
     */
    public ContactItemViewModel contactItemModel;
    public TContact tContact;
    public String coverId;
    public int coverSize;
    public int coverStatus;
    /**
     * Starts as CONTACT_TYPE_DEFAULT (0). The other defined codes are CONTACT_TYPE_SOCIAL (1) and
     * CONTACT_TYPE_teatalk (2).
     */
    public int type = CONTACT_TYPE_DEFAULT;
    /**
     * Starts as APPLY_STATUS_DEFAULT (0). APPLY_STATUS_SENT (1) is the only other status defined
     * here.
     */
    public int applyStatus = APPLY_STATUS_DEFAULT;

    public String coverPath;
    public String mobile;
    public String remarkName;
    // 通讯录联系人身份
    public static final int CONTACT_TYPE_DEFAULT = 0;
    public static final int CONTACT_TYPE_SOCIAL = 1;
    /**teatalk朋友**/
    public static final int CONTACT_TYPE_teatalk = 2;
    // 邀请状态
    public static final int APPLY_STATUS_DEFAULT = 0;
    public static final int APPLY_STATUS_SENT = 1;
    public long userId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // userId is written first even though it is declared last. The read order in
        // createFromParcel follows this write sequence, not the declaration order, so any change
        // has to be made on both sides together.
        dest.writeLong(userId);
        dest.writeString(coverId);
        dest.writeInt(coverSize);
        dest.writeInt(coverStatus);
        dest.writeInt(type);
        dest.writeInt(applyStatus);
        dest.writeString(coverPath);
        dest.writeString(mobile);
        dest.writeString(remarkName);
    }

    public static final Creator<SocialContact> CREATOR = new Creator<SocialContact>() {

        @Override
        public SocialContact[] newArray(int size) {
            return new SocialContact[size];
        }

        @Override
        public SocialContact createFromParcel(Parcel source) {
            SocialContact entity = new SocialContact();
            entity.userId = source.readLong();
            entity.coverId = source.readString();
            entity.coverSize = source.readInt();
            entity.coverStatus = source.readInt();
            entity.type = source.readInt();
            entity.applyStatus = source.readInt();
            entity.coverPath = source.readString();
            entity.mobile = source.readString();
            entity.remarkName = source.readString();
            return entity;
        }
    };

}
