/*
 * Describes one group in the call-log list and carries it through a Parcel. A group holds counts,
 * a cursor position, the CallLogBean for its caller and the list of CallLogItemType entries.
 * Nesting works through writeValue and writeList, which hand off to the Parcelable code of
 * CallLogBean and CallLogItemType.
 */
package com.obvalin.teatalk.model.calllog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 通话记录分组元数据
 */
public class GroupMetadata implements Parcelable {
    // 电话类型
    public int mCallType;
    // 类型
    public int itemType;
    // 在当前搜索游标的位置
    public int cursorPosition;
    // 分组中的项目数量
    public int childCount;
    // 呼叫者相关信息
    public CallLogBean callLogBean;
    // 通话记录
    public ArrayList<CallLogItemType> callLogItemTypes;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCallType);
        dest.writeInt(itemType);
        dest.writeInt(cursorPosition);
        dest.writeInt(childCount);
        // These are written in the order createFromParcel reads them back; changing one side alone
        // misaligns every later field.
        dest.writeValue(callLogBean);
        dest.writeList(callLogItemTypes);
    }

    public static final Parcelable.Creator<GroupMetadata> CREATOR = new Parcelable.Creator<GroupMetadata>() {
        @Override
        public GroupMetadata[] newArray(int size) {
            return new GroupMetadata[size];
        }

        @Override
        public GroupMetadata createFromParcel(Parcel in) {
            GroupMetadata groupMetadata = new GroupMetadata();
            groupMetadata.mCallType = in.readInt();
            groupMetadata.itemType = in.readInt();
            groupMetadata.cursorPosition = in.readInt();
            groupMetadata.childCount = in.readInt();
            groupMetadata.callLogBean = (CallLogBean) in.readValue(CallLogBean.class.getClassLoader());
            // The list is always allocated here, so after unparcelling callLogItemTypes is
            // non-null, although a newly constructed GroupMetadata starts with it null.
            groupMetadata.callLogItemTypes = new ArrayList();
            in.readList(groupMetadata.callLogItemTypes, GroupMetadata.class.getClassLoader());
            return groupMetadata;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
