/*
 * Holds one contact that merges a system phonebook entry (contactId, phonebook name, and a
 * SysContact parsed from message bytes) with a server user card (a TUser parsed from card bytes),
 * plus local flags and pinyin sort keys. Name lookups go through a fixed priority chain whose
 * first step is a remark name read from SocialContactDAO on every call. The object travels between
 * components as a Parcelable, so writeToParcel and CREATOR must keep the same field order. Raw
 * bytes stored by setInnerData cross the parcel unparsed and are turned into rcsUser and
 * sysContact on the receiving side. Equality and hashing depend only on userId.
 */
package com.obvalin.teatalk.model.sync;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalnetix.cinclient.entity.ContactDataItem;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.utils.PinyinUtils;

import java.security.MessageDigest;
import java.util.List;

public class TContact implements Parcelable {

    /**
     * Portrait CRC value treated as no portrait: getPortraitCrc turns it into null and
     * isPortraitValid rejects it.
     */
    public static final String NULL_PORTRAIT_CRC = "1000";

    /**
     * A value above 0 means the contact exists in the system phonebook; isSysContact and
     * isInSystemPhonebook test only this.
     */
    private long contactId;

    private String mobileNum;

    private String phonebookName;// 手机通讯录名称

    private long userId;

    private String rcsName;// RCS名称

    private String rcsAvatarId;

    private int activeStatus;

    private boolean isBlack;

    private boolean isFavor;

    private boolean isEut;

    private TUser rcsUser;

    private SysContact sysContact;

    /**
     * Raw card bytes stored by setInnerData; they are parsed only in createFromParcel and cleared
     * there afterwards.
     */
    private byte[] mRCSUser;

    /**
     * Raw system-contact bytes stored by setInnerData; after unparceling they are parsed, hashed
     * into the cloud key and cleared.
     */
    private byte[] mSysContact;

    private String pinyin;

    private String rcsPinyin;

    /**
     * Written only by initPinyin and the parcel; upper-cased except when it falls back to the
     * mobile number.
     */
    private String searchPinyin;

    private String mCloudKey;

    private int onlineStatus;

    private String FirstPinYin;

    private String channelId;

    public String getFirstPinYin() {
        return FirstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        FirstPinYin = firstPinYin;
    }

    public int getOnLineStatus() {
        return onlineStatus;
    }

    public void setOnLineStatus(int online) {
        this.onlineStatus = online;
    }

    public String getCloudname() {
        return getDisplayName();
    }

    public String getCloudKey() {
        return mCloudKey;
    }

    public void setCloudKey(String mCloudKey) {
        this.mCloudKey = mCloudKey;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    /**
     * Same order as getDisplayName but stops at mobileNum with no userId fallback, so it can
     * return null or empty; isDisplayNameAvailable relies on that difference.
     */
    private String getDisplayNameTwo() {
        SocialContact contact = SocialContactDAO.get(null, userId);
        if (contact != null && !TextUtils.isEmpty(contact.remarkName)) {
            return contact.remarkName;
        } else if (!TextUtils.isEmpty(phonebookName)) {
            return phonebookName;
        } else if (!TextUtils.isEmpty(rcsName)) {
            return rcsName;
        } else if (rcsUser != null) {
            return rcsUser.getDisplayName();
        }
        return mobileNum;
    }

    /**
     * First non-empty of remark name, phonebook name, rcsName, card display name, mobile number,
     * then userId. Example: no remark, empty phonebook name, rcsName "Lee" gives "Lee"; with every
     * source empty and no card, userId 0 gives "0". Each call performs a DAO lookup.
     */
    public String getDisplayName() {

        String remarkName = getRemarkName();
        if (!TextUtils.isEmpty(remarkName)) {
            return remarkName;
        } else if (!TextUtils.isEmpty(phonebookName)) {
            return phonebookName;
        } else if (!TextUtils.isEmpty(rcsName)) {
            return rcsName;
        } else if (rcsUser != null) {
            return rcsUser.getDisplayName();
        } else if (!TextUtils.isEmpty(mobileNum)) {
            return mobileNum;
        } else {
            return String.valueOf(userId);
        }
    }

    /**
     * The default applies only when the card branch yields an empty or null name, because every
     * other branch checks emptiness or returns a number string.
     */
    public String getDisplayName(String defaultStr) {
        String displayName = getDisplayName();
        return TextUtils.isEmpty(displayName) ? defaultStr : displayName;
    }

    public boolean isDisplayNameAvailable() {
        // False when the chain in getDisplayNameTwo ends at a null or empty mobile number.
        return getDisplayNameTwo() != null && !getDisplayNameTwo().equals("");// 判断联系名称显示是否“（空）”
    }

    /**
     * Returns a long flag, 1 or 0, instead of a boolean, based on the same contactId test as
     * isSysContact.
     */
    public long isInSystemPhonebook() {
        return contactId > 0 ? 1 : 0;
    }

    /**
     * Rewrites the stored field, so "8613800000000" becomes "+8613800000000" permanently. Later
     * calls no longer see a leading "86", and the prefixed value is what getCustomTypeName,
     * getPhoneType and the parcel then use.
     */
    public String getPhoneNumber() {
        if (mobileNum != null && mobileNum.startsWith("86"))
            mobileNum = "+" + mobileNum;

        return mobileNum;
    }

    /**
     * Finds the first system phone entry whose data equals mobileNum exactly; null without a
     * SysContact or without a match.
     */
    public String getCustomTypeName() {
        if (sysContact != null) {

            List<ContactDataItem> contactDataItem = sysContact.getPhoneList();

            for (ContactDataItem item : contactDataItem) {
                if (item.getData().equals(mobileNum)) {
                    return item.getDataTypeName();
                }
            }

        }
        return null;
    }

    public String getCustomPhoneNoByUserId(long userId) {
        return mobileNum;
    }

    /**
     * Same exact-match search as getCustomTypeName, returning 0 when nothing matches.
     */
    public int getPhoneType() {
        if (sysContact != null) {

            List<ContactDataItem> contactDataItem = sysContact.getPhoneList();

            for (ContactDataItem item : contactDataItem) {
                if (item.getData().equals(mobileNum)) {
                    return item.getDataType();
                }
            }

        }
        return 0;
    }

    /**
     * Falls back to the card's number only when mobileNum is empty, without storing it.
     */
    public String getMobileNum() {
        if (TextUtils.isEmpty(mobileNum) && rcsUser != null) {
            return rcsUser.getPhoneNumber();
        }
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Keeps the card's userId in step with the contact's.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        if (rcsUser != null) {
            rcsUser.setUserId(userId);
        }
    }

    /**
     * The card name is used only when rcsName is empty and a card exists.
     */
    public String getRcsName() {
        if (TextUtils.isEmpty(rcsName) && rcsUser != null) {
            return rcsUser.getName();
        } else {
            return rcsName;
        }
    }

    public String getNickName() {
        if (rcsUser != null) {
            return rcsUser.getName();
        }
        return null;
    }

    public void setNickName(String nickname) {
        if (rcsUser != null) {
            rcsUser.setName(nickname);
        }
    }

    public String getMood() {
        if (rcsUser != null) {
            return rcsUser.getMood();
        }
        return null;
    }

    public String getEMail() {
        if (rcsUser == null) {
            return null;
        } else {
            return rcsUser.getEMail();
        }
    }

    public int getGender() {
        if (rcsUser != null) {
            return rcsUser.getGender();
        }
        return 0;
    }

    public String getMailAddr() {
        if (rcsUser == null) {
            return null;
        } else {
            return rcsUser.getMailAddr();
        }
    }

    public String getMailCode() {
        if (rcsUser == null) {
            return null;
        } else {
            return rcsUser.getMailCode();
        }
    }

    public int getExpression() {
        if (rcsUser != null) {
            return rcsUser.getExpression();
        }
        return 0;
    }

    public long getVersion() {
        if (rcsUser != null) {
            return rcsUser.getVersion();
        }
        return 0;

    }

    public void setRcsName(String rcsName) {
        this.rcsName = rcsName;
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

    public boolean isFavor() {
        return isFavor;
    }

    public void setEut(boolean isEut) {
        this.isEut = isEut;
    }

    public boolean isEut() {
        return isEut;
    }

    /**
     * Stores both arrays as given with no parsing; see createFromParcel for when they take effect.
     */
    public void setInnerData(byte[] rcsUser, byte[] sysContact) {
        this.mRCSUser = rcsUser;
        this.mSysContact = sysContact;
    }

    /**
     * Null input changes nothing. Otherwise it replaces any existing rcsUser with a fresh card
     * carrying this userId. An existing mobileNum wins and is pushed into the card; when mobileNum
     * is empty, it is taken from the card. Setting activeStatus to 1 makes isActiveUser true once
     * userId is positive.
     */
    public void setRcsData(byte[] rcscard) {
        if (rcscard != null) {
            rcsUser = new TUser();
            rcsUser.setUserId(userId);
            rcsUser.parseRcsCardFromServer(rcscard);
            if (!TextUtils.isEmpty(mobileNum)) {
                rcsUser.setPhoneNumber(mobileNum);
            } else {
                mobileNum = rcsUser.getPhoneNumber();
            }
            activeStatus = 1;
        }
    }

    public void setRcsUser(TUser rcsUser) {
        this.rcsUser = rcsUser;
    }

    /**
     * Null input keeps the current sysContact; otherwise it is replaced by one parsed from the
     * message bytes.
     */
    public void setSysData(byte[] sysContData) {
        if (sysContData != null) {
            sysContact = new SysContact();
            sysContact.parseFromMsg(CinMessageReader.parse(sysContData));
        }

    }

    public String getPhonebookName() {
        return phonebookName;
    }

    public void setPhonebookName(String phonebookName) {
        this.phonebookName = phonebookName;
    }

    public List<ContactDataItem> getPhoneList() {
        return sysContact != null ? sysContact.getPhoneList() : null;
    }

    public List<ContactDataItem> getAllRcsPhoneData() {
        return sysContact != null ? sysContact.getPhoneList() : null;
    }

    /**
     * Remark name from the social contact row for this userId; null when there is no row or the
     * remark is empty.
     */
    public String getRemarkName() {
        SocialContact contact = SocialContactDAO.get(null, userId);
        if (contact != null && !TextUtils.isEmpty(contact.remarkName)) {
            return contact.remarkName;
        } else {
            return null;
        }
    }

    public List<ContactDataItem> getEmailList() {
        return sysContact != null ? sysContact.getEmailList() : null;
    }

    public List<ContactDataItem> getCompanyList() {
        return sysContact != null ? sysContact.getCompanyList() : null;
    }

    public List<ContactDataItem> getAddressList() {
        return sysContact != null ? sysContact.getAddressList() : null;
    }

    public String getNote() {
        return sysContact != null ? sysContact.getNote() : null;
    }

    public String getBirthday() {
        return sysContact != null ? sysContact.getBirthday() : null;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Compares userId alone, so two contacts that both have userId 0 count as the same user.
     */
    public boolean isSameUser(TContact tContact) {
        if (tContact == null)
            return false;

        if (tContact.getUserId() == getUserId())
            return true;

        return false;
    }

    /**
     * Three cases. If pinyin is unset and rcsPinyin is unset, both keys become mobileNum as is,
     * possibly null. If pinyin is unset and rcsPinyin is set, pinyin is built from the display
     * name and the search key upper-cased; rcsPinyin's content itself is not used. If pinyin is
     * already set, only the search key is refreshed in upper case.
     */
    public void initPinyin() {
        if (pinyin == null) {
            if (rcsPinyin == null) {
                pinyin = mobileNum;
                searchPinyin = pinyin;
            } else {
                pinyin = PinyinUtils.getPingYin(getDisplayName());
                searchPinyin = pinyin.toUpperCase();
            }
        } else {
            searchPinyin = pinyin.toUpperCase();
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Needs both a positive userId and activeStatus 1; for example, setRcsData on a contact with
     * userId 5 makes this true.
     */
    public boolean isActiveUser() {
        return userId > 0 && activeStatus == 1;
    }

    public boolean isSysContact() {
        return contactId > 0;
    }

    public boolean isMale() {
        return getRcsData() != null && getRcsData().getGender() == 1;
    }

    public void setRcsAvatarId(String photoID) {
        rcsAvatarId = photoID;
    }

    public String getRcsAvatarId() {
        return rcsAvatarId;
    }

    /**
     * The avatar id wins; the card's CRC is used only when the avatar id is empty.
     */
    private String getPortraitCrcInner() {
        String crc = rcsAvatarId;
        if (TextUtils.isEmpty(rcsAvatarId) && rcsUser != null) {
            crc = rcsUser.getPortraitCrc();
        }

        return crc;
    }

    /**
     * Only the sentinel is mapped to null; an empty string passes through unchanged.
     */
    public String getPortraitCrc() {
        String crc = getPortraitCrcInner();
        if (!TextUtils.isEmpty(crc) && crc.equals(NULL_PORTRAIT_CRC)) {
            crc = null;
        }

        return crc;
    }

    /**
     * Writes both sources so getPortraitCrcInner returns the same value whichever one it reads.
     */
    public void setPortraitCrc(String crc) {
        rcsAvatarId = crc;
        if (rcsUser != null) {
            rcsUser.setPortraitCrc(crc);
        }
    }

    public boolean isPortraitValid() {
        String crc = getPortraitCrcInner();
        if (TextUtils.isEmpty(crc) || crc.equals(NULL_PORTRAIT_CRC)) {
            return false;
        }

        return true;
    }

    public boolean isCorrectUser() {
        return userId > 0;
    }

    /**
     * Any non-empty CRC counts, including the sentinel "1000", unlike isPortraitValid.
     */
    public boolean isDetailLoaded() {

        String crc = getPortraitCrcInner();
        boolean val = !TextUtils.isEmpty(crc);
        Trace.T(getUserId() + " crc: " + crc + " " + val);
        return val;

    }

    public void setRcsPinyin(String rcsPinname) {
        rcsPinyin = rcsPinname;
    }

    public String getmRcsPinyin() {
        return rcsPinyin;
    }

    public TUser getRcsUser() {
        return rcsUser;
    }

    public TUser getRcsData() {
        return rcsUser;
    }

    public SysContact getSysContact() {
        return sysContact;
    }

    public TContact() {

    }

    @Override
    public String toString() {
        return "TContact [contactId=" + contactId + ", mobileNum=" + mobileNum + ", phonebookName="
                + phonebookName + ", userId=" + userId + ", rcsName=" + rcsName
                + ", rcsAvatarId=" + rcsAvatarId + ", activeStatus=" + activeStatus + ", isBlack="
                + isBlack + ", isFavor=" + isFavor + ", isEut=" + isEut + ", rcsUser=" + rcsUser
                + ", sysContact=" + sysContact + ", pinyin=" + pinyin + ", rcsPinyin=" + rcsPinyin
                + ", searchPinyin=" + searchPinyin + ", mCloudKey=" + mCloudKey + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match createFromParcel exactly: the card, then the two length-prefixed arrays,
     * then channelId and onlineStatus last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(mobileNum);
        dest.writeString(phonebookName);
        dest.writeLong(userId);
        dest.writeString(rcsName);
        dest.writeString(rcsAvatarId);
        dest.writeInt(activeStatus);
        dest.writeByte((byte) (isBlack ? 1 : 0));
        dest.writeByte((byte) (isFavor ? 1 : 0));
        dest.writeByte((byte) (isEut ? 1 : 0));
        dest.writeString(pinyin);
        dest.writeString(rcsPinyin);
        dest.writeString(searchPinyin);
        dest.writeString(mCloudKey);
        writeRCSUser(dest, rcsUser);
        writeByteArray(dest, mRCSUser);
        writeByteArray(dest, mSysContact);
        dest.writeString(channelId);
        dest.writeInt(onlineStatus);
    }

    /**
     * A length of -1 marks null, so an empty array (length 0) stays distinct from null.
     */
    private static void writeByteArray(Parcel dest, byte[] arr) {
        dest.writeInt(arr == null ? -1 : arr.length);
        if (arr != null) {
            dest.writeByteArray(arr);
        }
    }

    /**
     * Carries only the id, name, number, mood, CRC, black flag, gender and expression; other card
     * fields are not parcelled. Gender and expression are cast to a byte, so values outside -128
     * to 127 wrap.
     */
    private static void writeRCSUser(Parcel dest, TUser u) {
        // empty flag
        dest.writeByte((byte) (u == null ? 0 : 1));
        if (u == null) {
            return;
        }

        dest.writeLong(u.getUserId());
        dest.writeString(u.getName());
        dest.writeString(u.getPhoneNumber());
        dest.writeString(u.getMood());
        dest.writeString(u.getPortraitCrc());
        dest.writeByte((byte) (u.isBlack() ? 1 : 0));
        dest.writeByte((byte) u.getGender());
        dest.writeByte((byte) u.getExpression());
    }

    public static final Parcelable.Creator<TContact> CREATOR = new Parcelable.Creator<TContact>() {
        public TContact createFromParcel(Parcel in) {
            final TContact ret = new TContact();
            ret.contactId = in.readLong();
            ret.mobileNum = in.readString();
            ret.phonebookName = in.readString();
            ret.userId = in.readLong();
            ret.rcsName = in.readString();
            ret.rcsAvatarId = in.readString();
            ret.activeStatus = in.readInt();
            ret.isBlack = in.readByte() == 1;
            ret.isFavor = in.readByte() == 1;
            ret.isEut = in.readByte() == 1;
            ret.pinyin = in.readString();
            ret.rcsPinyin = in.readString();
            ret.searchPinyin = in.readString();
            ret.mCloudKey = in.readString();
            // The card is read before the byte arrays, matching writeToParcel.
            ret.rcsUser = readRCSUser(in);
            ret.mRCSUser = readByteArray(in);
            ret.mSysContact = readByteArray(in);

            // Raw card bytes, when present, replace the card just read through setRcsData, which
            // also sets activeStatus to 1. The bytes are then cleared, so a later writeToParcel
            // sends -1 for them.
            if (ret.mRCSUser != null) {
                ret.setRcsData(ret.mRCSUser);
                ret.mRCSUser = null;
                if (ret.rcsUser != null) {
                    Trace.T("userId :" + ret.rcsUser.getName() + " lable:" + ret.rcsUser.getLabel());
                }
            }

            // Parses the system contact, then stores the hex MD5 of the raw bytes as both its md5
            // key and this cloud key. On any exception the cloud key read from the parcel is kept.
            if (ret.mSysContact != null) {
                ret.setSysData(ret.mSysContact);

                try {

                    final String md5 = CinHelper.bytes2Hex(MessageDigest.getInstance("MD5").digest(
                                    ret.mSysContact));
                    ret.getSysContact().setMd5Key(md5);
                    ret.setCloudKey(md5);

                } catch (Exception e) {

                }

                ret.mSysContact = null;
            }
            // These trailing fields follow the byte arrays, mirroring the writer's order.
            ret.channelId = in.readString();
            ret.onlineStatus = in.readInt();
            return ret;
        }

        public TContact[] newArray(int size) {
            return new TContact[size];
        }
    };

    /**
     * -1 means null; otherwise the array is sized from the prefix before reading.
     */
    private static byte[] readByteArray(Parcel src) {
        final int size = src.readInt();
        if (size == -1) {
            return null;
        }
        byte[] arr = new byte[size];
        src.readByteArray(arr);
        return arr;
    }

    /**
     * Mirrors writeRCSUser: flag byte 0 means no card, then fields in the same order.
     */
    private static TUser readRCSUser(Parcel src) {
        // empty flag
        if (src.readByte() == 0) {
            return null;
        }

        TUser u = new TUser();
        u.setUserId(src.readLong());
        u.setName(src.readString());
        u.setPhoneNumber(src.readString());
        u.setMood(src.readString());
        u.setPortraitCrc(src.readString());
        u.setBlack(src.readByte() == 1);
        u.setGender(src.readByte());
        u.setExpression(src.readByte());

        return u;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Exact class match, so a subclass instance never equals a TContact.
        if (TContact.class != o.getClass())
            return false;
        TContact other = (TContact)o;
        if (userId != other.userId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit userId into an int and adds 31; it depends only on userId, consistent
        // with equals.
        return 31 + (int) (userId ^ (userId >>> 32));
    }

}
