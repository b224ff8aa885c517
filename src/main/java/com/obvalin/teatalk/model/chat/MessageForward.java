package com.obvalin.teatalk.model.chat;

import android.text.TextUtils;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;

import java.io.File;

/**
 * <pre>
 * public message or content forward datatype
 *    *** Header definition
 * 0x01    Subject/Title
 * 0x02    Percentage image id 
 * 0x03    Percentage Image size
 * 0x04    Description
 * 0x05    Platform ID
 * 0x06    Platform name
 * 0x07    Imagetext type
 * 0x08    bitmap path
 * 0x09    image thumb status
 * 0x10    public messageId
 * Body
 *  type 1 text: description
 *  type 2 text: url
 * </pre>
 */
public class MessageForward extends MessageBase
{
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**Subject/Title*/
    private static final byte HEADER_TITLE = 0x01;
    /**Percentage image id*/
    private static final byte HEADER_IMAGEID = 0x02;
    /**Percentage image size*/
    private static final byte HEADER_IMAGESIZE = 0x03;
    /**Description*/
    private static final byte HEADER_DESCRIPTION = 0x04;
    /**Platform id*/
    private static final byte HEADER_PLATFORMID = 0x05;
    /**Platform name*/
    private static final byte HEADER_PLATFORMNAME = 0x06;
    /**Imagetext type*/
    private static final byte HEADER_IMAGETEXTTYPE = 0x07;
    /**bitmap path*/
    private static final byte HEADER_IMAGETHUMBPATH = 0x08;
    /**image thumb status*/
    private static final byte HEADER_IMAGETHUMBSTATUS = 0x09;
    /**public message id*/
    private static final byte HEADER_PUBLICMESSAGEID = 0x10;

    private String title; // header 1
    private String description; // header 4
    private String imageId; // header 2
    private String url;
    private long platformId; // header 5
    private String platformName; // header 6
    private long imagetextType; // header 7
    private long imageSize; // header 3
    private long mImageStatus = 0; // header 9
    private String imagePath; // header 8
    private String publicMessageId; // header 0x10

    /**
     * An id of "abc" gives DIR_IMAGE + "abc.jpg". A null id gives "null.jpg", since string
     * concatenation prints null.
     */
    public static String getDefaultThumbPath(String id)
    {
        return DirectoryBuilder.DIR_IMAGE + id + ".jpg";
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets the image id.
     *
     * @return the image id
     */
    public String getImageId()
    {
        return imageId;
    }

    /**
     * Gets the image path.
     *
     * @return the image path
     */
    public String getImagePath()
    {
        return imagePath;
    }

    /**
     * Gets the image size.
     *
     * @return the image size
     */
    public long getImageSize()
    {
        return imageSize;
    }

    /**
     * Gets the imagetext type.
     *
     * @return the imagetext type
     */
    public long getImagetextType()
    {
        return imagetextType;
    }

    /**
     * Wire form: message type 31 with all ten headers, followed by the description and url bodies.
     * Header 0x10 comes from publicMessageId here, unlike toBlob, which writes mId.
     */
    @Override
    public byte[] getMultimedia()
    {
        // * 0x01 Subject/Title
        // * 0x02 Percentage image id
        // * 0x03 Percentage Image size
        // * 0x04 Description
        // * 0x05 Platform ID
        // * 0x06 Platform name
        // * 0x07 Imagetext type
        // * 0x08 bitmap path
        // * 0x09 image thumb status
        // * 0x10 public message id

        CinMessage message = new CinMessage((byte) 31);
        message.addHeader(new CinHeader(HEADER_TITLE, title));
        message.addHeader(new CinHeader(HEADER_IMAGEID, imageId));
        message.addHeader(new CinHeader(HEADER_IMAGESIZE, imageSize));
        message.addHeader(new CinHeader(HEADER_DESCRIPTION, description));
        message.addHeader(new CinHeader(HEADER_PLATFORMID, platformId));
        message.addHeader(new CinHeader(HEADER_PLATFORMNAME, platformName));
        message.addHeader(new CinHeader(HEADER_IMAGETEXTTYPE, imagetextType));
        message.addHeader(new CinHeader(HEADER_IMAGETHUMBPATH, imagePath));
        message.addHeader(new CinHeader(HEADER_IMAGETHUMBSTATUS, mImageStatus));
        message.addHeader(new CinHeader(HEADER_PUBLICMESSAGEID, publicMessageId));

        // Each body is a nested CinMessage of type 2. Its header 1 or 2 (value 1) marks it as the
        // description or the url, and the parsers tell the two apart only by which header is
        // present.
        CinMessage descriptionNode = new CinMessage((byte) 2);
        descriptionNode.addHeader(new CinHeader((byte) 1, 1L));
        descriptionNode.addBody(new CinBody(description));
        CinMessage urlNode = new CinMessage((byte) 2);
        urlNode.addHeader(new CinHeader((byte) 2, 1L));
        urlNode.addBody(new CinBody(url));

        message.addBody(new CinBody(descriptionNode.toBytes()));
        message.addBody(new CinBody(urlNode.toBytes()));

        return message.toBytes();
    }

    /**
     * Gets the platform id.
     *
     * @return the platform id
     */
    public long getPlatformId()
    {
        return platformId;
    }

    /**
     * Gets the platform name.
     *
     * @return the platform name
     */
    public String getPlatformName()
    {
        return platformName;
    }

    @Override
    public String getFromID()
    {
        // Always null for this type.
        return null;
    }

    /**
     * Gets the public message id.
     *
     * @return the public message id
     */
    public String getPublicMessageId()
    {
        return publicMessageId;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Gets the image status.
     *
     * @return the image status
     */
    public long getmImageStatus()
    {
        return mImageStatus;
    }

    public boolean isThumbReady()
    {
        if (TextUtils.isEmpty(imagePath))
        {
            return false;
        }
        File thumbFile = new File(imagePath);
        if (!thumbFile.exists())
        {
            return false;
        }

        // Ready only when the file length matches imageSize exactly, so a partly written file
        // reads as not ready. A zero-length file counts only when imageSize is 0.
        return thumbFile.length() == this.imageSize;
    }

    /**
     * Reads the fields from a stored blob message.
     *
     * @param message
     *            the blob message
     */
    public void parseFromBlob(CinMessage message)
    {
        // * Header definition
        // * Defined Field name Field ID Data Type Field Length Note
        // * Subject/Title 0x01 LString --
        // * Percentage image id 0x02 LString --
        // * Percentage Image size 0x03 UINT64 8
        // * Description 0x04 LString --
        // * Platform ID 0x05 UINT64 8
        // * Platform name 0x06 LString --
        // * Imagetext type 0x07 UINT64 8
        // * bitmap path 0x08 LString --
        // * image thumb status 0x09 UINT64 8
        // * org message ID 0x10 string --

        for (CinHeader header : message.getHeaders())
        {
            // Unknown header types are skipped, and fields whose header is absent keep their
            // previous values.
            switch (header.getType())
            {
            case HEADER_TITLE:
                this.title = header.getString();
                break;
            case HEADER_IMAGEID:
                this.imageId = header.getString();
                break;
            case HEADER_IMAGESIZE:
                this.imageSize = header.getInt64();
                break;
            case HEADER_DESCRIPTION:
                this.description = header.getString();
                break;
            case HEADER_PLATFORMID:
                this.platformId = header.getInt64();
                break;
            case HEADER_PLATFORMNAME:
                this.platformName = header.getString();
                break;
            case HEADER_IMAGETEXTTYPE:
                this.imagetextType = header.getInt64();
                break;
            case HEADER_IMAGETHUMBPATH:
                this.imagePath = header.getString();
                break;
            case HEADER_IMAGETHUMBSTATUS:
                this.mImageStatus = header.getInt64();
                break;
            case HEADER_PUBLICMESSAGEID:
                // In the blob form header 0x10 is read into mId, not publicMessageId, mirroring
                // toBlob.
                mId = header.getString();
                break;
            default:
                break;
            }
        }
        // * Body definition
        // * Field value LString description 0x01
        // * Field value LString url 0x02
        for (int i = 0; i < message.getBodys().size(); i++)
        {
            CinMessage childMsg = CinHelper.parseMsgFromBody(message.getBodys().get(i));

            if (childMsg.getHeader((byte) 0x01) != null && childMsg.getBody() != null)
            {
                this.description = childMsg.getBody().getString();
            }
            else if (childMsg.getHeader((byte) 0x02) != null && childMsg.getBody() != null)
            {
                this.url = childMsg.getBody().getString();
            }
        }
    }

    public void requestDownloadThumb(){
        // Status 2 is set before the download request, so repeated calls return here until the
        // status changes. Without a current session nothing is requested and the status stays as
        // it was.
        if (getThumbStatus() == 4 || getThumbStatus() == 2)
            return;

        RCSSession session = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        if (session != null)
        {
            Trace.T();
            setThumbStatus(2);
            RCSAppContext.getInstance().getAidlManager().downloadMsgFile(session.getSessionId(), getMessageId(), 1, -1);
        }
    }

    /**
     * Sets the default image path.
     */
    public void setDefaultImagePath()
    {
        // Without a thumbnail, imagePath is left unchanged.
        if(hasThumb())
        imagePath = MessageForward.getDefaultThumbPath(imageId);
    }

    /**
     * Sets the description.
     *
     * @param description
     *            the new description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Sets the image id.
     *
     * @param imageId
     *            the new image id
     */
    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    /**
     * Sets the image path.
     *
     * @param imagePath
     *            the new image path
     */
    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    /**
     * Sets the image size.
     *
     * @param imageSize
     *            the new image size
     */
    public void setImageSize(long imageSize)
    {
        this.imageSize = imageSize;
    }

    /**
     * Sets the imagetext type.
     *
     * @param imagetextType
     *            the new imagetext type
     */
    public void setImagetextType(long imagetextType)
    {
        this.imagetextType = imagetextType;
    }

    @Override
    public void setMultimedia(byte[] multimedia)
    {
        // Same header rules as parseFromBlob, except for header 0x10.
        CinMessage msg = CinMessageReader.parse(multimedia);

        for (CinHeader header : msg.getHeaders())
        {
            switch (header.getType())
            {
            case HEADER_TITLE:
                this.title = header.getString();
                break;
            case HEADER_IMAGEID:
                this.imageId = header.getString();
                break;
            case HEADER_IMAGESIZE:
                this.imageSize = header.getInt64();
                break;
            case HEADER_DESCRIPTION:
                this.description = header.getString();
                break;
            case HEADER_PLATFORMID:
                this.platformId = header.getInt64();
                break;
            case HEADER_PLATFORMNAME:
                this.platformName = header.getString();
                break;
            case HEADER_IMAGETEXTTYPE:
                this.imagetextType = header.getInt64();
                break;
            case HEADER_IMAGETHUMBPATH:
                this.imagePath = header.getString();
                break;
            case HEADER_IMAGETHUMBSTATUS:
                this.mImageStatus = header.getInt64();
                break;
            case HEADER_PUBLICMESSAGEID:
                // Here header 0x10 fills publicMessageId, mirroring getMultimedia.
                this.publicMessageId = header.getString();
                break;
            default:
                break;
            }
        }
        // * Body definition
        // * Field value LString description 0x01
        // * Field value LString url 0x02
        for (int i = 0; i < msg.getBodys().size(); i++)
        {
            CinMessage childMsg = CinHelper.parseMsgFromBody(msg.getBodys().get(i));
            if (childMsg.getHeader((byte) 0x01) != null && childMsg.getBody() != null)
            {
                this.description = childMsg.getBody().getString();
            }
            else if (childMsg.getHeader((byte) 0x02) != null && childMsg.getBody() != null)
            {
                this.url = childMsg.getBody().getString();
            }
        }
    }

    /**
     * Sets the platform id.
     *
     * @param platformId
     *            the new platform id
     */
    public void setPlatformId(long platformId)
    {
        this.platformId = platformId;
    }

    /**
     * Sets the platform name.
     *
     * @param platformName
     *            the new platform name
     */
    public void setPlatformName(String platformName)
    {
        this.platformName = platformName;
    }

    /**
     * Sets the public message id.
     *
     * @param publicMessageId
     *            the new public message id
     */
    public void setPublicMessageId(String publicMessageId)
    {
        this.publicMessageId = publicMessageId;
    }

    /**
     * Sets the subject.
     *
     * @param subject
     *            the new subject
     */
    public void setTitle(String subject)
    {
        this.title = subject;
    }

    /**
     * Sets the url.
     *
     * @param url
     *            the new url
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Sets the image status.
     *
     * @param status
     *            the new image status
     */
    public void setmImageStatus(long status)
    {
        this.mImageStatus = status;
    }

    /**
     * Storage form: type 98 with the same headers and bodies as getMultimedia, but header 0x10
     * carries mId, matching parseFromBlob.
     */
    public byte[] toBlob()
    {

        CinMessage message = new CinMessage((byte) 98);
        message.addHeader(new CinHeader(HEADER_TITLE, title));
        message.addHeader(new CinHeader(HEADER_IMAGEID, imageId));
        message.addHeader(new CinHeader(HEADER_IMAGESIZE, imageSize));
        message.addHeader(new CinHeader(HEADER_DESCRIPTION, description));
        message.addHeader(new CinHeader(HEADER_PLATFORMID, platformId));
        message.addHeader(new CinHeader(HEADER_PLATFORMNAME, platformName));
        message.addHeader(new CinHeader(HEADER_IMAGETEXTTYPE, imagetextType));
        message.addHeader(new CinHeader(HEADER_IMAGETHUMBPATH, imagePath));
        message.addHeader(new CinHeader(HEADER_IMAGETHUMBSTATUS, mImageStatus));
        message.addHeader(new CinHeader(HEADER_PUBLICMESSAGEID, mId));
        // Header type 10 is decimal, i.e. 0x0A, not HEADER_PUBLICMESSAGEID (0x10 = 16). Both
        // parsers fall through to default and ignore it.
        message.addHeader(new CinHeader((byte) 10, (byte) 13));

        CinMessage descriptionNode = new CinMessage((byte) 2);
        descriptionNode.addHeader(new CinHeader((byte) 1, 1L));
        descriptionNode.addBody(new CinBody(description));
        CinMessage urlNode = new CinMessage((byte) 2);
        urlNode.addHeader(new CinHeader((byte) 2, 1L));
        urlNode.addBody(new CinBody(url));
        message.addBody(new CinBody(descriptionNode.toBytes()));
        message.addBody(new CinBody(urlNode.toBytes()));

        return message.toBytes();
    }
}
