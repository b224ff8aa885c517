/*
 * A praise on a topic, identified by the praising user's id and carried through a Parcel along
 * with the shared comment fields. The user's contact object is left out of the parcel.
 */
package com.obvalin.teatalk.model.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.teatalk.model.sync.TContact;

public class SocialPraise extends BaseComment implements Parcelable {

    public SocialPraise() {
        // Marks the instance as TYPE_PRAISE. SocialTopicInfo keys its praise map by the userId of
        // these objects.
        type = TYPE_PRAISE;
    }

    public long userId;
    public TContact userContact;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentId);
        dest.writeLong(topicId);
        dest.writeLong(dateTime);
        dest.writeInt(type);
        dest.writeByte((byte)(isRead ? 1 : 0));
        dest.writeByte((byte)(isDelete ? 1 : 0));
        // userContact and isFromServer are skipped, so a parcelled copy has them null and false.
        dest.writeLong(userId);
    }

    public static final Creator<SocialPraise> CREATOR = new Creator<SocialPraise>() {

        @Override
        public SocialPraise[] newArray(int size) {
            return new SocialPraise[size];
        }

        @Override
        public SocialPraise createFromParcel(Parcel source) {
            SocialPraise entity = new SocialPraise();
            entity.commentId = source.readLong();
            entity.topicId = source.readLong();
            entity.dateTime = source.readLong();
            entity.type = source.readInt();
            entity.isRead = source.readByte() == 1;
            entity.isDelete = source.readByte() == 1;
            entity.userId = source.readLong();
            return entity;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
