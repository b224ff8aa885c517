/*
 * Identifies one entry inside a grouped call-log item and lets it be passed in a Parcel. An entry
 * is described by its source, an RCS record id, and either a system call-log Uri or a number. Each
 * constructor fills only one of mSysUri and mSysCallLogNumber and leaves the other null.
 * writeToParcel and CREATOR keep the same field order.
 */
package com.obvalin.teatalk.model.calllog;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话记录的每一个item的数据类型
 */
public class CallLogItemType implements Parcelable{
    
    //通话记录来源
    public int callLogFrom;
    //RCS通话记录id
    public long mRcsId;
    //系统通话记录号码
    public String mSysCallLogNumber;
    //系统通话记录uri
    public Uri mSysUri;
    
    /**
     * CREATOR uses this constructor and then sets every field from the parcel.
     */
    public CallLogItemType() {
    }
    /****
     * CallLogItemType 有参构造方法
     * @param logFrom 通话记录来源（RCS？SYS?）
     * @param systemCallLogUri 系统通话记录uri
     * @param rcsId RCS通话记录id
     */
    public CallLogItemType(int logFrom,Uri systemCallLogUri,long rcsId) {
        this.callLogFrom = logFrom;
        this.mSysUri = systemCallLogUri;
        this.mRcsId = rcsId;
    }
    
    /****
     * CallLogItemType 有参构造方法
     * @param logFrom 通话记录来源（RCS？SYS?）
     * @param sysCallLogNumber 系统级别通话记录号码
     * @param rcsId RCS通话记录id
     */
    public CallLogItemType (int logFrom,String sysCallLogNumber,long rcsId) {
        this.callLogFrom = logFrom;
        this.mSysCallLogNumber = sysCallLogNumber;
        this.mRcsId = rcsId;
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel. writeValue lets a null mSysUri read back as null,
        // and writeString does the same for the number.
        dest.writeInt(callLogFrom);
        dest.writeLong(mRcsId);
        dest.writeString(mSysCallLogNumber);
        dest.writeValue(mSysUri);
    }
    
    public static final Parcelable.Creator<CallLogItemType> CREATOR = new Parcelable.Creator<CallLogItemType>() {
        
        @Override
        public CallLogItemType[] newArray(int size) {
            return new CallLogItemType[size];
        }
        
        @Override
        public CallLogItemType createFromParcel(Parcel in) {
            CallLogItemType item = new CallLogItemType();
            item.callLogFrom = in.readInt();
            item.mRcsId = in.readLong();
            item.mSysCallLogNumber = in.readString();
            item.mSysUri = (Uri)in.readValue(Uri.class.getClassLoader());
            return item;
        }
    };
}
