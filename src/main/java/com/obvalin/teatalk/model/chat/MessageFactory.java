/*
 * Builds chat message objects and stamps their ids, times and direction. The overloads of
 * caeateMessage and createMessage(int, …) all funnel into the private five-argument caeateMessage,
 * passing null or zero for what they lack. That method picks a concrete class from the numeric
 * type, fills file and thumbnail ids and sizes only from files that exist, then stamps identity.
 * An empty messageId means a new message: fresh hex UUID, current time, and read set. A given
 * messageId keeps that id, stamps only the local time and sets direction 1. Other methods build
 * drafts, bill notices, image lists, and an image message whose picture is recompressed to disk.
 */
package com.obvalin.teatalk.model.chat;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.model.PictureInfo;

import app.bitmaps.BitmapUtils;
import lib.common.base.util.io.FileUtils;
import app.core.common.util.files.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MessageFactory
{
    /**
     * With fileSize 0 and no messageId, the result is a new message whose file and thumbnail
     * fields come only from files found at the given paths.
     */
    public static MessageBase caeateMessage(int type, String filePath, String thumbPath)
    {
        return caeateMessage(type, 0, filePath, thumbPath, null);
    }

    /**
     * With no paths and no id, only type, a fresh id, both times, direction and the read flag are
     * set.
     */
    public static MessageBase createMessage(int type)
    {
        return caeateMessage(type, null, null);
    }

    /**
     * Always type 57 with direction 1; datetime is the server's, local datetime the clock's. A
     * null or empty msgId leaves the id unset; otherwise it is stored as hex.
     */
    public static MessageBase createMessageBillNotify(final String content, final long to, final long from, final long sequence, final byte[] msgId,
            final long dateTime)
    {
        MessageBillNotify m = new MessageBillNotify();
        if (msgId != null && msgId.length > 0)
            m.setMessageId(CinHelper.bytes2Hex(msgId));

        m.setLocalDatetime(System.currentTimeMillis());
        m.setDatetime(dateTime);
        m.setDirection(1);
        m.setSequence(sequence);
        m.setContent(content);
        m.setTo(to);
        m.setFrom(from);
        m.setType(57);
        return m;
    }

    /**
     * Stamped like createMessage(String), plus the multimedia bytes: new hex UUID id, read,
     * direction 0, status 4.
     */
    public static MessageDraft createMessageDraft(String content, byte[] multimedia)
    {
        MessageDraft draft = new MessageDraft();
        draft.setMessageId(CinHelper.getHexUUID());
        draft.setContent(content);
        draft.setMultimedia(multimedia);
        draft.setRead(true);
        draft.setDatetime(System.currentTimeMillis());
        // Local datetime copies datetime, so both hold the same instant.
        draft.setLocalDatetime(draft.getDateTime());
        draft.setDirection(0);
        draft.setMsgStatus(4);
        return draft;
    }

    /**
     * Like createMessage(String, List) but with type 58 and content set; a null image list leaves
     * the image infos untouched.
     */
    public static MessageImages createRichTextMessage(String messageId, List<ClientImageInfo> MsgIds, String content)
    {
        MessageImages multipe = new MessageImages();
        multipe.setType(58);
        multipe.setContent(content);
        // A null or empty messageId makes a new message; otherwise the given id is reused.
        if (StringUtils.isEmpty(messageId))
        {
            multipe.setMessageId(CinHelper.getHexUUID());
            multipe.setDatetime(System.currentTimeMillis());
            multipe.setLocalDatetime(multipe.getDateTime());
            if (1 == multipe.getType())
            {
                multipe.setDirection(1);
            }
            else
            {
                multipe.setDirection(0);
            }
            multipe.setRead(true);
        }
        else
        {
            // An existing message gets only a local time here; datetime and the read flag are left
            // unset.
            multipe.setMessageId(messageId);
            multipe.setLocalDatetime(System.currentTimeMillis());
            multipe.setDirection(1);
        }
        if (MsgIds != null)
        {
            multipe.setImgInfos(MsgIds);
        }
        return multipe;
    }

    /**
     * Without a path, a nonzero fileSize is stored through a MessageMultiple cast, so the type
     * must map to a class of that kind.
     */
    public static MessageBase caeateMessage(int type, int fileSize, String messageId)
    {
        return caeateMessage(type, fileSize, null, null, messageId);
    }

    /**
     * Zero size and no paths; messageId alone decides between new and existing stamping.
     */
    public static MessageBase createMessage(int type, String messageId)
    {
        return caeateMessage(type, 0, null, null, messageId);
    }

    /**
     * Works in three steps: choose the class, attach file data, stamp identity. Example: type 5
     * with an existing file /x/a.mp4 gives a MessageMultiple with fileId "<uuid>_VIDEO", size from
     * the file length and name "a.mp4".
     */
    private static MessageBase caeateMessage(int type, int fileSize, String filePath, String thumbPath, String messageId)
    {
        MessageBase message = null;
        // Types not listed fall back to MessageText, as 0, 1, 8, 11, 12, 16 and 55 do.
        switch (type)
        {
        case 0:
        case 1:
        case 8:
        case 11:
        case 12:
        case 16:
        case 55:
            message = new MessageText();
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 9:
        case 17:
        case 56:
            message = new MessageMultiple();
            break;
        case 20:
            message = new MessagePublicEmail();
            break;
        case 10:
        case 58:
            message = new MessageImages();
            break;
        case 57:
            message = new MessageBillNotify();
            break;
        case 64:
            message = new MessageOrganizeNotify();
            break;
        case 14:
            message = new MessageImageText();
            break;
        case 13:
            message = new MessagePlainText();
            break;
        case 15:
            message = new MessageForward();
            break;
        default:
            message = new MessageText();
            break;
        }
        // Type is set first because the stamping step below reads it back with getType().
        message.setType(type);
        // Thumbnail handling runs only when a file path is given; a thumbPath alone is ignored.
        if (!StringUtils.isEmpty(filePath))
        {
            // Thumbnail path and size are recorded only if the thumbnail file exists. Types 3, 4
            // and 17 get no thumb id, type 9 gets "_LOCATION" and all others get "_THUMB".
            if (message.hasThumb())
            {
                File thumbFile = new File(thumbPath);
                if (thumbFile.exists())
                {
                    MessageMultiple multipe_ = (MessageMultiple) message;
                    multipe_.setThumbPath(thumbPath);
                    switch (type)
                    {
                    case 3:
                    case 4:
                    case 17:
                        break;
                    case 9:
                        multipe_.setThumbId(CinHelper.getHexUUID() + "_LOCATION");
                        break;
                    default:
                        multipe_.setThumbId(CinHelper.getHexUUID() + "_THUMB");
                        break;
                    }
                    multipe_.setThumbFileSize((int) thumbFile.length());
                }
            }
            // The main file is checked apart from the thumbnail. If it is missing, the file id,
            // path, size and name stay unset even when thumbnail fields were filled.
            File file = new File(filePath);
            if (file.exists())
            {
                MessageMultiple multipe_ = (MessageMultiple) message;
                multipe_.setFilePath(filePath);
                // The id suffix follows the type: 2, 10, 56 and 58 get "_IMAGE", 4 and 17 get
                // "_FILE", 5 gets "_VIDEO", and any other type gets a bare hex UUID.
                switch (type)
                {
                case 2:
                case 10:
                case 56:
                case 58:
                    multipe_.setFileId(CinHelper.getHexUUID() + "_IMAGE");
                    break;
                case 4:
                case 17:
                    multipe_.setFileId(CinHelper.getHexUUID() + "_FILE");
                    break;
                case 5:
                    multipe_.setFileId(CinHelper.getHexUUID() + "_VIDEO");
                    break;
                default:
                    multipe_.setFileId(CinHelper.getHexUUID());
                    break;
                }
                multipe_.setFileSize((int) file.length());
                multipe_.setFileName(file.getName());
            }
        }
        else
        {
            // A caller-supplied size is used only when no path was given; zero leaves the size as
            // the class sets it.
            if (fileSize != 0)
                ((MessageMultiple) message).setFileSize(fileSize);
        }

        if (StringUtils.isEmpty(messageId))
        {
            message.setMessageId(CinHelper.getHexUUID());
            message.setDatetime(System.currentTimeMillis());
            message.setLocalDatetime(message.getDateTime());
            // On a new message only types 1 and 11 get direction 1; every other type gets 0.
            if (1 == message.getType() || 11 == message.getType())
            {
                message.setDirection(1);
            }
            else
            {
                message.setDirection(0);
            }
            // New type-3 messages also get rate 4 through the MessageMultiple cast.
            if (3 == message.getType())
            {
                ((MessageMultiple) message).setRate(4);
            }
            message.setRead(true);
        }
        else
        {
            // Reusing an id skips datetime and the read flag and forces direction 1.
            message.setMessageId(messageId);
            message.setLocalDatetime(System.currentTimeMillis());
            message.setDirection(1);
        }
        return message;
    }

    /**
     * Same stamping as createMessageDraft, without multimedia bytes.
     */
    public static MessageDraft createMessage(String content)
    {
        MessageDraft draft = new MessageDraft();
        draft.setMessageId(CinHelper.getHexUUID());
        draft.setContent(content);
        draft.setRead(true);
        draft.setDatetime(System.currentTimeMillis());
        draft.setLocalDatetime(draft.getDateTime());
        draft.setDirection(0);
        draft.setMsgStatus(4);
        return draft;
    }

    /**
     * Always type 10. Because the type is fixed before the check below, a new message gets
     * direction 0.
     */
    public static MessageImages createMessage(String messageId, List<ClientImageInfo> MsgIds)
    {
        MessageImages multipe = new MessageImages();
        multipe.setType(10);
        if (StringUtils.isEmpty(messageId))
        {
            multipe.setMessageId(CinHelper.getHexUUID());
            multipe.setDatetime(System.currentTimeMillis());
            multipe.setLocalDatetime(multipe.getDateTime());
            if (1 == multipe.getType())
            {
                multipe.setDirection(1);
            }
            else
            {
                multipe.setDirection(0);
            }
            multipe.setRead(true);
        }
        else
        {
            multipe.setMessageId(messageId);
            multipe.setLocalDatetime(System.currentTimeMillis());
            multipe.setDirection(1);
        }
        if (MsgIds != null)
        {
            multipe.setImgInfos(MsgIds);
        }
        return multipe;
    }

    /**
     *
     * @param context
     * @param info
     *            圖片信息
     * @param thumbPath
     *            縮略圖路徑
     * @param thumbId
     *            縮略圖ImageId
     * @return 圖片消息，圖片不存在時返回null
     */
    public static MessageBase createMessage(Context context, PictureInfo info, String thumbPath, String thumbId)
    {
        byte[] imageBytes;
        File originFile = new File(info.path);
        // A missing source picture yields null, and no file is written.
        if (originFile.exists())
        {
            MessageMultiple multipe = new MessageMultiple();
            multipe.setType(2);
            // Unlike the switch-based path, no direction is set on this message.
            multipe.setMessageId(CinHelper.getHexUUID());
            multipe.setDatetime(System.currentTimeMillis());
            multipe.setLocalDatetime(multipe.getDateTime());
            // One UUID names three things: the file id (with "_IMAGE"), the saved jpg, and the
            // file name.
            String originPicFileName = CinHelper.getHexUUID();
            multipe.setFileId(originPicFileName + "_IMAGE");
            // 從圖片的檔案路徑中獲取圖片內容，上限 900 * 1024 = 921600
            if (info.degree == 0)
            {
                // Unrotated pictures keep the compressed bytes as they are.
                imageBytes = BitmapUtils.loadCompressedBytesFromPath(context, info.path, 900 * 1024);
            }
            else
            {
                // Rotated pictures are decoded from the compressed bytes, turned by info.degree
                // and re-encoded as JPEG at quality 75.
                Bitmap rawBitmap = BitmapUtils.decodeByteArraySampled(BitmapUtils.loadCompressedBytesFromPath(
                        RCSAppContext.getInstance().getContext(), info.path, 900 * 1024));
                Bitmap rotateBitmap = BitmapUtils.rotateBitmap(info.degree, rawBitmap);
                imageBytes = BitmapUtils.toJpegBytes(rotateBitmap, 75);
            }
            // For a UUID "ab12" the copy lands at DIR_IMAGE + "ab12.jpg".
            String picPath = DirectoryBuilder.DIR_IMAGE + originPicFileName + ".jpg";
            try
            {
                // A failed write is printed and yields null. The message size comes from
                // imageBytes, not from the file on disk.
                FileUtils.writeBytesToFile(context, new File(picPath), imageBytes);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
            multipe.setFileSize(imageBytes.length);
            multipe.setFileName(originPicFileName);
            multipe.setFilePath(picPath);
            multipe.setRead(true);
            // The thumb id comes from the caller with "_THUMB" added. A missing thumbnail file
            // leaves all thumb fields unset, and thumbPath must be non-null for the File
            // constructor.
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists())
            {
                multipe.setThumbId(thumbId + "_THUMB");
                multipe.setThumbPath(thumbPath);
                multipe.setThumbFileSize((int) thumbFile.length());
            }
            // When the original is requested, the source path and its on-disk size are kept beside
            // the compressed copy under a fresh "_SRCIMAGE" id.
            if (info.isOrigin)
            {
                multipe.setOriginId(CinHelper.getHexUUID() + "_SRCIMAGE");
                multipe.setOriginPath(info.path);
                multipe.setOriginSize((int) originFile.length());
            }
            return multipe;
        }
        return null;
    }
}
