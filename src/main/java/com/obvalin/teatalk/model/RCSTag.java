/*
 * Contact tag with an id, a name and member user ids, filled from the headers of a CinMessage. Two
 * tags are equal when their ids match. Only tagId and tagName go through the Parcel, so an
 * unparceled tag has an empty userIds list and null conetent and tagCode.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.List;

public class RCSTag implements Parcelable{
    public long tagId;
    public String tagName;
    public List<Long> userIds;
    public String conetent;
    public String tagCode;
    /**
     * Header type codes matched by the switch in parseFromMsg.
     */
    private final int HEADER_TAG_ID=1;
	private final int HEADER_TAG_NAME=2;
	private final int HEADER_TAG_USER_ID=3;
    public RCSTag(){
        userIds = new ArrayList<Long>();
    }
    
    /**
     * Compares tagId only. Passing a non-RCSTag throws ClassCastException, and passing null throws
     * NullPointerException.
     */
    public boolean equals(Object o){
        return tagId == ((RCSTag)o).tagId;
    }
    
    /**
     * Unknown header types are ignored. A later id or name header overwrites an earlier one, while
     * repeated user ids are added once.
     */
    public void parseFromMsg(CinMessage msg){
        for (CinHeader header : msg.getHeaders()) {
        	switch(header.getType()){
        	case HEADER_TAG_ID:
        		tagId=header.getInt64();
        		break;
        	case HEADER_TAG_NAME:
        		tagName=header.getString();
        		break;
        	case HEADER_TAG_USER_ID:
        		if (!userIds.contains(header.getInt64())) {
        			userIds.add(header.getInt64());
        		}
        		break;
        	}
        }
    }
    /**
     * Copies the name and code only; tagId and userIds keep their current values.
     */
    public void replace(RCSTag src){
        tagName = src.tagName;
        tagCode = src.tagCode;
    }
    
    public static final Parcelable.Creator<RCSTag> CREATOR = new Parcelable.Creator<RCSTag>() {
        public RCSTag createFromParcel(Parcel in) {
            RCSTag o = new RCSTag();
            o.tagId = in.readLong();
            o.tagName = in.readString();
            return o;
        }

        public RCSTag[] newArray(int size) {
            return new RCSTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(tagId);
        parcel.writeString(tagName);
    }
}
