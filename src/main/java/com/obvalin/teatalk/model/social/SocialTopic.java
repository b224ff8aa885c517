/*
 * A topic id paired with a version number, parcelled as two longs and read back in the same order.
 */
package com.obvalin.teatalk.model.social;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialTopic implements Parcelable {

    public long topicId;
    public long version;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(topicId);
        // Read back right after topicId, so swapping the two writes would swap the values on the
        // receiving side.
        dest.writeLong(version);
    }

    public static final Creator<SocialTopic> CREATOR = new Creator<SocialTopic>() {

        @Override
        public SocialTopic[] newArray(int size) {
            return new SocialTopic[size];
        }

        @Override
        public SocialTopic createFromParcel(Parcel source) {
            SocialTopic entity = new SocialTopic();
            entity.topicId = source.readLong();
            entity.version = source.readLong();
            return entity;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
