/*
 * Holds one call-log row and carries it between Android components as a Parcelable. A row is built
 * either from a Cursor or rebuilt from a Parcel through CREATOR. In the Cursor path,
 * FeatureCheck.isEnabled() chooses between fixed column positions and columns looked up by name.
 * The nested ContactInfo is created from the same cursor with only the row id, and is written
 * inside the parent parcel. Every field that writeToParcel writes must be read back in the same
 * order by createFromParcel, so the two always change together.
 */
package com.obvalin.teatalk.model.calllog;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import d.c.a.e.FeatureCheck;

import java.util.ArrayList;
import java.util.LinkedList;

public class CallLogBean implements Parcelable {

    public long photo_id;
    public String normalized_number;
    public String formatted_number;
    public String matched_number;
    public String lookup_uri;
    public String numberlabel;
    public String numbertype;
    public String geocoded_location;
    public String countryiso;
    public String name;
    public long _id;
    public long date;
    public String number;
    public int duration;
    public int type;
    public int is_read;

    public String user_id;
    public String fetion_id;
    /**
     * Both constructors leave this null; only createFromParcel is sure to put a list here,
     * possibly an empty one.
     */
    public LinkedList<Uri> mCallLogUris;
    /** 与系统兼容的类型 */
    public int base_call_type = 0;
    public ArrayList<Integer> mCallTypes = new ArrayList<Integer>();
    public ContactInfo mContactInfo;

    /**
     * CREATOR uses this constructor and then overwrites every field. The Cursor constructor does
     * not call it, so a row from a cursor starts with countryiso and numberlabel null until its
     * branches set them.
     */
    public CallLogBean() {
        countryiso = "TeaTalk";
        numberlabel = "手机";
    }

    /**
     * 获得通话记录人的信息
     */
    private ContactInfo getContactInfoFromCallLog(Cursor cursor) {
        // Only callLogId is filled, from column 0, which is the same column as _id; all other
        // contact fields keep their defaults.
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.callLogId = cursor.getLong(0);
        return contactInfo;
    }

    public static class ContactInfo implements Parcelable {
        public long callLogId;
        public Uri lookupUri;
        public String name;
        public int type;
        public String label;
        public String number;
        public String formattedNumber;

        // 标准位数的号码
        public String normalizedNumber;

        public long photoId;
        public Uri photoUri;

        /**
         * With every compared field null or zero, this equals any ContactInfo whose name, label
         * and numbers are null and whose type and photoId are 0.
         */
        public static ContactInfo EMPTY = new ContactInfo();

        @Override
        public boolean equals(Object object) {

            if (this == object) {
                return true;
            }
            if (object == null) {
                return false;
            }
            // The classes must match exactly, so an instance of a subclass never equals a
            // ContactInfo.
            if (ContactInfo.class != object.getClass()) {
                return false;
            }

            ContactInfo info = (ContactInfo) object;
            // callLogId, lookupUri and photoUri are not compared, so entries from two different
            // call-log rows with the same contact details are equal. TextUtils.equals treats two
            // nulls as equal.
            if (!TextUtils.equals(name, info.name)) {
                return false;
            }

            if (type != info.type) {
                return false;
            }
            if (!TextUtils.equals(label, info.label)) {
                return false;
            }
            if (!TextUtils.equals(number, info.number)) {
                return false;
            }
            if (!TextUtils.equals(formattedNumber, info.formattedNumber)) {
                return false;
            }
            if (!TextUtils.equals(normalizedNumber, info.normalizedNumber)) {
                return false;
            }
            if (photoId != info.photoId) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result;
            // Mixes only name, which equals also compares. With name null this gives 31, then
            // 31 * 31 + 0 = 961.
            result = 31;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match createFromParcel field by field. writeValue tags each Uri,
            // so a null lookupUri or photoUri reads back as null.
            dest.writeLong(callLogId);
            dest.writeValue(lookupUri);
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeString(label);
            dest.writeString(number);
            dest.writeString(formattedNumber);
            dest.writeString(normalizedNumber);
            dest.writeLong(photoId);
            dest.writeValue(photoUri);
        }

        public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
            @Override
            public ContactInfo createFromParcel(Parcel source) {
                ContactInfo info = new ContactInfo();
                info.callLogId = source.readLong();
                info.lookupUri = (Uri) source.readValue(Uri.class.getClassLoader());
                info.name = source.readString();
                info.type = source.readInt();
                info.label = source.readString();
                info.number = source.readString();
                info.formattedNumber = source.readString();
                info.normalizedNumber = source.readString();
                info.photoId = source.readLong();
                info.photoUri = (Uri) source.readValue(Uri.class.getClassLoader());
                return info;
            }

            @Override
            public ContactInfo[] newArray(int size) {
                return new ContactInfo[size];
            }
        };
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This field order is the contract with CREATOR.createFromParcel below; adding a field on
        // one side only shifts every later read.
        out.writeLong(_id);
        out.writeString(number);
        out.writeLong(date);
        out.writeInt(duration);
        out.writeInt(type);
        out.writeString(name);
        out.writeInt(is_read);
        out.writeString(countryiso);
        out.writeString(geocoded_location);
        out.writeString(numbertype);
        out.writeString(numberlabel);
        out.writeString(lookup_uri);
        out.writeString(matched_number);
        out.writeString(normalized_number);
        out.writeLong(photo_id);
        out.writeString(formatted_number);
        out.writeString(user_id);
        out.writeString(fetion_id);
        out.writeInt(base_call_type);
        // writeValue stores ContactInfo with its type tag, so a null mContactInfo also comes back
        // as null.
        out.writeValue(mContactInfo);
        out.writeList(mCallTypes);
        out.writeList(mCallLogUris);
    }

    public static final Parcelable.Creator<CallLogBean> CREATOR = new Parcelable.Creator<CallLogBean>() {

        @Override
        public CallLogBean[] newArray(int size) {
            return new CallLogBean[size];
        }

        @Override
        public CallLogBean createFromParcel(Parcel in) {
            // The parcel values overwrite the no-arg constructor's defaults for countryiso and
            // numberlabel, even when those values are null.
            CallLogBean item = new CallLogBean();
            item._id = in.readLong();
            item.number = in.readString();
            item.date = in.readLong();
            item.duration = in.readInt();
            item.type = in.readInt();
            item.name = in.readString();
            item.is_read = in.readInt();
            item.countryiso = in.readString();
            item.geocoded_location = in.readString();
            item.numbertype = in.readString();
            item.numberlabel = in.readString();
            item.lookup_uri = in.readString();
            item.matched_number = in.readString();
            item.normalized_number = in.readString();
            item.photo_id = in.readLong();
            item.formatted_number = in.readString();
            item.user_id = in.readString();
            item.fetion_id = in.readString();
            item.base_call_type = in.readInt();
            item.mContactInfo = (ContactInfo) in.readValue(ContactInfo.class.getClassLoader());
            // Fresh lists are always allocated, so after unparcelling both mCallTypes and
            // mCallLogUris are non-null.
            item.mCallTypes = new ArrayList<Integer>();
            in.readList(item.mCallTypes, CallLogBean.class.getClassLoader());

            item.mCallLogUris = new LinkedList<Uri>();
            in.readList(item.mCallLogUris, CallLogBean.class.getClassLoader());
            return item;
        }
    };

    public CallLogBean(Cursor c) {

        // Column 0 feeds both _id and the ContactInfo's callLogId.
        _id = c.getLong(0);
        mContactInfo = getContactInfoFromCallLog(c);
        // When enabled, fields are read by fixed position (1 to 4, 7 and 16), so the cursor's
        // projection must keep that layout. Otherwise only number, date, duration and type are
        // looked up by name, and geocoded_location and is_read stay unset.
        if (FeatureCheck.isEnabled()) {
            number = c.getString(1);
            date = c.getLong(2);
            duration = c.getInt(3);
            type = c.getInt(4);
            geocoded_location = c.getString(7);
            is_read = c.getInt(16);
        } else {
            number = c.getString(c.getColumnIndex("number"));
            date = c.getLong(c.getColumnIndex("date"));
            duration = c.getInt(c.getColumnIndex("duration"));
            type = c.getInt(c.getColumnIndex("type"));
        }

        // The index must be above 0, so this branch runs only when base_call_type sits at a
        // position other than the first. getColumnIndexOrThrow then makes the name column
        // mandatory.
        if (c.getColumnIndex("base_call_type") > 0) {
            name = c.getString(c.getColumnIndexOrThrow("name"));
            base_call_type = c.getInt(c.getColumnIndex("base_call_type"));
            // Example: base_call_type 2 reads user_id and fetion_id and sets countryiso to
            // "TeaTalk". A value of 3, 0 or below leaves both ids null and countryiso unchanged.
            if (base_call_type != 3) {
                if (base_call_type > 0) {
                    user_id = c.getString(c.getColumnIndex("user_id"));
                    fetion_id = c.getString(c.getColumnIndexOrThrow("fetion_id"));
                    countryiso = "TeaTalk";
                }
            }
        } else {
            // Without base_call_type, countryiso is read from position 5 only in the fixed-layout
            // mode; otherwise it stays null.
            if (FeatureCheck.isEnabled()) {
                countryiso = c.getString(5);
            }
        }
    }

}
