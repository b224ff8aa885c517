/*
 * A comment on a topic, holding sender and recipient user ids and text, which can be sent through
 * an Android Parcel; the two contact objects are not included in the parcel.
 */
package com.obvalin.teatalk.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.sync.TContact;

public class SocialComment extends BaseComment implements Parcelable {

    public SocialComment() {
        // Every new instance starts as TYPE_COMMENT, and createFromParcel then overwrites type
        // with the parcelled value.
        type = TYPE_COMMENT;
    }

    public long from;
    public TContact fromContact;
    public long to;
    public TContact toContact;
    public String content;

    /**
     * True when the sender id equals the signed-in user's id from the app context.
     */
    public boolean isSelfComment() {
        return RCSAppContext.getInstance().getSelfContact().getUserId() == from;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly. fromContact, toContact and
        // isFromServer are not written, so a copy that is read back has them null or false.
        dest.writeLong(commentId);
        dest.writeLong(topicId);
        dest.writeLong(dateTime);
        dest.writeInt(type);
        dest.writeByte((byte)(isRead ? 1 : 0));
        dest.writeByte((byte)(isDelete ? 1 : 0));
        dest.writeLong(from);
        dest.writeLong(to);
        dest.writeString(content);
    }

    public static final Creator<SocialComment> CREATOR = new Creator<SocialComment>() {

        @Override
        public SocialComment[] newArray(int size) {
            return new SocialComment[size];
        }

        @Override
        public SocialComment createFromParcel(Parcel source) {
            SocialComment entity = new SocialComment();
            entity.commentId = source.readLong();
            entity.topicId = source.readLong();
            entity.dateTime = source.readLong();
            entity.type = source.readInt();
            entity.isRead = source.readByte() == 1;
            entity.isDelete = source.readByte() == 1;
            entity.from = source.readLong();
            entity.to = source.readLong();
            entity.content = source.readString();
            return entity;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
