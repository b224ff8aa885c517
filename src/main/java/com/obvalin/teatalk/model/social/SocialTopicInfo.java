/*
 * Models one posted topic with its text, location, media, forwarded item, visibility, mentions,
 * comments and praises. toBlob packs mention ids, visibility and media into a CinMessage blob, and
 * parseBlob unpacks one. getRequestBodys builds a separate list of CinBody parts for a send
 * request. Parcelling writes the scalar fields, the raw mBlob and the comment and praise arrays,
 * and createFromParcel runs parseBlob on the blob to restore the unpacked lists. buildAtList
 * resolves mention ids to contacts and caches them for getAtList, and equality and hashing depend
 * on messageId alone.
 */
package com.obvalin.teatalk.model.social;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.social.SocialBodyUtil;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.BaseContactManager;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.RCSLocation;
import com.obvalin.teatalk.model.sync.TContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

//moment
public class SocialTopicInfo implements Parcelable {
    /**
     * Codes for the status field.
     */
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SEND_OK = 2;
    public static final int STATUS_FAILED = 3;
    /**
     * Header keys shared by toBlob and parseBlob, so both must keep the same values.
     */
    private static final byte BLOB_AT_USERID = 1;
    private static final byte BLOB_VISIBLE_TYPE = 2;
    private static final byte BLOB_VISIBLE_ID = 3;

    public String messageId;
    public long topicId;
    public long userId;
    public TContact rcsContact;
    public String content;
    public RCSLocation location;
    public List<Long> visibleUserIds;// 可见用户id列表
    public List<ImageInfo> imageInfos;
    public ImageInfo videoInfo;
    public ImageInfo voiceInfo;
    public MessageForward messageForward;
    public long dateTime;
    public int status;
    public long version;
    public boolean hasAtMe;// 是否有@我
    public boolean hasParseAtMe;// 是否解析过是否有@我
    /**
     * The raw blob is parcelled as it is and parsed again on the receiving side. isContentEmpty
     * also counts any non-null blob as content.
     */
    public byte[] mBlob;
    /**
     * Set from the BLOB_VISIBLE_TYPE header. It stays at its current value when a parsed blob has
     * no such header.
     */
    public int visibleType = 0;
    public int textLineCount = -1;

    public List<Long> atUserIds;
    /**
     * Holds SocialComment objects, not ids.
     */
    public List<SocialComment> commentIds;
    /**
     * Keyed by the praising user's id, so each user has at most one praise. isPraised looks up the
     * self id here.
     */
    public HashMap<Long, SocialPraise> praiseMap;

    //UI临时使用
    private ArrayList<TContact> mCacheAtIds;

    /**
     * Each call rebuilds atUserIds and imageInfos from scratch. visibleType, videoInfo, voiceInfo
     * and messageForward are assigned only when the blob carries them, so otherwise they keep
     * their earlier values.
     */
    public void parseBlob(byte[] blob) {
        // A null blob leaves every field untouched.
        if (blob == null) {
            return;
        }
        CinMessage msg = CinMessageReader.parse(blob);
        atUserIds = new ArrayList<Long>();
        List<CinHeader> list = msg.getHeaders(BLOB_AT_USERID);
        for (CinHeader header : list) {
            atUserIds.add(header.getInt64());
        }

        CinHeader visibleTypeHeader = msg.getHeader(BLOB_VISIBLE_TYPE);
        if (visibleTypeHeader != null) {
            visibleType = (int)visibleTypeHeader.getInt64();
        }

        List<CinHeader> visibleIdHeaders = msg.getHeaders(BLOB_VISIBLE_ID);
        if (visibleIdHeaders != null) {
            visibleUserIds = new ArrayList<Long>();
            for (CinHeader header : visibleIdHeaders) {
                visibleUserIds.add(header.getInt64());
            }
        }
        imageInfos = new ArrayList<ImageInfo>();
        // If header 10 holds any value other than 3, 1 or 13, no branch matches and the body is
        // dropped. A second video, voice or forward body overwrites the first.
        for (CinBody body : msg.getBodys()) {
            CinMessage subMsg = CinHelper.parseMsgFromBody(body);
            // 没有内容类型头(10)的为图片
            if (subMsg.getHeader((byte) 10) == null) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.parseFromBlob(subMsg);
                imageInfos.add(imageInfo);
            } else if (subMsg.getHeader((byte) 10).getInt64() == 3L) {
                // 视频
                videoInfo = new ImageInfo();
                videoInfo.parseFromBlob(subMsg);
            } else if (subMsg.getHeader((byte) 10).getInt64() == 1L) {
                // 语音
                voiceInfo = new ImageInfo();
                voiceInfo.parseFromBlob(subMsg);
            } else if (subMsg.getHeader((byte) 10).getInt64() == 13L) {
                // 图文消息转发
                messageForward = new MessageForward();
                messageForward.parseFromBlob(subMsg);
            }
        }
    }

    /**
     * Each mentioned id and each visible id becomes its own header. Bodies are added in this
     * order: images, then video, voice and forwarded item. Lists that are null or empty add
     * nothing.
     */
    public byte[] toBlob() {
        CinMessage msg = new CinMessage((byte) 98);
        if (atUserIds != null && !atUserIds.isEmpty()) {
            for (Long id : atUserIds) {
                CinHeader header = new CinHeader(BLOB_AT_USERID, id);
                msg.addHeader(header);
            }
        }
        // Written even when visibleType is 0, so parsing this output always sets visibleType.
        CinHeader headerType = new CinHeader(BLOB_VISIBLE_TYPE, visibleType);
        msg.addHeader(headerType);
        if (visibleUserIds != null) {
            for (Long id : visibleUserIds) {
                CinHeader header = new CinHeader(BLOB_VISIBLE_ID, id);
                msg.addHeader(header);
            }
        }
        if (imageInfos != null && !imageInfos.isEmpty()) {
            for (ImageInfo imageInfo : imageInfos) {
                msg.addBody(imageInfo.toBlob());
            }
        }
        if (videoInfo != null) {
            msg.addBody(videoInfo.toVideoBlob());
        }
        if (voiceInfo != null) {
            msg.addBody(voiceInfo.toVoiceBlob());
        }
        if (messageForward != null) {
            msg.addBody(messageForward.toBlob());
        }
        return msg.toBytes();
    }

    /**
     * Compares the poster's id with the signed-in user's id.
     */
    public boolean isSelfTopic() {
        return userId == RCSAppContext.getInstance().getSelfContact().getUserId();
    }

    /**
     * The signed-in user comes from the app context, and every other id is looked up in the
     * contact manager. Any id not found is added to lackAtIds once, which requires lackAtIds to be
     * non-null in that case, and the cache is left null so a later call tries again. Example: ids
     * [self, 7, 9] with 9 unknown adds 9 to lackAtIds and caches nothing, while [self, 7] with 7
     * known caches two contacts.
     */
    public void buildAtList(ArrayList<Long> lackAtIds) {
        if (mCacheAtIds != null) {
            // 已经建立搞就不管了
            return;
        }
        ArrayList<TContact> atList = new ArrayList<TContact>();

        // With no mentions, an empty list is cached so later calls return at once.
        if (atUserIds == null) {
            //这是正常的
            mCacheAtIds = atList;
            return;
        }

        /** 只需要构建一次 */
        final long meid = RCSAppContext.getInstance().getSelfContact().getUserId();
        boolean hasNull = false;
        BaseContactManager bcm = RCSAppContext.getInstance().getContactManager();
        for (Long aid : atUserIds) {
            if (aid.longValue() == meid) {
                atList.add(RCSAppContext.getInstance().getSelfContact());
                continue;
            }
            TContact tc = bcm.getContactByUserId(aid);

            if (tc == null) {
                if (!lackAtIds.contains(aid)) {
                    lackAtIds.add(aid);
                }
                hasNull = true;
            } else {
                atList.add(tc);
            }
        }
        if (hasNull) {
            // 有联系人未找到，暂不缓存
            return;
        }
        mCacheAtIds = atList;
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes the cache. Before
     * buildAtList succeeds or setAtList is called, it calls Trace.F and returns a new empty list
     * each time.
     */
    public ArrayList<TContact> getAtList() {
        if (mCacheAtIds != null) {
            return mCacheAtIds;
        }

        Trace.F("error");

        return new ArrayList<TContact>();
    }

    /**
     * 获取发布者联系人
     */
    public TContact getContact() {
        return rcsContact;
    }

    /**
     * 获取评论列表
     */
    public List<SocialComment> getComments() {
        return commentIds;
    }

    /**
     * 获取赞列表
     */
    public ArrayList<SocialPraise> getPraises() {
        // Builds a fresh list on every call. Order follows HashMap iteration, not praise time, and
        // the list is empty when praiseMap is null.
        ArrayList<SocialPraise> list = new ArrayList<SocialPraise>();
        if (praiseMap != null) {
            list.addAll(praiseMap.values());
        }
        return list;
    }

    public void setAtList(ArrayList<TContact> atContactList) {
        mCacheAtIds = atContactList;
    }

    /**
     * Parts are added in a fixed order: text, location, each image, video, voice, forwarded item,
     * then a visible-user part. Each is added only when present, so a topic with nothing set gives
     * an empty list. Text is skipped when empty, and location is skipped when its address is
     * empty.
     */
    public ArrayList<CinBody> getRequestBodys() {
        ArrayList<CinBody> bodys = new ArrayList<CinBody>();
        if (!TextUtils.isEmpty(content)) {
            CinBody textBody = SocialBodyUtil.getTextBody(content);
            bodys.add(textBody);
        }

        if (location != null && !TextUtils.isEmpty(location.address)) {
            CinBody locationBody = SocialBodyUtil.getLocationBody(location);
            bodys.add(locationBody);
        }

        if (imageInfos != null && !imageInfos.isEmpty()) {
            for (ImageInfo imageInfo : imageInfos) {
                CinBody imageBody = SocialBodyUtil.getImageBody(imageInfo.fileId, imageInfo.fileSize,
                        null, imageInfo.thumbId, imageInfo.thumbSize);
                bodys.add(imageBody);
            }
        }

        if (videoInfo != null) {
            CinBody videoBody = SocialBodyUtil.getVideoBody(videoInfo.fileId, videoInfo.fileSize,
                    videoInfo.thumbId, videoInfo.thumbSize);
            bodys.add(videoBody);
        }

        if (voiceInfo != null) {
            CinBody voiceBody = SocialBodyUtil.getVoiceBody(voiceInfo.fileId, voiceInfo.fileSize);
            bodys.add(voiceBody);
        }
        if(messageForward != null){
            CinBody messsageForward = SocialBodyUtil.getImageText(messageForward.getMessageId(), messageForward.getTitle(), messageForward.getImageId(), 
                    messageForward.getImageSize(), messageForward.getDescription(),
                    messageForward.getPlatformId(), messageForward.getPlatformName(), messageForward.getImagetextType(),  messageForward.getUrl());
            bodys.add(messsageForward);
        }
        // Here visible ids go into a nested message under header 18, one header per id.
        // visibleType is not part of this list.
        if (visibleUserIds != null && !visibleUserIds.isEmpty()) {
            CinMessage msg = new CinMessage((byte) 98);
            for (Long id : visibleUserIds) {
                CinHeader header = new CinHeader((byte) 18, id);
                msg.addHeader(header);
            }
            bodys.add(new CinBody(msg.toBytes()));
        }
        return bodys;
    }

    /**
     * True only when text is empty, the location or its address is null, mBlob is null and there
     * are no images.
     */
    public boolean isContentEmpty() {
        return TextUtils.isEmpty(content) && (location == null || location.address == null)
                && mBlob == null
                && !(imageInfos != null && !imageInfos.isEmpty());
    }

    /**
     * Autoboxes the self id to a Long key. Returns false when praiseMap is null.
     */
    public boolean isPraised() {
        return praiseMap == null ? false : praiseMap.get(RCSAppContext.getInstance().getSelfContact()
                .getUserId()) != null;
    }

    @Override
    public int hashCode() {
        // Uses only messageId, matching equals, so two objects for the same message match in sets
        // and maps whatever their other fields hold. A null messageId gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((messageId == null) ? 0 : messageId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SocialTopicInfo other = (SocialTopicInfo)obj;
        // Two null messageIds count as equal.
        if (messageId == null) {
            if (other.messageId != null) {
                return false;
            }
        } else if (!messageId.equals(other.messageId)) {
            return false;
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeLong(topicId);
        dest.writeLong(userId);
        dest.writeString(content);
        dest.writeString(location == null ? null : location.address);
        dest.writeDouble(location == null ? 0.0d : location.latitude);
        dest.writeDouble(location == null ? 0.0d : location.longitude);
        dest.writeLong(dateTime);
        dest.writeInt(status);
        dest.writeLong(version);
        writeByteArray(dest, mBlob);
        dest.writeInt(visibleType);
        // Null collections are replaced with empty ones on this object before writing. The
        // receiver therefore always gets an array, and this instance is changed as a side effect.
        if (commentIds == null) {
            commentIds = new ArrayList<SocialComment>();
        }
        dest.writeParcelableArray(commentIds.toArray(new SocialComment[commentIds.size()]), flags);
        if (praiseMap == null) {
            praiseMap = new HashMap<Long, SocialPraise>();
        }
        Collection<SocialPraise> list = praiseMap.values();
        // Only the praise values are written. The reader rebuilds the map by keying each praise on
        // its userId.
        dest.writeParcelableArray(list.toArray(new SocialPraise[list.size()]), flags);

    }

    public static final Creator<SocialTopicInfo> CREATOR = new Creator<SocialTopicInfo>() {

        @Override
        public SocialTopicInfo[] newArray(int size) {
            return new SocialTopicInfo[size];
        }

        @Override
        public SocialTopicInfo createFromParcel(Parcel source) {
            SocialTopicInfo entity = new SocialTopicInfo();
            entity.messageId = source.readString();
            entity.topicId = source.readLong();
            entity.userId = source.readLong();
            entity.content = source.readString();
            // A location is always created, so a copy made from a sender with no location has a
            // non-null location with a null address and 0.0 coordinates.
            entity.location = new RCSLocation();
            entity.location.address = source.readString();
            entity.location.latitude = source.readDouble();
            entity.location.longitude = source.readDouble();
            entity.dateTime = source.readLong();
            entity.status = source.readInt();
            entity.version = source.readLong();
            // Reads the length-prefixed form that writeByteArray produces, where -1 gives null.
            entity.mBlob = readByteArray(source);
            entity.visibleType = source.readInt();
            // The class loader lets the parcel build SocialComment objects, and each element is
            // then cast back.
            Parcelable[] commentArray = source.readParcelableArray(SocialComment.class
                    .getClassLoader());
            entity.commentIds = new ArrayList<SocialComment>(commentArray.length);
            for (int i = 0; i < commentArray.length; i++) {
                entity.commentIds.add((SocialComment)commentArray[i]);
            }
            Parcelable[] praiseArray = source.readParcelableArray(SocialPraise.class
                    .getClassLoader());
            // Praises sharing a userId collapse into one entry, and the last one read wins.
            entity.praiseMap = new HashMap<Long, SocialPraise>();
            for (int i = 0; i < praiseArray.length; i++) {
                SocialPraise praise = (SocialPraise)praiseArray[i];
                entity.praiseMap.put(praise.userId, praise);
            }
            //解析blob
            if (entity.mBlob != null && entity.mBlob.length > 0) {
                // The blob is kept after parsing, so writeToParcel hands it on to the next copy.
                entity.parseBlob(entity.mBlob);
            }
            return entity;
        }
    };

    /**
     * Matches the argument against each praise's commentId and removes the first match by its
     * userId key. The break ends iteration right after the removal, which avoids a
     * ConcurrentModificationException from the values iterator. Nothing happens when the map is
     * null or nothing matches.
     */
    public void removePraise(long topicId) {
        if (praiseMap != null) {
            for (SocialPraise praise : praiseMap.values()) {
                if (praise.commentId == topicId) {
                    praiseMap.remove(praise.userId);
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Expects an int length, where -1 means null, followed by Parcel's own length-prefixed byte
     * array, so the length appears twice. Parcel.readByteArray throws if its stored length differs
     * from val.length. For example, a 5-byte blob reads 5, then 5 again and the bytes.
     */
    private static byte[] readByteArray(Parcel parcel) {
        int N = parcel.readInt();
        if (N == -1) {
            return null;
        }
        byte[] val = new byte[N];
        parcel.readByteArray(val);
        return val;
    }

    /**
     * Writing -1 for null lets readByteArray return null. An empty array writes 0 and comes back
     * as an empty array, which createFromParcel does not parse.
     */
    private static void writeByteArray(Parcel parcel, byte[] val) {
        int n;
        if (val == null) {
            n = -1;
        } else {
            n = val.length;
        }
        parcel.writeInt(n);
        if (val != null) {
            parcel.writeByteArray(val);
        }
    }
}
