/*
 * Describes one chat image (or a video's thumbnail, or a voice file) as three linked files: a
 * thumbnail, a main file and an optional original, each with an ID, a byte size, a local path and
 * a status. It can be filled from a picked photo by compressing it and writing both the main file
 * and a thumbnail to disk, from a video by saving one frame as the thumbnail, or by copying
 * another message object's fields. It can also be filled from a CIN header message or written to
 * one. Locally stored files are checked by matching both path and exact byte length.
 */
package com.obvalin.teatalk.model.chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalkavsdk.IMControl;

import lib.common.android.util.screen.DimenUtils;
import app.bitmaps.BitmapUtils;
import lib.common.base.util.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 短消息体“图片”信息（包含图片的缩略图均细腻等数据）
 */
@SuppressWarnings("serial")
public class ImageInfo implements Serializable {

    /**
     * Thumbnail ID, byte length, local path and status; buildImage and buildVideo set the first
     * three, while parseFromBlob and the copying constructors set all four.
     */
    public String thumbId;
    public int thumbSize;
    public String thumbPath;
    public int thumbStatus;
    /**
     * The main file sent in the message; for photos it is the compressed copy written by
     * buildImage, and for videos it is the video file itself.
     */
    public String fileId;
    public int fileSize;
    public String filePath;
    public int fileStatus;
    /**
     * The original image; the copying constructors fall back to the main file's ID, size and path
     * when these are missing.
     */
    public String originId;
    public int originSize;
    public String originPath;
    public int direction;

    /**
     * Runtime download fields that no method here reads or writes; only the copying constructors
     * set hasOrigin, index and direction.
     */
    public int currentSize;
    public boolean hasOrigin;
    public int downloadType;       //下载时的类型
    public boolean isDownloadingOrigin;

    public String messageId;
    public int index;

    /**
     * Values meant for downloadType.
     */
    public static final int UNDOWNLOAD = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADING_ORIGIN = 2;

    public ImageInfo() {

    }


    /**
     * 构造调用图片压缩和生成缩略图的方法
     */
    public ImageInfo(Context context, PictureInfo photoInfo, String localPhotoPath) {
        // Writes the compressed image and the thumbnail under localPhotoPath, which must end with
        // a separator because names are appended to it directly.
        buildImage(context, photoInfo, localPhotoPath);
    }

    /**
     * 构造调用图片压缩和生成缩略图的方法
     */
    public ImageInfo(Context context, PictureInfo photoInfo) {
        // Same as the three-argument form, using the default image directory.
        buildImage(context, photoInfo, DirectoryBuilder.DIR_IMAGE);
    }

    /**
     * 构造器
     */
    public ImageInfo(String fileId, int size, String thumbId, int thumbSize) {
        // Only IDs and sizes are set; paths stay null, so isFileExist and isThumbExist return
        // false until paths are filled in.
        this.fileId = fileId;
        this.fileSize = size;
        this.thumbId = thumbId;
        this.thumbSize = thumbSize;
    }

    /**
     * 以已有文件构造，生成新的文件ID
     */
    public ImageInfo(String filePath, int fileSize, Context context) {
        // Uses an existing file as it is and gives it a fresh random hex ID; the thumbnail fields
        // stay null or 0 and context is not read.
        fileId = CinHelper.getHexUUID();
        this.fileSize = fileSize;
        this.filePath = filePath;
    }

    /**
     * 由ClientImageInfo构造，原图信息缺失时使用源文件信息
     */
    public ImageInfo(ClientImageInfo imageInfo_multiple, String messageId, int index, int direction) {
        // Copies the thumbnail, file and origin fields, then replaces a missing origin with the
        // main file. For example, originId "" with fileId "ab12" becomes "ab12", and originSize 0
        // with fileSize 5000 becomes 5000. hasOrigin is copied from isOrigin() as is, whatever the
        // fallback does.
        this.messageId = messageId;
        this.hasOrigin = imageInfo_multiple.isOrigin();
        this.index = index;
        this.direction = direction;
        this.thumbId = imageInfo_multiple.getThumbId();
        this.thumbSize = imageInfo_multiple.getThumbSize();
        this.thumbPath = imageInfo_multiple.getThumbPath();
        this.thumbStatus = imageInfo_multiple.getThumbStatus();
        this.fileId = imageInfo_multiple.getFileId();
        this.fileSize = imageInfo_multiple.getFileSize();
        this.filePath = imageInfo_multiple.getFilePath();
        this.fileStatus = imageInfo_multiple.getFileStatus();
        this.originId = imageInfo_multiple.getOriginId();
        this.originSize = imageInfo_multiple.getOriginSize();
        this.originPath = imageInfo_multiple.getOriginPath();
        // Null and empty IDs are both treated as missing.
        if (this.originId == null || (this.originId != null && this.originId.isEmpty()))
            this.originId = this.fileId;
        if (this.originSize == 0)
            this.originSize = this.fileSize;
        if (this.originPath == null || (this.originPath != null && this.originPath.isEmpty()))
            this.originPath = this.filePath;
    }

    /**
     * 由MessageMultiple构造，原图信息缺失时使用源文件信息
     */
    public ImageInfo(MessageMultiple imageInfo_multiple) {
        this.messageId = imageInfo_multiple.getMessageId();
        this.hasOrigin = imageInfo_multiple.hasOriginImage();
        // -1 is used here because this source has no index among several images.
        this.index = -1;
        this.direction = imageInfo_multiple.getDirection();
        this.thumbId = imageInfo_multiple.getThumbId();
        this.thumbSize = imageInfo_multiple.getThumbFileSize();
        this.thumbPath = imageInfo_multiple.getThumbPath();
        this.thumbStatus = imageInfo_multiple.getThumbStatus();
        this.fileId = imageInfo_multiple.getFileId();
        this.fileSize = imageInfo_multiple.getFileSize();
        this.filePath = imageInfo_multiple.getFilePath();
        this.fileStatus = imageInfo_multiple.getFileStatus();
        this.originId = imageInfo_multiple.getOriginId();
        this.originSize = imageInfo_multiple.getOriginSize();
        this.originPath = imageInfo_multiple.getOriginPath();
        if (this.originId == null || (this.originId != null && this.originId.isEmpty()))
            this.originId = this.fileId;
        if (this.originSize == 0)
            this.originSize = this.fileSize;
        if (this.originPath == null || (this.originPath != null && this.originPath.isEmpty()))
            this.originPath = this.filePath;
    }

    /**
     * 构造图片
     */
    public void buildImage(Context context, PictureInfo photoInfo, String localPhotoPath) {
        // The IDs are set before anything can fail, so after an early return the object has fresh
        // IDs but size 0 and null paths.
        fileId = CinHelper.getHexUUID(); // 源文件ID
        thumbId = CinHelper.getHexUUID(); // 缩略图ID
        // 获取压缩的源文件并存储
        byte[] byteBuffer = BitmapUtils.loadCompressedBytesFromPath(context, photoInfo.path, 921600);
        if (byteBuffer == null)
            return;
        fileSize = byteBuffer.length; // 源文件大小
        // Example: localPhotoPath "/data/img/" and fileId "9f3c" give "/data/img/9f3c.jpg".
        filePath = localPhotoPath + fileId + ".jpg"; // 源文件路径
        File fileSendTo = null;
        try {
            fileSendTo = new File(filePath);
            // A write failure is only printed, and the build goes on to make the thumbnail from
            // this path.
            FileUtils.writeBytes(context, fileSendTo, byteBuffer);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // 获取缩放后的字节
        byteBuffer = getResizedImageData(context, Uri.fromFile(fileSendTo), 90, 200, 200);
        // If the thumbnail cannot be made, the main file fields stay set and the thumbnail size
        // and path stay unset.
        if (byteBuffer == null)
            return;
        thumbSize = byteBuffer.length; // 缩略图文件大小
        // Photo thumbnails end in "_Thumb.jpg", while buildVideo uses "_thumb.jpg".
        thumbPath = localPhotoPath + thumbId + "_Thumb.jpg"; // 缩略图文件路径
        File fileThumb;
        try {
            fileThumb = new File(thumbPath);
            FileUtils.writeBytes(context, fileThumb, byteBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造视频的视频帧缩略图
     */
    public ImageInfo(PictureInfo photoInfo, Context context) {
        buildVideo(photoInfo, context, DirectoryBuilder.DIR_IMAGE);
    }

    /**
     * Same as the two-argument video constructor, but the thumbnail goes under localPhotoPath.
     */
    public ImageInfo(PictureInfo photoInfo, Context context, String localPhotoPath) {
        buildVideo(photoInfo, context, localPhotoPath);
    }

    /**
     * 构造视频的视频帧缩略图
     */
    public void buildVideo(PictureInfo photoInfo, Context context, String localPhotoPath) {
        // The video is neither copied nor compressed: filePath points at the source, and its long
        // size is cast to int.
        fileId = CinHelper.getHexUUID();
        thumbId = CinHelper.getHexUUID();
        fileSize = (int) photoInfo.size;
        filePath = photoInfo.path;
        // If no frame can be taken, the thumbnail size and path stay unset, so isThumbExist
        // returns false.
        Bitmap videoFrame = IMControl.getVideoFrame(filePath, null);
        if (videoFrame != null) {
            ByteArrayOutputStream str = new ByteArrayOutputStream();
            // The frame is stored at full JPEG quality, with no scaling.
            videoFrame.compress(Bitmap.CompressFormat.JPEG, 100, str);
            byte[] byteBuffer = str.toByteArray();
            this.thumbSize = byteBuffer.length; // 缩略图文件大小
            this.thumbPath = localPhotoPath + this.thumbId + "_thumb.jpg"; // 缩略图文件路径
            File fileThumb;
            try {
                fileThumb = new File(this.thumbPath);
                FileUtils.writeBytes(context, fileThumb, byteBuffer);
            } catch (Exception e) {
                // 写入缩略图失败时忽略
            } finally {
                try {
                    // Closes the in-memory stream whether or not the thumbnail was written.
                    str.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断源文件是否已经存在，详见isFileExist(String,int)方法注释
     */
    public boolean isFileExist() {
        // True only if filePath is non-empty, the file exists and its length equals fileSize.
        return isFileExist(filePath, fileSize);
    }

    /**
     * 判断缩略图文件是否已经存在，详见isFileExist(String,int)方法注释
     */
    public boolean isThumbExist() {
        return isFileExist(thumbPath, thumbSize);
    }

    /**
     * 判断原图文件是否已经存在，详见isFileExist(String,int)方法注释
     */
    public boolean isOriginExist() {
        // After a copying constructor's fallback this may check the main file, since the origin
        // fields can hold its values.
        return isFileExist(originPath, originSize);
    }

    // /直接下面是解析和组包

    private static final byte HEADER_THUMB_ID = 1; // 缩略图id
    /**
     * These header type codes are shared by parseFromBlob and the to*Blob methods, so a change in
     * one place must be matched in the other.
     */
    private static final byte HEADER_THUMB_SIZE = 2; // 缩略图字节长度
    private static final byte HEADER_THUMB_PATH = 3; // 缩略图保存路径
    private static final byte HEADER_THUMB_STATUS = 4; // 缩略图下载状态

    private static final byte HEADER_FILE_ID = 5; // 文件id
    private static final byte HEADER_FILE_SIZE = 6; // 文件字节长度
    private static final byte HEADER_FILE_PATH = 7; // 文件保存路径
    private static final byte HEADER_FILE_STATUS = 8; // 文件是否已下载

    /**
     * Reads only the eight header types above. Any other header, such as type 10 added by
     * toVideoBlob and toVoiceBlob, is skipped, and a field with no header in msg keeps its current
     * value. The 64-bit sizes and statuses are cast down to int.
     */
    public void parseFromBlob(CinMessage msg) {
        for (CinHeader header : msg.getHeaders()) {
            switch (header.getType()) {
                case HEADER_THUMB_ID:
                    this.thumbId = header.getString();
                    break;
                case HEADER_THUMB_SIZE:
                    this.thumbSize = (int) header.getInt64();
                    break;
                case HEADER_THUMB_PATH:
                    this.thumbPath = header.getString();
                    break;
                case HEADER_THUMB_STATUS:
                    this.thumbStatus = (int) header.getInt64();
                    break;
                case HEADER_FILE_ID:
                    this.fileId = header.getString();
                    break;
                case HEADER_FILE_SIZE:
                    this.fileSize = (int) header.getInt64();
                    break;
                case HEADER_FILE_PATH:
                    this.filePath = header.getString();
                    break;
                case HEADER_FILE_STATUS:
                    this.fileStatus = (int) header.getInt64();
                    break;
            }
        }
    }

    public byte[] toBlob() {
        // Writes all eight fields under the same message type byte used by the video and voice
        // forms.
        CinMessage entity = new CinMessage((byte) 98);

        entity.addHeader(new CinHeader(HEADER_THUMB_ID, thumbId));
        entity.addHeader(new CinHeader(HEADER_THUMB_SIZE, thumbSize));
        entity.addHeader(new CinHeader(HEADER_THUMB_PATH, thumbPath));
        entity.addHeader(new CinHeader(HEADER_THUMB_STATUS, thumbStatus));

        entity.addHeader(new CinHeader(HEADER_FILE_ID, fileId));
        entity.addHeader(new CinHeader(HEADER_FILE_SIZE, fileSize));
        entity.addHeader(new CinHeader(HEADER_FILE_PATH, filePath));
        entity.addHeader(new CinHeader(HEADER_FILE_STATUS, fileStatus));
        return entity.toBytes();
    }

    public byte[] toVideoBlob() {
        // Same eight headers as toBlob plus a header of type 10 with value 3; parseFromBlob does
        // not read that extra header back.
        CinMessage entity = new CinMessage((byte) 98);

        entity.addHeader(new CinHeader(HEADER_THUMB_ID, thumbId));
        entity.addHeader(new CinHeader(HEADER_THUMB_SIZE, thumbSize));
        entity.addHeader(new CinHeader(HEADER_THUMB_PATH, thumbPath));
        entity.addHeader(new CinHeader(HEADER_THUMB_STATUS, thumbStatus));

        entity.addHeader(new CinHeader(HEADER_FILE_ID, fileId));
        entity.addHeader(new CinHeader(HEADER_FILE_SIZE, fileSize));
        entity.addHeader(new CinHeader(HEADER_FILE_PATH, filePath));
        entity.addHeader(new CinHeader(HEADER_FILE_STATUS, fileStatus));
        entity.addHeader(new CinHeader((byte) 10, 3L));
        return entity.toBytes();
    }

    /**
     * 语音消息体BLOB组包
     */
    public byte[] toVoiceBlob() {
        // Same layout as toVideoBlob, but the type 10 header carries 1 instead of 3.
        CinMessage entity = new CinMessage((byte) 98);

        entity.addHeader(new CinHeader(HEADER_THUMB_ID, thumbId));
        entity.addHeader(new CinHeader(HEADER_THUMB_SIZE, thumbSize));
        entity.addHeader(new CinHeader(HEADER_THUMB_PATH, thumbPath));
        entity.addHeader(new CinHeader(HEADER_THUMB_STATUS, thumbStatus));

        entity.addHeader(new CinHeader(HEADER_FILE_ID, fileId));
        entity.addHeader(new CinHeader(HEADER_FILE_SIZE, fileSize));
        entity.addHeader(new CinHeader(HEADER_FILE_PATH, filePath));
        entity.addHeader(new CinHeader(HEADER_FILE_STATUS, fileStatus));
        entity.addHeader(new CinHeader((byte) 10, 1L));
        return entity.toBytes();
    }

    // ///直接可以拿来用的工具

    /**
     * 从Uri中讲图片读取出来，主要获取可加载图片的宽高信息
     */
    public static BitmapFactory.Options decodeBitmapOptionsInfo(Context context, Uri uri) {
        // Decodes only the bounds, so outWidth and outHeight are filled and no pixel memory is
        // allocated. It tries the content resolver first, then a file path from the media store or
        // from the URI text. It returns null only when both fail with a missing file.
        InputStream stream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                stream = context.getContentResolver().openInputStream(uri);
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(stream, null, options);
            } catch (FileNotFoundException e2) {
                String imgPath = null;
                // Fallback path: the data column of the first cursor row is taken as the file path.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        // An empty cursor or a missing data column gives -1, which leaves imgPath
                        // null.
                        int dataIndex = cursor.moveToFirst() ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
                        if (dataIndex >= 0) {
                            imgPath = cursor.getString(dataIndex);
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    // 通过URI解析的时候，无法获取有效图片，对URI地址进行检查
                    // 如果URI地址是“file:///mnt”打头，则手动截取字符串
                    imgPath = uri.toString();
                    if (imgPath.indexOf("file:///mnt") > -1) {
                        imgPath = imgPath.substring(11);
                    } else if (imgPath.indexOf("file://") > -1) {
                        imgPath = imgPath.substring(7);
                    }
                }
                if (imgPath != null) {
                    try {
                        stream = new FileInputStream(new File(imgPath));
                        options.inJustDecodeBounds = true;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        BitmapFactory.decodeStream(stream, null, options);
                        // The stream opened here is the one the outer finally closes.
                        return options;
                    } catch (FileNotFoundException e1) {
                        // 当文件路径不存在时（如SDcard卸载等情况）
                        e1.printStackTrace();
                    }
                }
                // Reached when no path was found or the fallback file could not be opened.
                e2.printStackTrace();
                return null;
            }
            return options;
        } finally {
            // Closes whichever stream was opened last; in the first attempt, openInputStream threw
            // and so left it null.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 获取压缩后的图片的字节数据
     */
    public static byte[] getResizedImageData(Context context, Uri uri, int Quality, int MAX_WIDTH, int MAX_HEIGHT) {
        // The sample size is a power of two, since it doubles from 1. It stops growing once one
        // more halving would bring either side to 80dp or less, or once the image at the current
        // scale fits the bounds. The 80dp floor can keep the result larger than the bounds.
        BitmapFactory.Options options = decodeBitmapOptionsInfo(context, uri);
        if (options == null)
            return null;

        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        int scale = 1;
        // Example: a 4000x3000 image, bounds 200x200, and 80dp equal to 240px. Scales 1, 2 and 4
        // still do not fit, and at scale 8 halving would give a height of 3000/16 = 187, which is
        // at most 240, so scale 8 is used and the image decodes to about 500x375.
        while (true) {
            if (bitmapWidth / (2 * scale) <= DimenUtils.dpToPx(context, 80.0F) // 再缩放一倍会低于这个边界时停止缩放
                    || bitmapHeight / (2 * scale) <= DimenUtils.dpToPx(context, 80.0F)) {
                break;
            }
            if (bitmapWidth / scale <= MAX_WIDTH && bitmapHeight / scale <= MAX_HEIGHT) {
                break;
            }
            scale *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;

        InputStream stream = null;
        try {
            // 首先按照采样值获取缩小后的图片文件
            stream = context.getContentResolver().openInputStream(uri);
            // If decoding returns null, the compress call throws; the catch absorbs it and the
            // plain-file attempt below runs.
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opts);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, Quality, os);
            byte[] byteBuffer = os.toByteArray();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return byteBuffer;
        } catch (java.lang.Exception e) {
            // 继续尝试按文件读取
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // 如果打不开这个文件，继续读取file
            stream = new FileInputStream(new File(uri.getPath()));
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opts);
            if (bitmap != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, Quality, os);
                byte[] byteBuffer = os.toByteArray();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return byteBuffer;
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 如果压缩失败，返回null
        return null;
    }

    /**
     * 判断指定的文件是否存在，如果文件不存在或者大小不一致则返回false否则为true
     *
     * @param filePath 文件路径
     * @param fileSize 应该的文件大小
     * @return 是否匹配true匹配 false 不匹配
     */
    private boolean isFileExist(String filePath, int fileSize) {
        // Empty or null paths count as absent.
        if (TextUtils.isEmpty(filePath))
            return false;

        File file = new File(filePath);
        if (!file.exists())
            return false;

        // The length must match exactly, so a partly written file reads as missing; with a stored
        // size of 0, an empty file counts as present.
        return file.length() == fileSize;
    }
}
