/*
 * Models a chat message that carries a media file plus optional thumbnail, original image, voice,
 * location and share data, and turns these fields into and out of a byte blob. getMultimedia
 * writes them as typed headers of a CinMessage, and setMultimedia reads the same header codes
 * back. Local paths are built from server ids and names, and the ready checks compare local files
 * against the stored sizes. The play and download methods use those checks and the file or
 * thumbnail status from the base class. They set status 2 before sending a request through the
 * app's AIDL manager, so a later call that sees status 2 does not request again.
 */
package com.obvalin.teatalk.model.chat;

import android.content.Context;
import android.text.TextUtils;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.feiliao.utils.media.voice.IVoiceChatPlayerEventListener;
import com.obvalin.feiliao.utils.media.voice.OpenCoreAmr;
import com.obvalin.feiliao.utils.media.voice.VoiceAction;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.model.NetworkState;
import com.obvalin.teatalkavsdk.IDNumberPair;
import com.obvalin.teatalkavsdk.IMControl;
import com.obvalin.teatalkavsdk.audio.AudioHelper;

import com.galvenex.xyzw.utils.storage.StorageUtil;
import common.base.app.util.file.FileNameUtil;

import java.io.File;

/**
 * 多媒体消息
 *
 */
public class MessageMultiple extends MessageBase {

    /**
     * Header type codes for the CinMessage built in getMultimedia and parsed in setMultimedia. A
     * field survives the round trip only when both methods use the same code and the switch in
     * setMultimedia has a case for it.
     */
    private static final byte HEADER_THUMB_PATH = 1;//缩略图路径
    private static final byte HEADER_HD_PATH = 2;// 高清文件路径
    private static final byte HEADER_FILE_SIZE = 3;// 文件大小

    private static final byte HEADER_FILE_NAME = 6;
    private static final byte HEADER_TRANS_STATUS = 7;
    private static final byte HEADER_TRANS_CONTENT = 8;
    private static final byte HEADER_VOICE_TIME = 10;

    private static final byte HEADER_VOICE_LISTEN = 11;//有没有被听过

    private static final byte HEADER_FILE_ID = 12;
    private static final byte HEADER_THUMB_ID = 13;
    private static final byte HEADER_THUMB_SIZE = 14;


    private static final byte HEADER_LONGITUDE = 16;
    private static final byte HEADER_LATITUDE = 17;

    private static final byte HEADER_ORIGIN_ID = 19;//原图id
    private static final byte HEADER_ORIGIN_SIZE = 20;//原图大小
    private static final byte HEADER_VOICE_RATE = 21;
    private static final byte HEADER_ORIGIN_PATH = 22;//原图地址

    private static final byte HEADER_SHARE_TYPE = 24;//分享消息的类型
    private static final byte HEADER_SHARE_TITLE = 25;//分享消息的标题
    private static final byte HEADER_SHARE_FILETYPE = 26;//分享消息的文件类型
    private static final byte HEADER_SHARE_SIZE = 27; //分享消息的文件大小
    private static final byte HEADER_SHARE_URL = 28; //分享消息的URL地址
    private static final byte HEADER_SHARE_CONTENT = 29; //分享消息的内容
    private static final byte HEADER_SHARE_IMAGEID = 30; //分享消息的缩略图ID
    private static final byte HEADER_SHARE_FROM = 31; //分享消息的来源

    private static final byte HEADER_FILE_URL = 42;              //文件在服务器上的URL
    private static final byte HEADER_THUMB_URL = 43;             //缩略图或封面在服务器上的URL


    /**
     * Server-side ids; they also name the local files built by getDefaultFilePath,
     * getDefaultThumbPath and getDefaultOriginPath.
     */
    private String mFileId;//文件服务器id
    private String mThumbId;//缩略图服务器id
    /**
     * Expected thumbnail length; isThumbReady treats a local thumbnail as complete only when its
     * length equals this value.
     */
    private int mThumbFileSize;


    private String mThumbPath;//缩略图路径
    private String mFileName;//名称
    private String mFilePath;//高清文件文件路径
    /**
     * Expected length of the main file, compared with the local file in isFileReady and used as
     * the divisor in calcProgress.
     */
    private int mFileSize;  //文件大小
    private String mOriginId; //原图id
    private String mOriginPath; //原图path
    /**
     * Compared with the local original in isOriginReady, and added to mFileSize in calcProgress
     * for update messages of type 2.
     */
    private int mOriginSize;//原图大小


    /**
     * Raw progress in the same unit as the sizes; calcProgress turns it into a percentage.
     */
    public int mProgress = 0; //传输进度



    /**
     * Only read by calcProgress, where it makes type 2 progress also count the original image.
     */
    private boolean isUpdate;


    //音频
    private int mListen = 0; //0代表没有听过 1：听到了
    /**
     * Zero means the duration is unknown; getSafeTotalTime then computes it from the audio file
     * and stores it here.
     */
    private int mVoiceTotalTime = 0; //音频给出的时间
    public static final int VoiceToStringStatus_UnTrans = 0;//未翻译
    public static final int VoiceToStringStatus_TransIng = 1;//翻译中
    public static final int VoiceToStringStatus_TransSuccess = 2;//翻译完成
    public static final int VoiceToStringStatus_TransFailed = 3;//翻译失败
    /**
     * Holds one of the VoiceToStringStatus_ values above and is written by getMultimedia on every
     * call.
     */
    public int mToStringStatus = 0;//音频内容翻译状态
    private String mToStringContent; //音频内容翻译成的文字
    /**
     * -1 means no rate is set. getMultimedia then omits the header, and playAudio and
     * getSafeTotalTime fall back to 4.
     */
    private int mRate = -1;


    //位置
    protected long mLongitude; //经度
    /**
     * getMultimedia writes each coordinate only when it is greater than zero. A zero or negative
     * value is therefore not serialized, and parsing leaves the field at its current value.
     */
    protected long mLatitude;//纬度


    //分享或订阅号
    private byte mShareType; //分享类型
    private String mShareTitle; //标题
    private long mShareSize;   //文件大小
    private String mShareUrl; //URL
    private String mShareFileType; //文件格式，例如为jpg, avi等
    private String mShareContent; //消息文本内容
    private String mSHareImageId; //缩略图的端上id
    private String mShareFrom; //该消息的来源

    //文件在服务器上的URL
    private String mFileUrl;
    
    //文件缩略图在服务器上的URL
    private String mThumbUrl;

    /**
     * Makes each download method call downloadMsgFileForCustom, which receives the file details
     * directly, instead of downloadMsgFile. The custom branches themselves never call
     * updateMessage.
     */
    private boolean isCustomMsg = false; //是否为自定义消息


    /**
     * Empty constructor; fields keep their defaults until set directly or filled by setMultimedia.
     */
    protected MessageMultiple() {

    }

    public void SetToStringContent(String content) {
        this.mToStringContent = content;
    }

    public String GetToStringContent() {
        return this.mToStringContent;
    }


    /**
     * Replaces forward and back slashes with underscores so an id or name becomes a single path
     * segment; for example "a/b\c" gives "a_b_c". Null stays null, and concatenating that null
     * into a path later yields the text "null".
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Picks the directory by message type. Type 3 uses DIR_VOICE plus the id with no extension,
     * and types 4, 5 and 17 use DIR_FILE plus the file name. Any other type uses DIR_IMAGE plus
     * the id and ".jpg"; for example type 1 with id "x/y" gives DIR_IMAGE + "x_y.jpg".
     */
    public static String getDefaultFilePath(boolean isStreamMsg, int type,
                                            String fileId, String fileName) {
        fileId = toFileName(fileId);
        fileName = toFileName(fileName);
        if (type == 3) {
            return DirectoryBuilder.DIR_VOICE + fileId;
        } else if ((type == 4)
                || (type == 5)
                || (type == 17)) {
            // For stream messages, the name returned by getUniqueFileName for DIR_FILE replaces
            // the sanitized name before it is joined to the folder.
            if (isStreamMsg) {
                fileName = FileNameUtil.getUniqueFileName(
                        DirectoryBuilder.DIR_FILE, fileName);
            }

            return DirectoryBuilder.DIR_FILE + fileName;
        } else {
            return DirectoryBuilder.DIR_IMAGE + fileId + ".jpg";
        }
    }

    /**
     * mType, mFileId and mFileName must be set first, since the path is derived from them.
     */
    public void setDefaultFilePath(boolean isStreamMsg) {
        mFilePath = MessageMultiple.getDefaultFilePath(isStreamMsg, mType,
                mFileId, mFileName);
    }

    public static String getDefaultOriginPath(String originId) {
        return DirectoryBuilder.DIR_IMAGE + toFileName(originId) + ".jpg";
    }

    public void setDefaultOriginPath() {
        mOriginPath = MessageMultiple.getDefaultOriginPath(mOriginId);
    }

    public static String getDefaultThumbPath(String thumbId) {
        return DirectoryBuilder.DIR_IMAGE + toFileName(thumbId) + ".jpg";
    }

    /**
     * Leaves mThumbPath as it is when hasThumb() reports no thumbnail.
     */
    public void setDefaultThumbPath() {
        if (hasThumb())
            mThumbPath = MessageMultiple.getDefaultThumbPath(mThumbId);
    }

    /**
     * Returns DIR_IMAGE when external storage is available, otherwise an RCS/image/thumb folder
     * under the app's private files directory ending in a separator. requestDownloadImage and
     * requestDownloadOriginImage append a file name to it directly.
     */
    static String getThumbSavePath(Context context) {
        String thumbSaveFolder = "";
        if (StorageUtil.isExternalStorageAvailable()) {
            thumbSaveFolder = DirectoryBuilder.DIR_IMAGE;

        } else {
            thumbSaveFolder = context.getFilesDir().getPath() + File.separator
                    + "RCS" + File.separator + "image" + File.separator + "thumb"
                    + File.separator;
        }
        return thumbSaveFolder;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        this.mFileId = fileId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mediaPath) {
        this.mFilePath = mediaPath;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.mThumbPath = thumbPath;
    }

    public String getThumbId() {
        return mThumbId;
    }

    public void setThumbId(String thumbId) {
        this.mThumbId = thumbId;
    }

    public int getThumbFileSize() {
        return mThumbFileSize;
    }

    public void setThumbFileSize(int thumbFileSize) {
        this.mThumbFileSize = thumbFileSize;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    @Override
    public String getFromID() {
        // Maps the sender id from getFrom() to a number through the IDNumberPair lookup rather
        // than returning the id itself.
        return IDNumberPair.inst().get_number_by_id(getFrom());
    }

    /**
     * @return false 表示还没有下载
     */
    public boolean thumbFileExist() {
        // Only checks existence; isThumbReady also checks the length.
        if (CinHelper.isEmpty(mThumbPath)) {

            return false;
        }

        return new File(mThumbPath).exists();
    }


    @Override
    public boolean isListen() {
        // Any non-zero value counts as heard, so a stored value of 2 also reports true.
        return mListen != 0;
    }

    @Override
    public void setListen(boolean listen) {
        this.mListen = listen ? 1 : 0;
    }

    /**
     * Stores the raw value without clamping, unlike the boolean overload, which writes only 0 or
     * 1.
     */
    public void setListen(int listen) {
        this.mListen = listen;
    }

    public int getTotalTime() {
        return mVoiceTotalTime;
    }

    public void setTotalTime(int voiceTotalTime) {
        this.mVoiceTotalTime = voiceTotalTime;
    }

    /**
     * Falls back to the audio file when no duration is stored. The rate, or 4 when mRate is -1,
     * and the file path go to computePeriodInMillisec, and integer division drops the remainder,
     * so 3500 ms becomes 3. The result is cached through setTotalTime. A result of 0, as for clips
     * under one second, leaves the duration unknown, so it is recomputed on each call.
     */
    public int getSafeTotalTime() {
        int totalTime = getTotalTime();
        if (totalTime == 0) {
            // 时长未知时按音频文件计算
            totalTime = OpenCoreAmr.computePeriodInMillisec(
                    getRate() >= 0 ? getRate() : 4, getFilePath()) / 1000;
            setTotalTime(totalTime);
        }
        return totalTime;
    }

    @Override
    public byte[] getMultimedia() {
        // The file, thumbnail, voice and transcription headers are added on every call, and the
        // rest only when set. This lets setMultimedia leave unset fields at their current values.
        CinMessage msg = new CinMessage((byte) 2);

        msg.addHeader(new CinHeader(HEADER_THUMB_PATH, mThumbPath));
        msg.addHeader(new CinHeader(HEADER_HD_PATH, mFilePath));
        msg.addHeader(new CinHeader(HEADER_FILE_SIZE, mFileSize));

        msg.addHeader(new CinHeader(HEADER_FILE_NAME, mFileName));

        msg.addHeader(new CinHeader(HEADER_TRANS_STATUS, mToStringStatus));
        msg.addHeader(new CinHeader(HEADER_TRANS_CONTENT, mToStringContent));
        msg.addHeader(new CinHeader(HEADER_VOICE_TIME, mVoiceTotalTime));
        msg.addHeader(new CinHeader(HEADER_VOICE_LISTEN, mListen));

        msg.addHeader(new CinHeader(HEADER_FILE_ID, mFileId));
        msg.addHeader(new CinHeader(HEADER_THUMB_ID, mThumbId));
        msg.addHeader(new CinHeader(HEADER_THUMB_SIZE, mThumbFileSize));


        if (mLongitude > 0) {
            msg.addHeader(new CinHeader(HEADER_LONGITUDE, mLongitude));
        }

        if (mLatitude > 0) {
            msg.addHeader(new CinHeader(HEADER_LATITUDE, mLatitude));
        }

        // The original image's id, path and size are written together, and only when an original
        // id exists.
        if (mOriginId != null) {
            msg.addHeader(new CinHeader(HEADER_ORIGIN_ID, mOriginId));
            msg.addHeader(new CinHeader(HEADER_ORIGIN_PATH, mOriginPath));
            msg.addHeader(new CinHeader(HEADER_ORIGIN_SIZE, mOriginSize));
        }

        // Skipping the default -1 means a parsed message without this header keeps mRate at its
        // current value.
        if (mRate >= 0) {
            msg.addHeader(new CinHeader(HEADER_VOICE_RATE, mRate));
        }

        if (mShareType != 0) {
            msg.addHeader(new CinHeader(HEADER_SHARE_TYPE, mShareType));
        }
        if (mShareTitle != null) {
            msg.addHeader(new CinHeader(HEADER_SHARE_TITLE, mShareTitle));
        }
        if (mShareSize != 0) {
            msg.addHeader(new CinHeader(HEADER_SHARE_SIZE, mShareSize));
        }
        if (mShareFileType != null) {
            msg.addHeader(new CinHeader(HEADER_SHARE_FILETYPE, mShareFileType));
        }

        if (mSHareImageId != null) {
            msg.addHeader(new CinHeader(HEADER_SHARE_IMAGEID, mSHareImageId));
        }
        if (mShareFrom != null) {
            msg.addHeader(new CinHeader(HEADER_SHARE_FROM, mShareFrom));
        }

        if (mFileUrl != null) {
            msg.addHeader(new CinHeader(HEADER_FILE_URL, mFileUrl));
        }
        
        if (mThumbUrl != null) {
        	msg.addHeader(new CinHeader(HEADER_THUMB_URL, mThumbUrl));
        }

        // For type 56 a non-null share URL goes into the message body instead of a header.
        // setMultimedia reads it back from the body only when getType() also returns 56 there.
        if (getType() == 56
                && mShareUrl != null) {//类型56时url作为消息体内容
            CinBody mBody = new CinBody(mShareUrl);
            msg.addBody(mBody);
        } else if (mShareUrl != null) {
            msg.addHeader(new CinHeader(HEADER_SHARE_URL, mShareUrl));
        }

        // For type 56, content longer than 200 characters is cut to its first 200 before writing,
        // and the field itself is replaced, so later getShareContent calls also see the short
        // text. For example 250 characters become 200. Shorter content and other types are written
        // unchanged.
        if (getType() == 56
                && mShareContent != null
                && mShareContent.length() > 200) {
            mShareContent = mShareContent.substring(0,
                    200);
            msg.addHeader(new CinHeader(HEADER_SHARE_CONTENT, mShareContent));
        } else if (mShareContent != null) {
            msg.addHeader(new CinHeader(HEADER_SHARE_CONTENT, mShareContent));
        }

        return msg.toBytes();
    }

    @Override
    public void setMultimedia(byte[] data) {
        // Parses bytes produced by getMultimedia and copies each known header into its field.
        // Header codes without a case are ignored, and fields with no header in the data keep
        // their current values.
        CinMessage msg = CinMessageReader.parse(data);
        for (CinHeader hdr : msg.getHeaders()) {
            byte type = hdr.getType();
            switch (type) {
                case HEADER_LATITUDE:
                    mLatitude = hdr.getInt64();
                    break;
                case HEADER_LONGITUDE:
                    mLongitude = hdr.getInt64();
                    break;
                case HEADER_HD_PATH:
                    this.mFilePath = hdr.getString();
                    break;
                case HEADER_THUMB_PATH:
                    this.mThumbPath = hdr.getString();
                    break;
                case HEADER_TRANS_STATUS:
                    // Numeric headers are read as 64-bit values and narrowed with a cast, so
                    // values outside the int or byte range lose their upper bits.
                    this.mToStringStatus = (int) hdr.getInt64();
                    break;
                case HEADER_TRANS_CONTENT:
                    this.mToStringContent = hdr.getString();
                    break;
                case HEADER_FILE_SIZE:
                    this.mFileSize = (int) (hdr.getInt64());
                    break;
                case HEADER_VOICE_TIME:
                    this.mVoiceTotalTime = (int) (hdr.getInt64());
                    break;
                case HEADER_VOICE_LISTEN:
                    this.mListen = (int) (hdr.getInt64());
                    break;
                case HEADER_FILE_NAME:
                    this.mFileName = hdr.getString();
                    break;
                case HEADER_FILE_ID:
                    this.mFileId = hdr.getString();
                    break;
                case HEADER_THUMB_ID:
                    this.mThumbId = hdr.getString();
                    break;
                case HEADER_THUMB_SIZE:
                    this.mThumbFileSize = (int) (hdr.getInt64());
                    break;
                case HEADER_ORIGIN_ID:
                    this.mOriginId = hdr.getString();
                    break;
                case HEADER_ORIGIN_PATH:
                    this.mOriginPath = hdr.getString();
                    break;
                case HEADER_ORIGIN_SIZE:
                    this.mOriginSize = (int) (hdr.getInt64());
                    break;
                case HEADER_VOICE_RATE:
                    this.mRate = (int) (hdr.getInt64());
                    break;
                case HEADER_SHARE_TYPE:
                    this.mShareType = (byte) (hdr.getInt64());
                    break;
                case HEADER_SHARE_TITLE:
                    this.mShareTitle = hdr.getString();
                    break;
                case HEADER_SHARE_URL:
                    this.mShareUrl = hdr.getString();
                    break;
                case HEADER_SHARE_FILETYPE:
                    this.mShareFileType = hdr.getString();
                    break;
                case HEADER_SHARE_SIZE:
                    this.mShareSize = hdr.getInt64();
                    break;
                case HEADER_SHARE_CONTENT:
                    this.mShareContent = hdr.getString();
                    break;
                case HEADER_SHARE_IMAGEID:
                    this.mSHareImageId = hdr.getString();
                    break;
                case HEADER_SHARE_FROM:
                    this.mShareFrom = hdr.getString();
                    break;
                case HEADER_FILE_URL:
                    this.mFileUrl = hdr.getString();
                    break;
                case HEADER_THUMB_URL:
                	this.mThumbUrl = hdr.getString();
                	break;
            }
        }
        // Runs after the headers, so for type 56 a body string replaces any URL set from a share
        // URL header. getType() must already return 56 before this call for the body to be used.
        if (getType() == 56
                && msg.getBody() != null
                && msg.getBody().getString() != null) {//类型56时url在消息体中
            mShareUrl = msg.getBody().getString();
        }
    }

    public String getShareFrom() {
        return mShareFrom;
    }

    public void setShareFrom(String shareFrom) {
        this.mShareFrom = shareFrom;
    }

    public void setShareType(byte conterType) {
        this.mShareType = conterType;
    }

    public byte getShareType() {
        return mShareType;
    }

    public void setTitle(String title) {
        this.mShareTitle = title;
    }

    public String getTitle() {
        return mShareTitle;
    }

    /**
     * This is the share size, separate from mFileSize, which getFileSize returns.
     */
    public void setSize(long size) {
        this.mShareSize = size;
    }

    public long getSize() {
        return mShareSize;
    }

    public void setUrl(String url) {
        this.mShareUrl = url;
    }

    public String getUrl() {
        return mShareUrl;
    }

    public void setFileType(String fileType) {
        this.mShareFileType = fileType;
    }

    /**
     * Returns the share file type field; nothing here is derived from mFileName.
     */
    public String getFileType() {
        return mShareFileType;
    }

    public void setShareContent(String fileContent) {
        this.mShareContent = fileContent;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setImageId(String imageId) {
        this.mSHareImageId = imageId;
    }

    public String getImageId() {
        return mSHareImageId;
    }

    public int getRate() {
        return mRate;
    }

    public void setRate(int rate) {
        this.mRate = rate;
    }

    /**
     * Turns raw progress into a percentage. For example, progress 300 with mFileSize 1000 and
     * mOriginSize 500 gives 20 for a type 2 update and 30 otherwise. With a divisor of 0 the float
     * division gives infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    public int calcProgress() {
        if (isUpdate && mType == 2) {//更新消息时进度包含原图大小
            return (int) (mProgress * 100f / (mFileSize + mOriginSize));
        } else {
            return (int) (mProgress * 100f / mFileSize);
        }
    }

    /**
     * Ready only when the path is set, the file exists and its length equals mThumbFileSize. A
     * partly written thumbnail therefore reports false.
     */
    public boolean isThumbReady() {
        if (TextUtils.isEmpty(mThumbPath)) {
            return false;
        }
        final File thumb = new File(mThumbPath);
        if (!thumb.exists()) {
            return false;
        }
        return thumb.length() == mThumbFileSize;
    }

    /**
     * Runs the same three checks for the main file against mFileSize and logs which one failed.
     * The play and download methods use it to decide between playing and requesting a download.
     */
    public boolean isFileReady() {
        if (TextUtils.isEmpty(mFilePath)) {
            Trace.T("mFilePath is empty");
            return false;
        }

        final File file = new File(mFilePath);
        if (!file.exists()) {
            Trace.T("fl.exists() is not exists");
            return false;
        }

        if (file.length() != mFileSize) {
            Trace.T("fl.length() is not equal");
            return false;
        }

        return true;
    }

    /**
     * Existence only, with no size check, so a partly written file also returns true.
     */
    public boolean hdFileExist() {
        if (CinHelper.isEmpty(mFilePath)) {
            return false;
        }

        return new File(mFilePath).exists();

    }

    public String getOriginId() {
        return mOriginId;
    }

    public void setOriginId(String originId) {
        this.mOriginId = originId;
    }

    public String getOriginPath() {
        return mOriginPath;
    }

    public void setOriginPath(String originPath) {
        this.mOriginPath = originPath;
    }

    public int getOriginSize() {
        return mOriginSize;
    }

    public void setOriginSize(int originSize) {
        this.mOriginSize = originSize;
    }


    /**
     * True for any non-empty original id. The image request methods use it to decide whether to
     * send the request with 3 as its third argument.
     */
    public boolean hasOriginImage() {
        return !TextUtils.isEmpty(mOriginId);
    }

    /**
     * Either starts playback of a complete local file through the shared VoiceAction player or
     * starts a download and returns false. The caller must call again once the file is ready.
     */
    public boolean playAudio(IVoiceChatPlayerEventListener listener) {
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        // A file that is neither ready nor in status 2 or 4 triggers a download instead of
        // playback. Status 2 is set and persisted first, so a second call while the download runs
        // skips this block and ends at "not ready".
        if (!isFileReady() && getFileStatus() != 2
                && getFileStatus() != 4) {
            if (curSession == null) {
                Trace.T("error session null");
                return false;
            } else {
                setFileStatus(2);
                RCSAppContext.getInstance().getMessageManager()
                        .updateMessage(this, curSession.getSessionId());
                RCSAppContext.getInstance().getAidlManager()
                        .downloadMsgFile(curSession.getSessionId(), getMessageId(),
                                2, -1/* default */);
                Trace.T("error begin download");
                return false;
            }
        }

        // Checked again rather than reusing the first result. When the status is 2 or 4 and the
        // file is still incomplete, this is where the method returns false.
        if (isFileReady()) {
            // An incoming message (direction 1) not yet heard is marked heard and saved before
            // playback. Without a current session the flag stays unchanged, but playback still
            // starts.
            if (getDirection() == 1 && !isListen()) {
                if (curSession == null) {
                    Trace.T("error session null for setRead");
                } else {
                    this.setListen(true);
                    RCSAppContext.getInstance().getMessageManager()
                            .updateMessage(this, curSession.getSessionId());
                }
            }
            VoiceAction va = VoiceAction.getInstance();
            // Stops any clip already playing on the shared player, then plays this file with
            // mRate, or 4 when no rate is set.
            if (va.isPlaying()) {
                va.StopPlay(true);
            }
            va.setPlayerListener(listener);
            va.startPlay(
                    getFilePath(),
                    getRate() >= 0 ? getRate()
                            : 4);
            Trace.T();

            return true;
        } else {
            Trace.T("not ready");
            return false;
        }
    }

    /**
     * Same flow as playAudio, but stops playback through IMControl and plays through AudioHelper
     * keyed by mId. stopAudio stops only the VoiceAction player used by playAudio.
     */
    public boolean playAudioNew(IVoiceChatPlayerEventListener listener) {

        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (!isFileReady() && getFileStatus() != 2
                && getFileStatus() != 4) {

            if (curSession == null) {
                Trace.T("error session null");
                return false;
            } else {
                setFileStatus(2);
                RCSAppContext.getInstance().getMessageManager()
                        .updateMessage(this, curSession.getSessionId());
                RCSAppContext.getInstance().getAidlManager()
                        .downloadMsgFile(curSession.getSessionId(), getMessageId(),
                                2, -1/* default */);
                Trace.T("error begin download");
                return false;
            }

        }



        if (isFileReady()) {
            if (getDirection() == 1 && !isListen()) {
                if (curSession == null) {
                    Trace.T("error session null for setRead");
                } else {
                    setListen(true);
                    RCSAppContext.getInstance().getMessageManager()
                            .updateMessage(this, curSession.getSessionId());
                }
            }

            final IMControl ctrl = IMControl.inst();
            if (ctrl.isVoicePlaying()) {
                ctrl.stopVoicePlay();
            }

            AudioHelper.getInstance().playWithAmrCheckNew(mId, getFilePath(), null,
                    listener);

            Trace.T();

            return true;
        } else {
            Trace.T("not ready");
            return false;
        }
    }

    public void stopAudio() {
        VoiceAction.getInstance().StopPlay(true);
    }

    /**
     * Requests the audio only when a session exists, the file is not ready and the status is
     * neither 2 nor 4. Custom messages pass type, id, name, path and size directly and skip
     * updateMessage, so their status 2 exists only in this object. Other messages persist the
     * status before the request.
     */
    public void downloadAudio() {
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession == null) {
            Trace.T("error session null");
        } else {
            if (!isFileReady()
                    && getFileStatus() != 2
                    && getFileStatus() != 4) {
                setFileStatus(2);
                if (isCustomMsg) {
                    RCSAppContext
                            .getInstance()
                            .getAidlManager()
                            .downloadMsgFileForCustom(
                                    curSession.getSessionId(),
                                    getMessageId(),
                                    2,
                                    -1/* default */, getType(), getFileId(),
                                    getFileName(), getFilePath(), getFileSize(),
                                    "", "", 0);
                } else {
                    RCSAppContext.getInstance().getMessageManager()
                            .updateMessage(this, curSession.getSessionId());
                    RCSAppContext
                            .getInstance()
                            .getAidlManager()
                            .downloadMsgFile(
                                    curSession.getSessionId(), getMessageId(),
                                    2,
                                    -1/* default */);
                }
            }
        }
    }

    /**
     * Also registers an action with IMControl for this session and message. Status 4 only logs. A
     * missing file not in status 2 is requested after the action is registered, and status 2
     * registers the action without a new request. A ready file outside status 2 and 4 gets neither
     * a request nor a registration.
     */
    public void downloadAudio(IMControl.PendingAudioPlayDelegate action) {
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession == null) {
            Trace.T("error session null");
        } else {
            if (getFileStatus() == 4) {
                Trace.T("error file not exist");
            } else if (!isFileReady() && (getFileStatus() != 2)) {
                setFileStatus(2);
                if (isCustomMsg) {
                    IMControl
                            .inst()
                            .addPendingPlay(curSession.getSessionId(),
                                    getMessageId(), action);
                    RCSAppContext
                            .getInstance()
                            .getAidlManager()
                            .downloadMsgFileForCustom(
                                    curSession.getSessionId(),
                                    getMessageId(),
                                    2,
                                    -1/* default */, getType(), getFileId(),
                                    getFileName(), getFilePath(), getFileSize(),
                                    "", "", 0);
                } else {
                    RCSAppContext.getInstance().getMessageManager()
                            .updateMessage(this, curSession.getSessionId());
                    IMControl
                            .inst()
                            .addPendingPlay(curSession.getSessionId(),
                                    getMessageId(), action);
                    RCSAppContext
                            .getInstance()
                            .getAidlManager()
                            .downloadMsgFile(
                                    curSession.getSessionId(), getMessageId(),
                                    2,
                                    -1/* default */);
                }
            } else if (getFileStatus() == 2) {
                IMControl
                        .inst()
                        .addPendingPlay(curSession.getSessionId(),
                                getMessageId(), action);
            }
        }

    }

    /**
     * Fills in a default path when none is set, then requests the main file if the status and
     * direction allow it.
     */
    public void downloadFile() {
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession == null) {
            Trace.T("error session null");
        } else {
            if (TextUtils.isEmpty(getFilePath())) {
                // The suffix from the last dot of the file name is joined to the sanitized id; for
                // example name "report.pdf" with id "x/y" gives DIR_FILE + "x_y.pdf". A name
                // without a dot leaves the path empty. getFileName() must not be null here.
                int index = getFileName().lastIndexOf(".");
                if (index > -1) {
                    String suffix = toFileName(getFileName().substring(index));
                    setFilePath(DirectoryBuilder.DIR_FILE + toFileName(getFileId()) + suffix);
                    RCSAppContext.getInstance().getMessageManager()
                            .updateMessage(this, curSession.getSessionId());
                }
            }

            // Requests only when the status is neither 2 nor 4, and for direction 0 only when the
            // message status is neither 5 nor 3. Readiness is not checked, so a complete file is
            // fetched again whenever the status allows.
            if (getFileStatus() != 2
                    && getFileStatus() != 4
                    && (getDirection() != 0 || (getMsgStatus() != 5 && getMsgStatus() != 3))) {
                setFileStatus(2);
                if (isCustomMsg) {
                    RCSAppContext
                            .getInstance()
                            .getAidlManager()
                            .downloadMsgFileForCustom(
                                    curSession.getSessionId(),
                                    getMessageId(),
                                    2,
                                    -1/* default */, getType(), getFileId(),
                                    getFileName(), getFilePath(), getFileSize(),
                                    "", "", 0);
                } else {
                    RCSAppContext.getInstance().getMessageManager()
                            .updateMessage(this, curSession.getSessionId());
                    RCSAppContext
                            .getInstance()
                            .getAidlManager()
                            .downloadMsgFile(
                                    curSession.getSessionId(), getMessageId(),
                                    2,
                                    -1/* default */);
                }
            }
        }

    }

    public String getFileUrl() {
		return mFileUrl;
	}

	public void setFileUrl(String mFileUrl) {
		this.mFileUrl = mFileUrl;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public void setThumbUrl(String mThumbUrl) {
		this.mThumbUrl = mThumbUrl;
	}

	/**
	 * Uses the same gate as downloadFile, plus a network check before any status change.
	 */
	public void downloadVideo() {

        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession == null) {
            Trace.T("error session null");
        } else {
            if (getFileStatus() != 2
                    && getFileStatus() != 4
                    && (getDirection() != 0 || (getMsgStatus() != 5 && getMsgStatus() != 3))) {

                // With no network the status is left unchanged and nothing is requested. Custom
                // messages also pass the thumbnail id and path, with 0 as the thumbnail size.
                if (NetworkState.isNetworkAvailable(RCSAppContext.getInstance().getContext())) {
                    setFileStatus(2);
                    if (isCustomMsg) {
                        RCSAppContext
                                .getInstance()
                                .getAidlManager()
                                .downloadMsgFileForCustom(
                                        curSession.getSessionId(),
                                        getMessageId(),
                                        2,
                                        -1/* default */, getType(), getFileId(),
                                        getFileName(), getFilePath(), getFileSize(),
                                        getThumbId(), getThumbPath(), 0);
                    } else {
                        RCSAppContext.getInstance().getMessageManager()
                                .updateMessage(this, curSession.getSessionId());
                        RCSAppContext
                                .getInstance()
                                .getAidlManager()
                                .downloadMsgFile(
                                        curSession.getSessionId(), getMessageId(),
                                        2,
                                        -1/* default */);
                    }
                }
            }
        }

    }

    /**
     * Skips when the thumb status is 4 or 2, so repeat calls send one request until the status
     * changes. Without a session the status stays unchanged. The request uses 1 as its third
     * argument, and no branch calls updateMessage, so status 2 is not persisted here.
     */
    public void requestDownloadThumb() {
        if (getThumbStatus() == 4
                || getThumbStatus() == 2) {
            return;
        }

        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession != null) {
            Trace.T();
            setThumbStatus(2);
            if (isCustomMsg) {
                RCSAppContext
                        .getInstance()
                        .getAidlManager()
                        .downloadMsgFileForCustom(
                                curSession.getSessionId(),
                                getMessageId(),
                                1, 0,
                                getType(), getFileId(), getFileName(),
                                getFilePath(), getFileSize(), getThumbId(),
                                getThumbPath(), getThumbFileSize());
            } else {
                RCSAppContext.getInstance()
                        .getAidlManager()
                        .downloadMsgFile(
                                curSession.getSessionId(),
                                getMessageId(),
                                1, 0);
            }
        }
    }

    /**
     * Requests the main image with 2 as its third argument, and the original with 3 when an
     * original id exists.
     */
    public void requestDownloadImage() {
        String filePath = getFilePath();
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession == null) {
            Trace.T("error session null");
            return;
        }
        // A missing path becomes the thumb save folder plus the sanitized file id and ".jpg", and
        // is persisted so later calls reuse it; for example id "p/q" gives folder + "p_q.jpg".
        if (filePath == null || filePath.isEmpty()) {
            filePath = getThumbSavePath(RCSAppContext.getInstance().getContext())
                    + toFileName(getFileId()) + ".jpg";
            setFilePath(filePath);
            RCSAppContext.getInstance().getMessageManager()
                    .updateMessage(this, curSession.getSessionId());
        }

        // Returns early only when the original is complete and the main file is ready or already
        // requested. With no original path, isOriginReady is false, so each call sends the request
        // again.
        if (isOriginReady() && (isFileReady() || getFileStatus() == 2)) {
            return;
        }

        setFileStatus(2);

        if (isCustomMsg) {
            RCSAppContext
                    .getInstance()
                    .getAidlManager()
                    .downloadMsgFileForCustom(curSession.getSessionId(),
                            getMessageId(), 2,
                            0, getType(), getFileId(), getFileName(),
                            getFilePath(), getFileSize(), getThumbId(),
                            getThumbPath(), getThumbFileSize());
            if (hasOriginImage()) {
                RCSAppContext
                        .getInstance()
                        .getAidlManager()
                        .downloadMsgFileForCustom(curSession.getSessionId(),
                                getMessageId(),
                                3, 0,
                                getType(), getFileId(), getFileName(),
                                getFilePath(), getFileSize(), getThumbId(),
                                getThumbPath(), getThumbFileSize());
            }
        } else {
            RCSAppContext.getInstance().getMessageManager()
                    .updateMessage(this, curSession.getSessionId());

            RCSAppContext.getInstance()
                    .getAidlManager()
                    .downloadMsgFile(curSession.getSessionId(), getMessageId(),
                            2, 0);
            if (hasOriginImage()) {
                RCSAppContext
                        .getInstance()
                        .getAidlManager()
                        .downloadMsgFile(curSession.getSessionId(),
                                getMessageId(),
                                3, 0);
            }
        }

    }

    /**
     * Unlike requestDownloadImage, it sets and persists status 2 on every call with no readiness
     * check and requests only the original. Without an original id it changes the status but sends
     * nothing. Custom messages also go through downloadMsgFile.
     */
    public void requestDownloadOriginImage() {
        String filePath = getFilePath();
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager()
                .getCurrentSession();
        if (curSession == null) {
            Trace.T("error session null");
            return;
        }
        if (filePath == null || filePath.isEmpty()) {
            filePath = getThumbSavePath(RCSAppContext.getInstance().getContext())
                    + toFileName(getFileId()) + ".jpg";
            setFilePath(filePath);
            RCSAppContext.getInstance().getMessageManager()
                    .updateMessage(this, curSession.getSessionId());
        }

        setFileStatus(2);
        RCSAppContext.getInstance().getMessageManager()
                .updateMessage(this, curSession.getSessionId());

        if (hasOriginImage()) {
            RCSAppContext
                    .getInstance()
                    .getAidlManager()
                    .downloadMsgFile(curSession.getSessionId(), getMessageId(),
                            3, 0);
        }
    }

    /**
     * Requires the path to be set, the file to exist and its length to equal mOriginSize.
     * requestDownloadImage uses it to avoid repeat requests.
     */
    public boolean isOriginReady() {

        if (TextUtils.isEmpty(mOriginPath)) {
            Trace.T("mOriginPath is empty");
            return false;
        }
        final File file = new File(mOriginPath);
        if (!file.exists()) {
            Trace.T("exists is not");
            return false;
        }

        if (file.length() != mOriginSize) {
            Trace.T("length is equal");
            return false;
        }

        return true;

    }

    public long getLongitude() {
        return mLongitude;
    }

    public void setLongitude(long longitude) {
        this.mLongitude = longitude;
    }

    public long getLatitude() {
        return mLatitude;
    }

    public void setLatitude(long latitude) {
        this.mLatitude = latitude;
    }


    /**
     * Read only by calcProgress; set it before reporting progress on a type 2 update so the
     * original image's size is counted.
     */
    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }


    /**
     * Lists every field for logging, including local paths, URLs and share text.
     */
    @Override
    public String toString() {
        return "MessageMultiple{" +
                "mListen=" + mListen +
                ", mFileId='" + mFileId + '\'' +
                ", mThumbId='" + mThumbId + '\'' +
                ", mThumbFileSize=" + mThumbFileSize +
                ", mThumbPath='" + mThumbPath + '\'' +
                ", mFileName='" + mFileName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mFileSize=" + mFileSize +
                ", mOriginId='" + mOriginId + '\'' +
                ", mOriginPath='" + mOriginPath + '\'' +
                ", mOriginSize=" + mOriginSize +
                ", mProgress=" + mProgress +
                ", mVoiceTotalTime=" + mVoiceTotalTime +
                ", mToStringStatus=" + mToStringStatus +
                ", mToStringContent='" + mToStringContent + '\'' +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", isUpdate=" + isUpdate +
                ", mRate=" + mRate +
                ", mShareType=" + mShareType +
                ", mShareTitle='" + mShareTitle + '\'' +
                ", mShareSize=" + mShareSize +
                ", mShareUrl='" + mShareUrl + '\'' +
                ", mShareFileType='" + mShareFileType + '\'' +
                ", mShareContent='" + mShareContent + '\'' +
                ", mSHareImageId='" + mSHareImageId + '\'' +
                ", mShareFrom='" + mShareFrom + '\'' +
                ", mFileUrl='" + mFileUrl + '\'' +
                ", mThumbUrl='" + mThumbUrl + '\'' +
                ", isCustomMsg=" + isCustomMsg +
                '}';
    }

    public boolean isCustomMsg() {
        return isCustomMsg;
    }

    public void setCustomMsg(boolean isCustomMsg) {
        this.isCustomMsg = isCustomMsg;
    }

    /**
     * True only when the file status is 1 and the direction is 1 together.
     */
    public boolean isDownloadFialed() {
        return mFileStatus == 1
                && mDirection == 1;
    }

}
